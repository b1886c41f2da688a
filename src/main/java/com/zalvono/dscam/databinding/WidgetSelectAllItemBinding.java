/*
 * Binds the select-all item layout, whose root must be a FrameLayout, and exposes its
 * select_all_checkbox and swipeable_container views. inflate creates the views without attaching
 * them and adds them to parent only when asked, and bind fails with a NullPointerException naming
 * the first missing ID.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.svslib.ui.component.button.SVSCheckBox;

public final class WidgetSelectAllItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SVSCheckBox selectAllCheckbox;

  @NonNull
  public final FrameLayout swipeableContainer;

  private WidgetSelectAllItemBinding(@NonNull FrameLayout rootView,
      @NonNull SVSCheckBox selectAllCheckbox, @NonNull FrameLayout swipeableContainer) {
    this.rootView = rootView;
    this.selectAllCheckbox = selectAllCheckbox;
    this.swipeableContainer = swipeableContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetSelectAllItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetSelectAllItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the root is this layout's own view; when
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.widget_select_all_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetSelectAllItemBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so the error can name the missing one.
    int id;
    missingId: {
      // Checked before swipeable_container, so when both are missing the error names
      // select_all_checkbox.
      id = R.id.select_all_checkbox;
      SVSCheckBox selectAllCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (selectAllCheckbox == null) {
        break missingId;
      }

      id = R.id.swipeable_container;
      FrameLayout swipeableContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeableContainer == null) {
        break missingId;
      }

      // The cast assumes the bound view is a FrameLayout; any other root class throws
      // ClassCastException.
      return new WidgetSelectAllItemBinding((FrameLayout) rootView, selectAllCheckbox,
          swipeableContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the widget_node_edit_layout layout, exposing its ConstraintLayout root and two
 * SVSSelectionButton children, add_node_button and remove_node_button. inflate builds the view
 * tree and passes it to bind. bind creates the binding only when both buttons are found, and
 * otherwise throws a NullPointerException naming the missing one.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.svslib.ui.component.button.SVSSelectionButton;

public final class WidgetNodeEditLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SVSSelectionButton addNodeButton;

  @NonNull
  public final SVSSelectionButton removeNodeButton;

  private WidgetNodeEditLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull SVSSelectionButton addNodeButton, @NonNull SVSSelectionButton removeNodeButton) {
    this.rootView = rootView;
    this.addNodeButton = addNodeButton;
    this.removeNodeButton = removeNodeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetNodeEditLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetNodeEditLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params. If attachToParent is true, parent must not be null,
    // since addView is called on it.
    View root = inflater.inflate(R.layout.widget_node_edit_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetNodeEditLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // If add_node_button is absent, the break happens at once and remove_node_button is never
    // searched, so the message names add_node_button even when both buttons are missing.
    missingId: {
      id = R.id.add_node_button;
      SVSSelectionButton addNodeButton = ViewBindings.findChildViewById(rootView, id);
      if (addNodeButton == null) {
        break missingId;
      }

      id = R.id.remove_node_button;
      SVSSelectionButton removeNodeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeNodeButton == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a ConstraintLayout throws
      // ClassCastException, but only after both buttons are found.
      return new WidgetNodeEditLayoutBinding((ConstraintLayout) rootView, addNodeButton,
          removeNodeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

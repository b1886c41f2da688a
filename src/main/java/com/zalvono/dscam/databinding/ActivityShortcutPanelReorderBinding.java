/*
 * Wraps the activity_shortcut_panel_reorder layout, a LinearLayout root holding a RecyclerView and
 * two TextViews. inflate creates the views and passes the root to bind. bind fetches each id in
 * turn and builds the holder only if none is missing. Otherwise it throws a NullPointerException
 * with the missing id's resource name.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ActivityShortcutPanelReorderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView reorderCancel;

  @NonNull
  public final TextView reorderFinish;

  private ActivityShortcutPanelReorderBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TextView reorderCancel,
      @NonNull TextView reorderFinish) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.reorderCancel = reorderCancel;
    this.reorderFinish = reorderFinish;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShortcutPanelReorderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShortcutPanelReorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent only provides layout params. When attachToParent is true the
    // root is added by hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_shortcut_panel_reorder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShortcutPanelReorderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Checked before reorder_cancel and reorder_finish, so a missing recycler_view is reported
      // ahead of them.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.reorder_cancel;
      TextView reorderCancel = ViewBindings.findChildViewById(rootView, id);
      if (reorderCancel == null) {
        break missingId;
      }

      id = R.id.reorder_finish;
      TextView reorderFinish = ViewBindings.findChildViewById(rootView, id);
      if (reorderFinish == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityShortcutPanelReorderBinding((LinearLayout) rootView, recyclerView,
          reorderCancel, reorderFinish);
    }
    // id still holds the value assigned just before the break, so the message names the view that
    // was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

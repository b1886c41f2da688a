/*
 * Binds the activity_camera_reorder layout: a LinearLayout root holding a RecyclerView and two
 * TextViews. inflate builds the tree and delegates to bind, which resolves each child by id and
 * only then calls the private constructor, so a returned binding never has a null field.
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

public final class ActivityCameraReorderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView reorderCancel;

  @NonNull
  public final TextView reorderFinish;

  private ActivityCameraReorderBinding(@NonNull LinearLayout rootView,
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
  public static ActivityCameraReorderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraReorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the new root rather than parent, and parent,
    // when given, supplies the root's layout params; addView then attaches it only on request,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_camera_reorder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraReorderBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.recycler_view;
      // findChildViewById searches beneath rootView, so each id must sit inside this root; a null
      // here skips construction entirely, and no partly filled binding is ever made.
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

      return new ActivityCameraReorderBinding((LinearLayout) rootView, recyclerView, reorderCancel,
          reorderFinish);
    }
    // getResourceName turns the int id into its package:type/entry name, so a missing
    // reorder_finish is reported by a name ending in id/reorder_finish rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the views of activity_select_drag_drop: a RecyclerView, an ImageView and
 * two TextViews under a LinearLayout root. inflate builds the view tree and always finishes
 * through bind. bind finds each id in a fixed order and constructs the holder only when all four
 * are present. Otherwise it throws a NullPointerException carrying the resource name of the first
 * id it could not find.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ActivitySelectDragDropBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView selectAll;

  @NonNull
  public final TextView selectCount;

  @NonNull
  public final TextView selectFinish;

  /**
   * Reachable only from bind, so no field can be null.
   */
  private ActivitySelectDragDropBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull ImageView selectAll,
      @NonNull TextView selectCount, @NonNull TextView selectFinish) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.selectAll = selectAll;
    this.selectCount = selectCount;
    this.selectFinish = selectFinish;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectDragDropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectDragDropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only shapes layout params. Adding to the parent is done
    // separately and needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_select_drag_drop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectDragDropBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookup order decides the error: if recycler_view and select_count are both absent,
      // recycler_view is reported.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.select_all;
      ImageView selectAll = ViewBindings.findChildViewById(rootView, id);
      if (selectAll == null) {
        break missingId;
      }

      id = R.id.select_count;
      TextView selectCount = ViewBindings.findChildViewById(rootView, id);
      if (selectCount == null) {
        break missingId;
      }

      id = R.id.select_finish;
      TextView selectFinish = ViewBindings.findChildViewById(rootView, id);
      if (selectFinish == null) {
        break missingId;
      }

      // Needs a LinearLayout root, or the cast throws ClassCastException after all lookups
      // succeed.
      return new ActivitySelectDragDropBinding((LinearLayout) rootView, recyclerView, selectAll,
          selectCount, selectFinish);
    }
    // id holds the last id tried, which is the missing one, because each break happens right after
    // its assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

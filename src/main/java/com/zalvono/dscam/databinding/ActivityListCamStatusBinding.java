/*
 * Holds the camera status filter screen's view tree: a LinearLayout root with a ConstraintLayout
 * row, a Switch, a ListView and a CamStatusFilterListView container, all found by id. Inflating or
 * binding resolves the four children once; later code reads the final public fields, and a layout
 * lacking any of them fails at bind time rather than on first use.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.camera.CamStatusFilterListView;

public final class ActivityListCamStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout layoutAny;

  /**
   * Typed as CamStatusFilterListView, so the layout must declare that class for this id or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CamStatusFilterListView layoutListFilters;

  @NonNull
  public final ListView listFilters;

  @NonNull
  public final Switch switchAny;

  private ActivityListCamStatusBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout layoutAny, @NonNull CamStatusFilterListView layoutListFilters,
      @NonNull ListView listFilters, @NonNull Switch switchAny) {
    this.rootView = rootView;
    this.layoutAny = layoutAny;
    this.layoutListFilters = layoutListFilters;
    this.listFilters = listFilters;
    this.switchAny = switchAny;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListCamStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes null and false, so the root comes back detached and its XML layout params are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListCamStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false; attachToParent alone decides whether parent.addView runs,
    // and a true value needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_list_cam_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListCamStatusBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error below.
    int id;
    // Lookups run layoutAny, layoutListFilters, listFilters, switchAny; when several are absent
    // the error names the earliest in this order.
    missingId: {
      id = R.id.layout_any;
      ConstraintLayout layoutAny = ViewBindings.findChildViewById(rootView, id);
      if (layoutAny == null) {
        break missingId;
      }

      id = R.id.layout_list_filters;
      CamStatusFilterListView layoutListFilters = ViewBindings.findChildViewById(rootView, id);
      if (layoutListFilters == null) {
        break missingId;
      }

      id = R.id.list_filters;
      ListView listFilters = ViewBindings.findChildViewById(rootView, id);
      if (listFilters == null) {
        break missingId;
      }

      id = R.id.switch_any;
      Switch switchAny = ViewBindings.findChildViewById(rootView, id);
      if (switchAny == null) {
        break missingId;
      }

      // The root cast to LinearLayout runs only after all four lookups have succeeded.
      return new ActivityListCamStatusBinding((LinearLayout) rootView, layoutAny, layoutListFilters,
          listFilters, switchAny);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

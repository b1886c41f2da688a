/*
 * Binds activity_cam_people_vehicle_detection_edit_node, giving typed access to a SynoPlayer, a
 * zone RecyclerView, a region-type view and a nested binding for the edit button area. inflate
 * produces the root and defers to bind, which resolves the children in field order. The view under
 * edit_button_wrapper is not stored as is; it is passed to WidgetNodeEditLayoutBinding.bind, so
 * the outer binding is built only if that call returns. A missing direct child ends in a
 * NullPointerException naming its id.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.svs.synoplayer.SynoPlayer;

public final class ActivityCamPeopleVehicleDetectionEditNodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SynoPlayer cameraPlayer;

  /**
   * A nested binding rather than a plain view, so callers reach the wrapper's own children through
   * this object's fields.
   */
  @NonNull
  public final WidgetNodeEditLayoutBinding editButtonWrapper;

  @NonNull
  public final RecyclerView peopleVehicleDetectionZoneList;

  /**
   * Typed only as View, so callers needing a more specific type must cast it.
   */
  @NonNull
  public final View regionType;

  private ActivityCamPeopleVehicleDetectionEditNodeBinding(@NonNull LinearLayout rootView,
      @NonNull SynoPlayer cameraPlayer, @NonNull WidgetNodeEditLayoutBinding editButtonWrapper,
      @NonNull RecyclerView peopleVehicleDetectionZoneList, @NonNull View regionType) {
    this.rootView = rootView;
    this.cameraPlayer = cameraPlayer;
    this.editButtonWrapper = editButtonWrapper;
    this.peopleVehicleDetectionZoneList = peopleVehicleDetectionZoneList;
    this.regionType = regionType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCamPeopleVehicleDetectionEditNodeBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Detached inflation: there is no parent for layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCamPeopleVehicleDetectionEditNodeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout root; attaching happens below, and
    // attachToParent as true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_cam_people_vehicle_detection_edit_node, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCamPeopleVehicleDetectionEditNodeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // id is overwritten before each lookup, in the order camera_player, edit_button_wrapper,
    // people_vehicle_detection_zone_list, region_type, so after a break it names the view that
    // failed.
    missingId: {
      id = R.id.camera_player;
      SynoPlayer cameraPlayer = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayer == null) {
        break missingId;
      }

      id = R.id.edit_button_wrapper;
      View editButtonWrapper = ViewBindings.findChildViewById(rootView, id);
      if (editButtonWrapper == null) {
        break missingId;
      }
      // The inner bind runs before the remaining outer lookups, so any exception it throws
      // propagates from here, and the two later views are never checked.
      WidgetNodeEditLayoutBinding binding_editButtonWrapper = WidgetNodeEditLayoutBinding.bind(editButtonWrapper);

      id = R.id.people_vehicle_detection_zone_list;
      RecyclerView peopleVehicleDetectionZoneList = ViewBindings.findChildViewById(rootView, id);
      if (peopleVehicleDetectionZoneList == null) {
        break missingId;
      }

      id = R.id.region_type;
      View regionType = ViewBindings.findChildViewById(rootView, id);
      if (regionType == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ActivityCamPeopleVehicleDetectionEditNodeBinding((LinearLayout) rootView, cameraPlayer,
          binding_editButtonWrapper, peopleVehicleDetectionZoneList, regionType);
    }
    // Converts the id into its "package:id/name" resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

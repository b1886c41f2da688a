/*
 * Wraps one inflated item_multiview_select_list row so callers reach its nine views through typed
 * final fields instead of repeated id lookups. Either inflate overload builds the view tree and
 * hands it to bind. bind looks up each required id in a fixed order and constructs the binding
 * only when all are found. The constructor is private, so bind is the only way to get an instance,
 * and every field is set once there.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ItemMultiviewSelectListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cameraHost;

  @NonNull
  public final TextView cameraName;

  @NonNull
  public final ImageView cameraSelected;

  @NonNull
  public final ImageView cameraSnapshot;

  @NonNull
  public final FrameLayout cameraSnapshotWrapper;

  /**
   * Holds the same object as rootView, because bind takes it from the root itself rather than from
   * a child lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FrameLayout dragHandle;

  @NonNull
  public final ImageView imgRec;

  @NonNull
  public final TextView ownerDsName;

  private ItemMultiviewSelectListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cameraHost, @NonNull TextView cameraName,
      @NonNull ImageView cameraSelected, @NonNull ImageView cameraSnapshot,
      @NonNull FrameLayout cameraSnapshotWrapper, @NonNull ConstraintLayout container,
      @NonNull FrameLayout dragHandle, @NonNull ImageView imgRec, @NonNull TextView ownerDsName) {
    this.rootView = rootView;
    this.cameraHost = cameraHost;
    this.cameraName = cameraName;
    this.cameraSelected = cameraSelected;
    this.cameraSnapshot = cameraSnapshot;
    this.cameraSnapshotWrapper = cameraSnapshotWrapper;
    this.container = container;
    this.dragHandle = dragHandle;
    this.imgRec = imgRec;
    this.ownerDsName = ownerDsName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMultiviewSelectListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row gets no layout params from a parent and is not attached anywhere, so
    // the caller must add getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMultiviewSelectListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the parent only supplies layout params and the row itself
    // comes back as root, which is what bind needs.
    View root = inflater.inflate(R.layout.item_multiview_select_list, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMultiviewSelectListBinding bind(@NonNull View rootView) {
    // On the first missing view, break out of the block with its id left in 'id'.
    int id;
    missingId: {
      id = R.id.camera_host;
      TextView cameraHost = ViewBindings.findChildViewById(rootView, id);
      if (cameraHost == null) {
        break missingId;
      }

      id = R.id.camera_name;
      TextView cameraName = ViewBindings.findChildViewById(rootView, id);
      if (cameraName == null) {
        break missingId;
      }

      id = R.id.camera_selected;
      ImageView cameraSelected = ViewBindings.findChildViewById(rootView, id);
      if (cameraSelected == null) {
        break missingId;
      }

      id = R.id.camera_snapshot;
      ImageView cameraSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (cameraSnapshot == null) {
        break missingId;
      }

      id = R.id.camera_snapshot_wrapper;
      FrameLayout cameraSnapshotWrapper = ViewBindings.findChildViewById(rootView, id);
      if (cameraSnapshotWrapper == null) {
        break missingId;
      }

      // The root doubles as the container field; if the inflated root is not a ConstraintLayout,
      // this cast throws ClassCastException before the remaining lookups run.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.drag_handle;
      FrameLayout dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.img_rec;
      ImageView imgRec = ViewBindings.findChildViewById(rootView, id);
      if (imgRec == null) {
        break missingId;
      }

      id = R.id.owner_ds_name;
      TextView ownerDsName = ViewBindings.findChildViewById(rootView, id);
      if (ownerDsName == null) {
        break missingId;
      }

      // Every lookup above returned a view, so each argument here is non-null, as the NonNull
      // field annotations require.
      return new ItemMultiviewSelectListBinding((ConstraintLayout) rootView, cameraHost, cameraName,
          cameraSelected, cameraSnapshot, cameraSnapshotWrapper, container, dragHandle, imgRec,
          ownerDsName);
    }
    // Only the first missing id in lookup order is named, for example
    // "com.zalvono.dscam:id/camera_host" when camera_host is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so the failure shows up as an exception naming the view rather
    // than as a null field used later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

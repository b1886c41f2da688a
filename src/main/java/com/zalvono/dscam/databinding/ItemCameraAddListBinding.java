/*
 * Binds the item_camera_add_list layout, whose LinearLayout root carries thirteen required
 * children: six TextViews, four ImageViews, two ImageFilterViews and one FrameLayout. Callers get
 * an instance from inflate, which inflates the layout and passes its root to bind, or from calling
 * bind directly on an existing row view. bind resolves the thirteen ids one by one and stops at
 * the first absent one with a NullPointerException. As a result, every instance holds all thirteen
 * views for as long as it lives.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ItemCameraAddListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cameraAddress;

  @NonNull
  public final ImageView cameraModelPic;

  @NonNull
  public final TextView cameraName;

  /**
   * Declared as ImageFilterView, as is cameraSnapshot, so the layout must use that class for both
   * ids or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ImageFilterView cameraSelected;

  @NonNull
  public final TextView cameraSerialNumber;

  @NonNull
  public final ImageFilterView cameraSnapshot;

  /**
   * Found by its own id rather than as cameraSnapshot's parent; the binding does not check how the
   * two views are nested.
   */
  @NonNull
  public final FrameLayout cameraSnapshotWrapper;

  @NonNull
  public final TextView cameraStatus;

  @NonNull
  public final ImageView cameraStatusIcon;

  @NonNull
  public final TextView debugInfo;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final TextView existingIndicator;

  @NonNull
  public final ImageView hasPasswordProtectedIcon;

  /**
   * Parameter order matches the field order and the call in bind. Several parameters share a type,
   * so swapping two TextViews here would still compile but would bind the wrong views.
   */
  private ItemCameraAddListBinding(@NonNull LinearLayout rootView, @NonNull TextView cameraAddress,
      @NonNull ImageView cameraModelPic, @NonNull TextView cameraName,
      @NonNull ImageFilterView cameraSelected, @NonNull TextView cameraSerialNumber,
      @NonNull ImageFilterView cameraSnapshot, @NonNull FrameLayout cameraSnapshotWrapper,
      @NonNull TextView cameraStatus, @NonNull ImageView cameraStatusIcon,
      @NonNull TextView debugInfo, @NonNull ImageView deleteButton,
      @NonNull TextView existingIndicator, @NonNull ImageView hasPasswordProtectedIcon) {
    this.rootView = rootView;
    this.cameraAddress = cameraAddress;
    this.cameraModelPic = cameraModelPic;
    this.cameraName = cameraName;
    this.cameraSelected = cameraSelected;
    this.cameraSerialNumber = cameraSerialNumber;
    this.cameraSnapshot = cameraSnapshot;
    this.cameraSnapshotWrapper = cameraSnapshotWrapper;
    this.cameraStatus = cameraStatus;
    this.cameraStatusIcon = cameraStatusIcon;
    this.debugInfo = debugInfo;
    this.deleteButton = deleteButton;
    this.existingIndicator = existingIndicator;
    this.hasPasswordProtectedIcon = hasPasswordProtectedIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCameraAddListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row is not attached and its root layout_ attributes have no
    // parent to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCameraAddListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the row's root instead of parent; attaching
    // happens in the next step.
    View root = inflater.inflate(R.layout.item_camera_add_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCameraAddListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The thirteen lookups run in id-name order. A layout missing only has_password_protected_icon
    // still performs the first twelve lookups and then reports has_password_protected_icon.
    missingId: {
      id = R.id.camera_address;
      TextView cameraAddress = ViewBindings.findChildViewById(rootView, id);
      if (cameraAddress == null) {
        break missingId;
      }

      id = R.id.camera_model_pic;
      ImageView cameraModelPic = ViewBindings.findChildViewById(rootView, id);
      if (cameraModelPic == null) {
        break missingId;
      }

      id = R.id.camera_name;
      TextView cameraName = ViewBindings.findChildViewById(rootView, id);
      if (cameraName == null) {
        break missingId;
      }

      id = R.id.camera_selected;
      ImageFilterView cameraSelected = ViewBindings.findChildViewById(rootView, id);
      if (cameraSelected == null) {
        break missingId;
      }

      id = R.id.camera_serial_number;
      TextView cameraSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (cameraSerialNumber == null) {
        break missingId;
      }

      id = R.id.camera_snapshot;
      ImageFilterView cameraSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (cameraSnapshot == null) {
        break missingId;
      }

      id = R.id.camera_snapshot_wrapper;
      FrameLayout cameraSnapshotWrapper = ViewBindings.findChildViewById(rootView, id);
      if (cameraSnapshotWrapper == null) {
        break missingId;
      }

      id = R.id.camera_status;
      TextView cameraStatus = ViewBindings.findChildViewById(rootView, id);
      if (cameraStatus == null) {
        break missingId;
      }

      id = R.id.camera_status_icon;
      ImageView cameraStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (cameraStatusIcon == null) {
        break missingId;
      }

      // debug_info is required like the others; a layout that drops it makes bind throw rather
      // than leave debugInfo null.
      id = R.id.debug_info;
      TextView debugInfo = ViewBindings.findChildViewById(rootView, id);
      if (debugInfo == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.existing_indicator;
      TextView existingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (existingIndicator == null) {
        break missingId;
      }

      id = R.id.has_password_protected_icon;
      ImageView hasPasswordProtectedIcon = ViewBindings.findChildViewById(rootView, id);
      if (hasPasswordProtectedIcon == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups return non-null; the cast then throws
      // ClassCastException if the root is not a LinearLayout.
      return new ItemCameraAddListBinding((LinearLayout) rootView, cameraAddress, cameraModelPic,
          cameraName, cameraSelected, cameraSerialNumber, cameraSnapshot, cameraSnapshotWrapper,
          cameraStatus, cameraStatusIcon, debugInfo, deleteButton, existingIndicator,
          hasPasswordProtectedIcon);
    }
    // id holds whichever lookup broke out, and getResourceName renders it as package:type/entry
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

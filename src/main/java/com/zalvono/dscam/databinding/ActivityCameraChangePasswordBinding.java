/*
 * Binds activity_camera_change_password, exposing three SVSPasswordInputText fields under a
 * LinearLayout root: the old password, the new one and its confirmation. inflate hands the new
 * root to bind, which resolves the fields in that order. bind throws a NullPointerException naming
 * the first field missing, so a returned binding always holds all three.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.svslib.ui.component.edit.SVSPasswordInputText;

public final class ActivityCameraChangePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SVSPasswordInputText cameraOldPassword;

  @NonNull
  public final SVSPasswordInputText cameraPassword;

  @NonNull
  public final SVSPasswordInputText confirmCameraPassword;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument.
   */
  private ActivityCameraChangePasswordBinding(@NonNull LinearLayout rootView,
      @NonNull SVSPasswordInputText cameraOldPassword,
      @NonNull SVSPasswordInputText cameraPassword,
      @NonNull SVSPasswordInputText confirmCameraPassword) {
    this.rootView = rootView;
    this.cameraOldPassword = cameraOldPassword;
    this.cameraPassword = cameraPassword;
    this.confirmCameraPassword = confirmCameraPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the layout's own root; attachToParent as true then adds it
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_camera_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraChangePasswordBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // After a break, id still holds the last id tried, which is the missing field's. If
    // camera_password is absent, the message names it and confirm_camera_password is never looked
    // up.
    missingId: {
      id = R.id.camera_old_password;
      SVSPasswordInputText cameraOldPassword = ViewBindings.findChildViewById(rootView, id);
      if (cameraOldPassword == null) {
        break missingId;
      }

      id = R.id.camera_password;
      SVSPasswordInputText cameraPassword = ViewBindings.findChildViewById(rootView, id);
      if (cameraPassword == null) {
        break missingId;
      }

      id = R.id.confirm_camera_password;
      SVSPasswordInputText confirmCameraPassword = ViewBindings.findChildViewById(rootView, id);
      if (confirmCameraPassword == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ActivityCameraChangePasswordBinding((LinearLayout) rootView, cameraOldPassword,
          cameraPassword, confirmCameraPassword);
    }
    // The id becomes its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

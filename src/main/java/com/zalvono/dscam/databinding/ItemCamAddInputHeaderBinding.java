/*
 * Binds the item_cam_add_input_header layout, a LinearLayout holding eight required children: one
 * SVSInputText, two SVSPasswordInputText fields and five TextViews. The inflate overloads inflate
 * the layout and pass the root to bind. bind resolves each child by id and throws on the first one
 * that is absent. Otherwise it builds an instance whose fields stay fixed for its lifetime.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.svslib.ui.component.edit.SVSInputText;
import com.zalvono.svslib.ui.component.edit.SVSPasswordInputText;

public final class ItemCamAddInputHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SVSInputText cameraAccount;

  @NonNull
  public final TextView cameraCount;

  @NonNull
  public final TextView cameraListContainerTitle;

  /**
   * Typed as SVSPasswordInputText, as is confirmCameraPassword, while cameraAccount uses
   * SVSInputText. If the layout changes the class of any of these widgets, these field types must
   * change to match, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SVSPasswordInputText cameraPassword;

  @NonNull
  public final TextView cameraSetupRules;

  @NonNull
  public final SVSPasswordInputText confirmCameraPassword;

  @NonNull
  public final TextView passwordStrength;

  @NonNull
  public final TextView setupTitle;

  /**
   * Takes the views in the same order bind finds them. It is private, so a caller can only get an
   * instance through bind or inflate.
   */
  private ItemCamAddInputHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull SVSInputText cameraAccount, @NonNull TextView cameraCount,
      @NonNull TextView cameraListContainerTitle, @NonNull SVSPasswordInputText cameraPassword,
      @NonNull TextView cameraSetupRules, @NonNull SVSPasswordInputText confirmCameraPassword,
      @NonNull TextView passwordStrength, @NonNull TextView setupTitle) {
    this.rootView = rootView;
    this.cameraAccount = cameraAccount;
    this.cameraCount = cameraCount;
    this.cameraListContainerTitle = cameraListContainerTitle;
    this.cameraPassword = cameraPassword;
    this.cameraSetupRules = cameraSetupRules;
    this.confirmCameraPassword = confirmCameraPassword;
    this.passwordStrength = passwordStrength;
    this.setupTitle = setupTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCamAddInputHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout_ attributes have no container to resolve
    // against and the caller must attach getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCamAddInputHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_cam_add_input_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCamAddInputHeaderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The ids are checked in alphabetical order of their names. If camera_password and setup_title
    // are both absent, the exception names only camera_password, because the block exits at the
    // fourth lookup.
    missingId: {
      id = R.id.camera_account;
      SVSInputText cameraAccount = ViewBindings.findChildViewById(rootView, id);
      if (cameraAccount == null) {
        break missingId;
      }

      id = R.id.camera_count;
      TextView cameraCount = ViewBindings.findChildViewById(rootView, id);
      if (cameraCount == null) {
        break missingId;
      }

      id = R.id.camera_list_container_title;
      TextView cameraListContainerTitle = ViewBindings.findChildViewById(rootView, id);
      if (cameraListContainerTitle == null) {
        break missingId;
      }

      id = R.id.camera_password;
      SVSPasswordInputText cameraPassword = ViewBindings.findChildViewById(rootView, id);
      if (cameraPassword == null) {
        break missingId;
      }

      id = R.id.camera_setup_rules;
      TextView cameraSetupRules = ViewBindings.findChildViewById(rootView, id);
      if (cameraSetupRules == null) {
        break missingId;
      }

      id = R.id.confirm_camera_password;
      SVSPasswordInputText confirmCameraPassword = ViewBindings.findChildViewById(rootView, id);
      if (confirmCameraPassword == null) {
        break missingId;
      }

      id = R.id.password_strength;
      TextView passwordStrength = ViewBindings.findChildViewById(rootView, id);
      if (passwordStrength == null) {
        break missingId;
      }

      id = R.id.setup_title;
      TextView setupTitle = ViewBindings.findChildViewById(rootView, id);
      if (setupTitle == null) {
        break missingId;
      }

      return new ItemCamAddInputHeaderBinding((LinearLayout) rootView, cameraAccount, cameraCount,
          cameraListContainerTitle, cameraPassword, cameraSetupRules, confirmCameraPassword,
          passwordStrength, setupTitle);
    }
    // Only reached through a break, so id still holds the failing lookup's id; getResourceName
    // turns it into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

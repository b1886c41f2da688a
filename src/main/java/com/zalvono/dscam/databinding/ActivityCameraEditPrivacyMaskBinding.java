/*
 * Binds activity_camera_edit_privacy_mask, exposing a SynoPlayer, a RecyclerView for the mask list
 * and a mode view under a LinearLayout root. inflate defers to bind, which resolves the three
 * children by id in that order. bind throws a NullPointerException naming the first missing child,
 * so a returned binding never holds a null field.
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

public final class ActivityCameraEditPrivacyMaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SynoPlayer cameraPlayer;

  @NonNull
  public final RecyclerView privacyMaskList;

  /**
   * Typed only as View, so callers must cast it to use anything more specific.
   */
  @NonNull
  public final View privacyMaskMode;

  private ActivityCameraEditPrivacyMaskBinding(@NonNull LinearLayout rootView,
      @NonNull SynoPlayer cameraPlayer, @NonNull RecyclerView privacyMaskList,
      @NonNull View privacyMaskMode) {
    this.rootView = rootView;
    this.cameraPlayer = cameraPlayer;
    this.privacyMaskList = privacyMaskList;
    this.privacyMaskMode = privacyMaskMode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraEditPrivacyMaskBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no container layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraEditPrivacyMaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root itself is returned; attachToParent as true needs a
    // non-null parent for the addView below.
    View root = inflater.inflate(R.layout.activity_camera_edit_privacy_mask, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraEditPrivacyMaskBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // id is set before each lookup. If privacy_mask_list is missing, the message names it and
    // privacy_mask_mode is never checked.
    missingId: {
      id = R.id.camera_player;
      SynoPlayer cameraPlayer = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayer == null) {
        break missingId;
      }

      id = R.id.privacy_mask_list;
      RecyclerView privacyMaskList = ViewBindings.findChildViewById(rootView, id);
      if (privacyMaskList == null) {
        break missingId;
      }

      id = R.id.privacy_mask_mode;
      View privacyMaskMode = ViewBindings.findChildViewById(rootView, id);
      if (privacyMaskMode == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ActivityCameraEditPrivacyMaskBinding((LinearLayout) rootView, cameraPlayer,
          privacyMaskList, privacyMaskMode);
    }
    // Runs only after a break; getResourceName turns id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds activity_camera_edit_group: a SynoPlayer under a LinearLayout root plus the edit button
 * wrapper, which is exposed as a nested WidgetNodeEditLayoutBinding. bind checks the player, then
 * the wrapper, then binds the wrapper's own layout before building the holder. A missing direct
 * child raises a NullPointerException with its name.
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
import com.zalvono.svs.synoplayer.SynoPlayer;

public final class ActivityCameraEditGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SynoPlayer cameraPlayer;

  /**
   * A nested binding, so the wrapper's children are reached through its fields and not by id
   * lookups here.
   */
  @NonNull
  public final WidgetNodeEditLayoutBinding editButtonWrapper;

  private ActivityCameraEditGroupBinding(@NonNull LinearLayout rootView,
      @NonNull SynoPlayer cameraPlayer, @NonNull WidgetNodeEditLayoutBinding editButtonWrapper) {
    this.rootView = rootView;
    this.cameraPlayer = cameraPlayer;
    this.editButtonWrapper = editButtonWrapper;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraEditGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation, with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraEditGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the layout root; attachToParent as true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_camera_edit_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraEditGroupBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // id tracks the current lookup, so a break reports camera_player or edit_button_wrapper,
    // whichever failed first.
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
      // Any exception thrown while binding the inner layout propagates from here instead of from
      // the message below.
      WidgetNodeEditLayoutBinding binding_editButtonWrapper = WidgetNodeEditLayoutBinding.bind(editButtonWrapper);

      // The cast requires the layout root to be a LinearLayout.
      return new ActivityCameraEditGroupBinding((LinearLayout) rootView, cameraPlayer,
          binding_editButtonWrapper);
    }
    // Converts the id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds activity_camera_edit, exposing a SynoPlayer, an SVSSecondaryButton and two FrameLayouts
 * under a LinearLayout root. Both inflate overloads end in bind, which finds the four children by
 * id in field order. bind throws a NullPointerException naming the first one absent, and builds
 * this final-field holder only when all four are found.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.svs.synoplayer.SynoPlayer;
import com.zalvono.svslib.ui.component.button.SVSSecondaryButton;

public final class ActivityCameraEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SynoPlayer cameraPlayer;

  /**
   * container and extraWidgetContainer share the FrameLayout type, so swapping them still
   * compiles; only their layout ids tell them apart.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final SVSSecondaryButton editButton;

  @NonNull
  public final FrameLayout extraWidgetContainer;

  /**
   * Private, so instances come only from bind, which passes only non-null views.
   */
  private ActivityCameraEditBinding(@NonNull LinearLayout rootView,
      @NonNull SynoPlayer cameraPlayer, @NonNull FrameLayout container,
      @NonNull SVSSecondaryButton editButton, @NonNull FrameLayout extraWidgetContainer) {
    this.rootView = rootView;
    this.cameraPlayer = cameraPlayer;
    this.container = container;
    this.editButton = editButton;
    this.extraWidgetContainer = extraWidgetContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraEditBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is unattached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root itself because attachToRoot is false; the parent only shapes layout
    // params, and attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_camera_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraEditBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // id is set before each lookup. If container is missing, the message names container and
    // edit_button is never checked.
    missingId: {
      id = R.id.camera_player;
      SynoPlayer cameraPlayer = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayer == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.edit_button;
      SVSSecondaryButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.extra_widget_container;
      FrameLayout extraWidgetContainer = ViewBindings.findChildViewById(rootView, id);
      if (extraWidgetContainer == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ActivityCameraEditBinding((LinearLayout) rootView, cameraPlayer, container,
          editButton, extraWidgetContainer);
    }
    // Runs only after a break; turns id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

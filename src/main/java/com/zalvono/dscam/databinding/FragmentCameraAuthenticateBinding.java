/*
 * Binds the fragment_camera_authenticate layout, whose LinearLayout root holds a single required
 * FrameLayout, camera_list_container. inflate creates the tree and hands the root to bind. bind
 * either returns a binding holding both views or throws when the container ID cannot be found
 * below the root.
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

public final class FragmentCameraAuthenticateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout cameraListContainer;

  private FragmentCameraAuthenticateBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout cameraListContainer) {
    this.rootView = rootView;
    this.cameraListContainer = cameraListContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraAuthenticateBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the returned root is unattached and the caller must place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraAuthenticateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. Attaching is done explicitly below, and it
    // fails if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_camera_authenticate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraAuthenticateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The only lookup, so a failure here always reports camera_list_container.
      id = R.id.camera_list_container;
      FrameLayout cameraListContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraListContainer == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentCameraAuthenticateBinding((LinearLayout) rootView, cameraListContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

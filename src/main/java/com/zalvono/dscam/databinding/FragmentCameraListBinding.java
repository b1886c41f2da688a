/*
 * Binds the fragment_camera_list layout, whose root is itself a CameraView with no child views
 * exposed. inflate creates the tree and passes it to bind, which only checks for null and casts
 * the root.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.CameraView;

public final class FragmentCameraListBinding implements ViewBinding {
  @NonNull
  private final CameraView rootView;

  private FragmentCameraListBinding(@NonNull CameraView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CameraView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_camera_list, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraListBinding bind(@NonNull View rootView) {
    // No child lookup touches rootView here. Casting null succeeds in Java, so without this check
    // a null root would be stored silently, and the failure would surface only later, at getRoot's
    // callers.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a CameraView.
    return new FragmentCameraListBinding((CameraView) rootView);
  }
}

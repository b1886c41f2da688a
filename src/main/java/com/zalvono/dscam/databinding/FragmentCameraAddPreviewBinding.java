/*
 * Binds the fragment_camera_add_preview layout, a LinearLayout root holding a hint TextView and a
 * FrameLayout container. inflate builds the tree and hands the root to bind. bind finds both
 * children by ID before constructing the binding. If either is absent, it throws with that view's
 * resource name.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class FragmentCameraAddPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView disconnectHint;

  @NonNull
  public final FrameLayout fragmentContainer;

  private FragmentCameraAddPreviewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView disconnectHint, @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.disconnectHint = disconnectHint;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraAddPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraAddPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is not attached during inflation. If requested, it is attached below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_camera_add_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraAddPreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // disconnect_hint is looked up first. If it and fragment_container were both missing, only
      // disconnect_hint would appear in the message.
      id = R.id.disconnect_hint;
      TextView disconnectHint = ViewBindings.findChildViewById(rootView, id);
      if (disconnectHint == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The LinearLayout cast happens last, so a root of another type throws ClassCastException
      // after both lookups succeed.
      return new FragmentCameraAddPreviewBinding((LinearLayout) rootView, disconnectHint,
          fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

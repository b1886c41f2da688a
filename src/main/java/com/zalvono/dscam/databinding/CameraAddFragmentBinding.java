/*
 * Binds the camera_add_fragment layout: a FrameLayout root holding a content container and an
 * included loading-progress layout. bind finds the content container, then the included view, and
 * wraps the latter with LoadingProgressViewBinding.bind before building the holder. A missing id
 * ends bind with a NullPointerException naming it.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class CameraAddFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout cameraAddContentContainer;

  /**
   * The binding of the included loading-progress layout, not a view; its views are reached through
   * that binding.
   */
  @NonNull
  public final LoadingProgressViewBinding loadingProgressView;

  private CameraAddFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout cameraAddContentContainer,
      @NonNull LoadingProgressViewBinding loadingProgressView) {
    this.rootView = rootView;
    this.cameraAddContentContainer = cameraAddContentContainer;
    this.loadingProgressView = loadingProgressView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraAddFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraAddFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout root for bind; a true attachToParent requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.camera_add_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraAddFragmentBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // The content container is checked first, so if it is absent the loading view is never looked
    // up.
    missingId: {
      id = R.id.camera_add_content_container;
      FrameLayout cameraAddContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraAddContentContainer == null) {
        break missingId;
      }

      id = R.id.loading_progress_view;
      View loadingProgressView = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressView == null) {
        break missingId;
      }
      // The nested bind runs only once the included view is found, and any exception it throws
      // leaves this method directly.
      LoadingProgressViewBinding binding_loadingProgressView = LoadingProgressViewBinding.bind(loadingProgressView);

      // The cast requires the root to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new CameraAddFragmentBinding((FrameLayout) rootView, cameraAddContentContainer,
          binding_loadingProgressView);
    }
    // Reached only through a break; names the first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

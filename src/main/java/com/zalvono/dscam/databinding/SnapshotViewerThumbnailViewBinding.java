/*
 * Wraps the thumbnail cell layout of the snapshot viewer: a FrameLayout root holding one
 * ImageView, both exposed to callers. inflate builds the view detached, adds it to a parent only
 * when attachToParent is true, and passes the root to bind. bind throws with the resource name
 * viewer_thumbnail_view when that image view is not found below the root.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class SnapshotViewerThumbnailViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView viewerThumbnailView;

  private SnapshotViewerThumbnailViewBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView viewerThumbnailView) {
    this.rootView = rootView;
    this.viewerThumbnailView = viewerThumbnailView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnapshotViewerThumbnailViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnapshotViewerThumbnailViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back. Attaching happens below, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.snapshot_viewer_thumbnail_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnapshotViewerThumbnailViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.viewer_thumbnail_view;
      // findChildViewById searches the root's descendants, not the root itself, so this id must
      // sit on a child view.
      ImageView viewerThumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (viewerThumbnailView == null) {
        break missingId;
      }

      // Casting assumes the layout's root is a FrameLayout; otherwise ClassCastException is thrown
      // after the lookup succeeds.
      return new SnapshotViewerThumbnailViewBinding((FrameLayout) rootView, viewerThumbnailView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

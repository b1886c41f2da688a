/*
 * Wraps the full-size snapshot layout, a FrameLayout root holding one GestureImageView, and
 * exposes the root and that image view. inflate builds the layout detached, adds it to a parent
 * only on request, and binds the result. bind throws, naming viewer_full_view, if the image view
 * is absent.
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

import com.alexvasilkov.gestures.views.GestureImageView;
import com.zalvono.dscam.R;

public final class SnapshotViewerFullViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final GestureImageView viewerFullView;

  private SnapshotViewerFullViewBinding(@NonNull FrameLayout rootView,
      @NonNull GestureImageView viewerFullView) {
    this.rootView = rootView;
    this.viewerFullView = viewerFullView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnapshotViewerFullViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnapshotViewerFullViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root; parent, when given, only supplies layout
    // params. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.snapshot_viewer_full_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnapshotViewerFullViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.viewer_full_view;
      GestureImageView viewerFullView = ViewBindings.findChildViewById(rootView, id);
      if (viewerFullView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type fails with
      // ClassCastException.
      return new SnapshotViewerFullViewBinding((FrameLayout) rootView, viewerFullView);
    }
    // The id is still R.id.viewer_full_view here, the only view checked, so the message always
    // names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

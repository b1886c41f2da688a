/*
 * Wraps the snapshot preview layout, whose root is a SnapshotPreviewView with one ImageView child.
 * inflate creates it detached and may add it to a parent, then bind finds the image, throwing a
 * NullPointerException naming its id if absent, and casts the root. The root and the
 * snapshotPreviewView field are the same object.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.SnapshotPreviewView;

public final class SnapshotPreviewViewBinding implements ViewBinding {
  @NonNull
  private final SnapshotPreviewView rootView;

  @NonNull
  public final ImageView snapshotImage;

  @NonNull
  public final SnapshotPreviewView snapshotPreviewView;

  private SnapshotPreviewViewBinding(@NonNull SnapshotPreviewView rootView,
      @NonNull ImageView snapshotImage, @NonNull SnapshotPreviewView snapshotPreviewView) {
    this.rootView = rootView;
    this.snapshotImage = snapshotImage;
    this.snapshotPreviewView = snapshotPreviewView;
  }

  @Override
  @NonNull
  public SnapshotPreviewView getRoot() {
    return rootView;
  }

  @NonNull
  public static SnapshotPreviewViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnapshotPreviewViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; it must be non-null when attachToParent is true
    // because addView is called on it.
    View root = inflater.inflate(R.layout.snapshot_preview_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnapshotPreviewViewBinding bind(@NonNull View rootView) {
    // A single required child, so the missing case throws at once instead of using a labelled
    // block.
    int id = R.id.snapshot_image;
    ImageView snapshotImage = ViewBindings.findChildViewById(rootView, id);
    if (snapshotImage == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The cast runs after the image lookup, so a missing image is reported before a wrong root
    // type would throw ClassCastException.
    SnapshotPreviewView snapshotPreviewView = (SnapshotPreviewView) rootView;

    return new SnapshotPreviewViewBinding((SnapshotPreviewView) rootView, snapshotImage,
        snapshotPreviewView);
  }
}

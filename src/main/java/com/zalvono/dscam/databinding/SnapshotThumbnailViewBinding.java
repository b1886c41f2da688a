/*
 * Holds direct references to the gradient, lock, selection and thumbnail views of the snapshot
 * thumbnail layout, so callers do not repeat view lookups. inflate places the layout's views
 * straight into the caller's parent and then binds that parent, so the binding's root is the
 * parent itself. bind checks the four children in a fixed order and throws, naming the first one
 * it cannot find.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class SnapshotThumbnailViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View snapshotGradient;

  @NonNull
  public final ImageView snapshotLocked;

  @NonNull
  public final ImageView snapshotSelected;

  @NonNull
  public final ImageView snapshotThumbnail;

  private SnapshotThumbnailViewBinding(@NonNull View rootView, @NonNull View snapshotGradient,
      @NonNull ImageView snapshotLocked, @NonNull ImageView snapshotSelected,
      @NonNull ImageView snapshotThumbnail) {
    this.rootView = rootView;
    this.snapshotGradient = snapshotGradient;
    this.snapshotLocked = snapshotLocked;
    this.snapshotSelected = snapshotSelected;
    this.snapshotThumbnail = snapshotThumbnail;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SnapshotThumbnailViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The inflated views have no root of their own, so they must go into this parent and be found
    // through it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent. That is why no addView follows
    // and why parent, not the returned view, is bound.
    inflater.inflate(R.layout.snapshot_thumbnail_view, parent);
    return bind(parent);
  }

  @NonNull
  public static SnapshotThumbnailViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before the lookup, so a null result breaks out with id naming the
    // missing view. For example, if only snapshot_locked is absent, the gradient check passes, id
    // holds R.id.snapshot_locked, and the message reports that resource's name.
    missingId: {
      id = R.id.snapshot_gradient;
      View snapshotGradient = ViewBindings.findChildViewById(rootView, id);
      if (snapshotGradient == null) {
        break missingId;
      }

      id = R.id.snapshot_locked;
      ImageView snapshotLocked = ViewBindings.findChildViewById(rootView, id);
      if (snapshotLocked == null) {
        break missingId;
      }

      id = R.id.snapshot_selected;
      ImageView snapshotSelected = ViewBindings.findChildViewById(rootView, id);
      if (snapshotSelected == null) {
        break missingId;
      }

      id = R.id.snapshot_thumbnail;
      ImageView snapshotThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (snapshotThumbnail == null) {
        break missingId;
      }

      return new SnapshotThumbnailViewBinding(rootView, snapshotGradient, snapshotLocked,
          snapshotSelected, snapshotThumbnail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the image view inside a SnapshotPreviewView. The constructor looks up R.id.snapshot_image
 * in the source view and stores it in the target's mImageView, and unbind() nulls that field and
 * drops the target.
 */
package com.zalvono.dscam.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class SnapshotPreviewView_ViewBinding implements Unbinder {
  private SnapshotPreviewView target;

  public SnapshotPreviewView_ViewBinding(SnapshotPreviewView target) {
    this(target, target);
  }

  public SnapshotPreviewView_ViewBinding(SnapshotPreviewView target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.snapshot_image, "field 'mImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    SnapshotPreviewView target = this.target;
    // A second unbind() throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
  }
}

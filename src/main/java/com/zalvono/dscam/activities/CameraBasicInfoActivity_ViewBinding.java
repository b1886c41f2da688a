/*
 * Binds and releases the six TextField rows of the camera info screen by view id. Construction
 * looks each id up under a root view and assigns it to the matching activity field; unbind nulls
 * them all and may be called only once.
 */
package com.zalvono.dscam.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;
import com.zalvono.dscam.ui.TextField;

public class CameraBasicInfoActivity_ViewBinding implements Unbinder {
  private CameraBasicInfoActivity target;

  @UiThread
  public CameraBasicInfoActivity_ViewBinding(CameraBasicInfoActivity target) {
    // Uses the window's decor view as the search root, covering the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraBasicInfoActivity_ViewBinding(CameraBasicInfoActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or its view is not a TextField, so the layout must contain every
    // row.
    target.mModelText = Utils.findRequiredViewAsType(source, R.id.info_model, "field 'mModelText'", TextField.class);
    target.mIPText = Utils.findRequiredViewAsType(source, R.id.info_ip, "field 'mIPText'", TextField.class);
    target.mSourceText = Utils.findRequiredViewAsType(source, R.id.info_source, "field 'mSourceText'", TextField.class);
    target.mLiveViewQuality = Utils.findRequiredViewAsType(source, R.id.info_liveview_quality, "field 'mLiveViewQuality'", TextField.class);
    target.mRecordingQuality = Utils.findRequiredViewAsType(source, R.id.info_recording_quality, "field 'mRecordingQuality'", TextField.class);
    target.mRecordingRetention = Utils.findRequiredViewAsType(source, R.id.info_recording_retention, "field 'mRecordingRetention'", TextField.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraBasicInfoActivity target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mModelText = null;
    target.mIPText = null;
    target.mSourceText = null;
    target.mLiveViewQuality = null;
    target.mRecordingQuality = null;
    target.mRecordingRetention = null;
  }
}

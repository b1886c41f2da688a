/*
 * Adds the grid layout's extra views to the base camera binding. The constructor first lets the
 * base bind the shared fields, then binds five grid-specific fields from the same source view.
 * `unbind` clears those five fields before calling the base `unbind`, which clears the shared
 * ones.
 */
package com.zalvono.dscam.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class CameraGridAdapter$CameraGridViewHolder_ViewBinding extends CameraBaseAdapter$CameraViewHolder_ViewBinding {
  private CameraGridAdapter.CameraGridViewHolder target;

  @UiThread
  public CameraGridAdapter$CameraGridViewHolder_ViewBinding(
      CameraGridAdapter.CameraGridViewHolder target, View source) {
    // The base constructor binds the shared fields and keeps its own target reference, which the
    // base `unbind` later needs.
    super(target, source);

    // A separately typed reference lets the grid-only fields be assigned and cleared without
    // casts.
    this.target = target;

    target.mGridView = Utils.findRequiredViewAsType(source, R.id.camera_grid_view_layout, "field 'mGridView'", ConstraintLayout.class);
    target.mCameraMore = Utils.findRequiredView(source, R.id.camera_more, "field 'mCameraMore'");
    target.mRecEvent = Utils.findRequiredViewAsType(source, R.id.rec_event, "field 'mRecEvent'", TextView.class);
    target.mCameraRecSchedule = Utils.findRequiredViewAsType(source, R.id.camera_rec_schedule, "field 'mCameraRecSchedule'", TextView.class);
    target.mBottomBorder = Utils.findRequiredView(source, R.id.bottom_border, "field 'mBottomBorder'");
  }

  @Override
  public void unbind() {
    CameraGridAdapter.CameraGridViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridView = null;
    target.mCameraMore = null;
    target.mRecEvent = null;
    target.mCameraRecSchedule = null;
    target.mBottomBorder = null;

    // The base method is marked `@CallSuper`; skipping this call would leave the shared fields
    // bound and the base target set.
    super.unbind();
  }
}

/*
 * Binds a camera view holder's view fields to child views looked up by id in a source view, and
 * clears them again on unbind. The constructor assigns each field from the source view. `unbind`
 * nulls the same fields and drops the stored target, so the binding can be used only once. The
 * grid binding extends this class and adds its own fields.
 */
package com.zalvono.dscam.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class CameraBaseAdapter$CameraViewHolder_ViewBinding implements Unbinder {
  private CameraBaseAdapter.CameraViewHolder target;

  @UiThread
  public CameraBaseAdapter$CameraViewHolder_ViewBinding(CameraBaseAdapter.CameraViewHolder target,
      View source) {
    this.target = target;

    // ButterKnife's required lookup fails when the id is absent, and the quoted field name appears
    // in that error.
    target.mSnapshotEmptyBorder = Utils.findRequiredView(source, R.id.camera_snapshot_empty_border, "field 'mSnapshotEmptyBorder'");
    // The typed variant also casts the found view to the given class.
    target.mCameraSnapshot = Utils.findRequiredViewAsType(source, R.id.camera_snapshot, "field 'mCameraSnapshot'", ImageView.class);
    target.mCameraRec = Utils.findRequiredViewAsType(source, R.id.img_rec, "field 'mCameraRec'", ImageView.class);
    target.mCameraName = Utils.findRequiredViewAsType(source, R.id.camera_name, "field 'mCameraName'", TextView.class);
    target.mCameraHost = Utils.findRequiredViewAsType(source, R.id.camera_host, "field 'mCameraHost'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraBaseAdapter.CameraViewHolder target = this.target;
    // The target is cleared on the first call, so a repeated `unbind` fails here instead of
    // silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSnapshotEmptyBorder = null;
    target.mCameraSnapshot = null;
    target.mCameraRec = null;
    target.mCameraName = null;
    target.mCameraHost = null;
  }
}

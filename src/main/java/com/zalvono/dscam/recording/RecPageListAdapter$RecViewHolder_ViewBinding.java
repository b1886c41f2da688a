/*
 * Connects each view field of a RecPageListAdapter.RecViewHolder to its child view in a row layout
 * when constructed, and clears those fields again on unbind. The constructor needs a fully
 * inflated row, so that every id lookup finds its view. Each instance can be unbound only once.
 */
package com.zalvono.dscam.recording;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class RecPageListAdapter$RecViewHolder_ViewBinding implements Unbinder {
  private RecPageListAdapter.RecViewHolder target;

  public RecPageListAdapter$RecViewHolder_ViewBinding(RecPageListAdapter.RecViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if source has no view with that id, so a
    // row layout that lacks any of these views fails here, not later in the holder. The typed
    // lookups also check that the view has the expected class.
    target.mSnapshotEmptyBorder = Utils.findRequiredView(source, R.id.view_list_snapshot_empty_frame, "field 'mSnapshotEmptyBorder'");
    target.mSnapshot = Utils.findRequiredViewAsType(source, R.id.img_list_snapshot, "field 'mSnapshot'", ImageView.class);
    target.mImgRec = Utils.findRequiredViewAsType(source, R.id.img_list_rec, "field 'mImgRec'", ImageView.class);
    target.mImgSelected = Utils.findRequiredViewAsType(source, R.id.img_list_checkbox, "field 'mImgSelected'", ImageView.class);
    target.mRecStartDate = Utils.findRequiredViewAsType(source, R.id.tv_list_rec_start_date, "field 'mRecStartDate'", TextView.class);
    target.mIconLock = Utils.findRequiredViewAsType(source, R.id.img_list_locked, "field 'mIconLock'", ImageView.class);
    target.mCamName = Utils.findRequiredViewAsType(source, R.id.tv_list_cam_name, "field 'mCamName'", TextView.class);
    target.mRecDate = Utils.findRequiredViewAsType(source, R.id.tv_list_rec_date, "field 'mRecDate'", TextView.class);
    target.mRecDuration = Utils.findRequiredViewAsType(source, R.id.tv_list_rec_duration, "field 'mRecDuration'", TextView.class);
    target.mImgListNext = Utils.findRequiredViewAsType(source, R.id.img_list_next, "field 'mImgListNext'", ImageView.class);
  }

  @Override
  public void unbind() {
    RecPageListAdapter.RecViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Sets every bound field back to null so the holder no longer points at the row's views.
    target.mSnapshotEmptyBorder = null;
    target.mSnapshot = null;
    target.mImgRec = null;
    target.mImgSelected = null;
    target.mRecStartDate = null;
    target.mIconLock = null;
    target.mCamName = null;
    target.mRecDate = null;
    target.mRecDuration = null;
    target.mImgListNext = null;
  }
}

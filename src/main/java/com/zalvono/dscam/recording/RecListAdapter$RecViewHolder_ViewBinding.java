/*
 * Connects a RecViewHolder to the views of its row layout and later releases them. The constructor
 * looks up each view by id in the given source view and stores it in the holder's matching field.
 * unbind then sets those same fields back to null. Each binding object serves one holder and can
 * be unbound once.
 */
package com.zalvono.dscam.recording;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class RecListAdapter$RecViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields are filled. unbind sets it to null, which marks the bindings as cleared.
     */
    private RecListAdapter.RecViewHolder target;

    @UiThread
    public RecListAdapter$RecViewHolder_ViewBinding(RecListAdapter.RecViewHolder target, View source) {
        this.target = target;

        // Every lookup is required: a missing id makes the Butter Knife helper throw, naming the
        // quoted field. The typed variant also casts the view to the given class.
        target.mSnapshotEmptyBorder = Utils.findRequiredView(source, R.id.snapshot_empty_border, "field 'mSnapshotEmptyBorder'");
        target.mSnapshot = Utils.findRequiredViewAsType(source, R.id.event_snapshot, "field 'mSnapshot'", ImageView.class);
        target.mImgRec = Utils.findRequiredViewAsType(source, R.id.event_rec, "field 'mImgRec'", ImageView.class);
        target.mImgSelected = Utils.findRequiredViewAsType(source, R.id.event_selected, "field 'mImgSelected'", ImageView.class);
        target.mRecName = Utils.findRequiredViewAsType(source, R.id.event_name, "field 'mRecName'", TextView.class);
        target.mIconLock = Utils.findRequiredViewAsType(source, R.id.event_icon_lock, "field 'mIconLock'", ImageView.class);
        target.mCamName = Utils.findRequiredViewAsType(source, R.id.event_cam_name, "field 'mCamName'", TextView.class);
        target.mRecDate = Utils.findRequiredViewAsType(source, R.id.event_date, "field 'mRecDate'", TextView.class);
        target.mRecDuration = Utils.findRequiredViewAsType(source, R.id.event_duration, "field 'mRecDuration'", TextView.class);
        target.mImgListNext = Utils.findRequiredViewAsType(source, R.id.event_list_next, "field 'mImgListNext'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RecListAdapter.RecViewHolder target = this.target;
        // A second call finds target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSnapshotEmptyBorder = null;
        target.mSnapshot = null;
        target.mImgRec = null;
        target.mImgSelected = null;
        target.mRecName = null;
        target.mIconLock = null;
        target.mCamName = null;
        target.mRecDate = null;
        target.mRecDuration = null;
        target.mImgListNext = null;
    }
}
// kate: space-indent on; indent-width 4; replace-tabs on;

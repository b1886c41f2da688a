/*
 * Finds RecPageFilterActivity's seven bound views by id and assigns them to its fields, then sets
 * them back to null on unbind. This is the binding ButterKnife.bind uses for the activity. The
 * desc text views are not handled here; the activity looks them up itself in init.
 */
package com.zalvono.dscam.recording;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class RecPageFilterActivity_ViewBinding implements Unbinder {
    private RecPageFilterActivity target;

    /**
     * Uses the window's decor view as the root, so the whole activity layout is searched.
     */
    public RecPageFilterActivity_ViewBinding(RecPageFilterActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RecPageFilterActivity_ViewBinding(RecPageFilterActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with a message naming the field when the view is missing or
        // of another type.
        target.mTvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'mTvCancel'", TextView.class);
        target.mTvFinish = Utils.findRequiredViewAsType(source, R.id.tv_finish, "field 'mTvFinish'", TextView.class);
        target.mLayoutSource = Utils.findRequiredViewAsType(source, R.id.source, "field 'mLayoutSource'", ConstraintLayout.class);
        target.mLayoutCamera = Utils.findRequiredViewAsType(source, R.id.camera, "field 'mLayoutCamera'", ConstraintLayout.class);
        target.mLayoutLock = Utils.findRequiredViewAsType(source, R.id.lock, "field 'mLayoutLock'", ConstraintLayout.class);
        target.mLayoutMode = Utils.findRequiredViewAsType(source, R.id.mode, "field 'mLayoutMode'", ConstraintLayout.class);
        target.mTvReset = Utils.findRequiredViewAsType(source, R.id.tv_reset, "field 'mTvReset'", TextView.class);
    }

    @Override
    public void unbind() {
        RecPageFilterActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvCancel = null;
        target.mTvFinish = null;
        target.mLayoutSource = null;
        target.mLayoutCamera = null;
        target.mLayoutLock = null;
        target.mLayoutMode = null;
        target.mTvReset = null;
    }
}

/*
 * Binds the views of SnapshotBaseViewerActivity for the Butterknife library. The constructor finds
 * five views by id under the source view, checks their types, and stores each one in a field of
 * the activity. unbind clears those fields and can run only once per binding.
 */
package com.zalvono.dscam.snapshot;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.ActionMenuView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class SnapshotBaseViewerActivity_ViewBinding implements Unbinder {
    private SnapshotBaseViewerActivity target;

    public SnapshotBaseViewerActivity_ViewBinding(SnapshotBaseViewerActivity target) {
        // The decor view is the window's root, so the lookup searches the activity's whole layout;
        // the content view must already be set at this point.
        this(target, target.getWindow().getDecorView());
    }

    public SnapshotBaseViewerActivity_ViewBinding(SnapshotBaseViewerActivity target, View source) {
        this.target = target;

        // Each lookup fails immediately if the id is missing or the view is not of the expected
        // class, naming the field in the message.
        target.mMenu = Utils.findRequiredViewAsType(source, R.id.snapshot_action_bottom_menu, "field 'mMenu'", ActionMenuView.class);
        target.mHeaderLayout = Utils.findRequiredViewAsType(source, R.id.snapshot_viewer_header_container, "field 'mHeaderLayout'", ConstraintLayout.class);
        target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.snapshot_viewer_title_container, "field 'mTitleLayout'", LinearLayout.class);
        target.mTopButtonLayout = Utils.findRequiredViewAsType(source, R.id.snapshot_action_top_container, "field 'mTopButtonLayout'", FrameLayout.class);
        target.mBottomButtonLayout = Utils.findRequiredViewAsType(source, R.id.snapshot_action_bottom_container, "field 'mBottomButtonLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        SnapshotBaseViewerActivity target = this.target;
        // A second call to unbind throws, because target is nulled before the fields are cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these fields stops the activity from keeping references to its views after
        // unbinding.
        target.mMenu = null;
        target.mHeaderLayout = null;
        target.mTitleLayout = null;
        target.mTopButtonLayout = null;
        target.mBottomButtonLayout = null;
    }
}

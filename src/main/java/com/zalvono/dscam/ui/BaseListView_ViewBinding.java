/*
 * Binds seven child views of a BaseListView to its fields by resource id, and clears them again on
 * unbind. The constructor does every lookup at once, so a missing or wrongly typed view fails at
 * bind time rather than at first use. The unbind method may be called only once per binding
 * object.
 */
package com.zalvono.dscam.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class BaseListView_ViewBinding implements Unbinder {
    private BaseListView target;

    public BaseListView_ViewBinding(BaseListView target) {
        // Using the target as its own source means the ids are searched inside the target's own
        // view hierarchy.
        this(target, target);
    }

    public BaseListView_ViewBinding(BaseListView target, View source) {
        // Kept only so unbind can find the fields to clear; a null here marks the binding as
        // already cleared.
        this.target = target;

        // The quoted field name is used only in the error ButterKnife raises when the id is
        // missing or the view has another type.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.frame_content, "field 'mFrameLayout'", FrameLayout.class);
        target.mEmptyStyleView = Utils.findRequiredViewAsType(source, R.id.widget_empty, "field 'mEmptyStyleView'", EmptyStyleView.class);
        target.mLoadingProgrssView = Utils.findRequiredViewAsType(source, R.id.widget_loadingprogress, "field 'mLoadingProgrssView'", LoadingProgressView.class);
        target.mLayoutSearchResult = Utils.findRequiredViewAsType(source, R.id.layout_search_result, "field 'mLayoutSearchResult'", ConstraintLayout.class);
        target.mTvSearchResult = Utils.findRequiredViewAsType(source, R.id.tv_search_result, "field 'mTvSearchResult'", TextView.class);
        target.mBtnSearchResultCancel = Utils.findRequiredViewAsType(source, R.id.btn_search_result_cancel, "field 'mBtnSearchResultCancel'", ImageView.class);
    }

    @Override
    public void unbind() {
        BaseListView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a second unbind call hits the check above and throws.
        this.target = null;

        // Nulling each field drops the target's references to the bound views.
        target.mSwipeRefreshLayout = null;
        target.mFrameLayout = null;
        target.mEmptyStyleView = null;
        target.mLoadingProgrssView = null;
        target.mLayoutSearchResult = null;
        target.mTvSearchResult = null;
        target.mBtnSearchResultCancel = null;
    }
}

/*
 * List container for snapshots built on BaseListView. It supplies the empty-state image and text.
 * It creates its recycler view on first request, registers itself and that view with
 * SnapshotListViewController, and hooks the search-cancel button to reset the filter. Refresh, the
 * adapter interface and the empty check all go through that controller singleton.
 */
package com.zalvono.dscam.snapshot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.SwipeListSelectionModeInterface;
import com.zalvono.dscam.ui.BaseListView;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;

public class SnapshotListView extends BaseListView {
    private SnapshotRecyclerView mRecyclerView;

    public SnapshotListView(Context context) {
        super(context);
    }

    public SnapshotListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnapshotListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getEmptyStyleImgId(){
        return R.drawable.icon_snapshot_empty;
    }

    @Override
    protected CharSequence getEmptyStyleText(){
        return SVSStringUtilsKt.str(R.string.str_no_any_snapshot, getContext());
    }

    @Override
    protected void onRefresh() {
        SnapshotListViewController.getInstance().load();
    }

    @Override
    protected View getListView() {
        // The null check wires the controller only once per view instance; later calls return the
        // same recycler view.
        if(mRecyclerView == null) {
            mRecyclerView = new SnapshotRecyclerView(getContext());
            SnapshotListViewController ctrl = SnapshotListViewController.getInstance();
            ctrl.setListView(this);
            ctrl.setRecyclerView(mRecyclerView);
            ctrl.setConnection();
            // Cancelling the search result clears the filter and reloads the list through the
            // controller.
            mBtnSearchResultCancel.setOnClickListener((view)->{
                ctrl.resetFilterAndRefresh();
            });
        }
        return mRecyclerView;
    }

    @Override
    protected SwipeListSelectionModeInterface getAdapterInterface() {
        return SnapshotListViewController.getInstance();
    }

    @Override
    public boolean isEmpty(){
        // Emptiness follows the controller's model rather than what this view currently displays.
        return SnapshotListViewController.getInstance().getModel().isEmpty();
    }
}

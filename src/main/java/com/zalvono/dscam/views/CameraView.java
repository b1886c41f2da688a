/*
 * Shows the camera list as either a swipeable list or a grid, building both recycler views at
 * construction and choosing one from a saved preference. The shared CameraController singleton
 * does the loading. setFragment hands it the fragment, this view and the active adapter, and
 * switchListGrid hands over the new adapter whenever the layout flips. A tap on a camera in either
 * layout goes through playCamModel, which checks the live-view privilege before starting the
 * floating player.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.CameraBaseAdapter;
import com.zalvono.dscam.adapters.CameraGridAdapter;
import com.zalvono.dscam.adapters.CameraListAdapter;
import com.zalvono.dscam.camera.CameraController;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.ui.BaseListView;
import com.zalvono.dscam.ui.StickyHeaderDecorator;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager;

import java.util.Date;

public class CameraView extends BaseListView {
    private static final String TAG = "CameraView";

    private final CameraController mController = CameraController.getInstance();

    private CameraGridView mDataGridView;
    private SwipeListView mDataListView;

    CameraGridAdapter mGridAdapter;
    CameraListAdapter mListAdapter;

    /**
     * True selects the grid view and grid adapter; it is read from preferences in init and toggled
     * by switchListGrid.
     */
    protected boolean mIsGrid = true;

    public CameraView(Context context) {
        super(context);
        init();
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected int getEmptyStyleImgId() {
        return R.drawable.icon_cam_list_empty;
    }

    protected CharSequence getEmptyStyleText() {
        return SVSStringUtilsKt.str(R.string.str_no_cameras, getContext());
    }

    protected View getListView() {
        return mIsGrid ? mDataGridView : mDataListView;
    }

    public boolean isEmpty() {
        // A missing adapter counts as empty, as does an item count of zero or less.
        return mAdapter == null || mAdapter.getListItemCount() <= 0;
    }

    public boolean isGrid() {
        return mIsGrid;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Cancelling the search result clears the controller's filter and reloads.
        mBtnSearchResultCancel.setOnClickListener(view -> mController.clearFilterAndRefresh());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Show the busy state until the camera list is loaded
        updatePageView(PAGE_STATE.BUSY);
    }

    @Override
    public void setFragment(Fragment fragment) {
        super.setFragment(fragment);
        mController.setFragment(fragment);
        mController.setListView(this);
        // The cast relies on both camera adapters being CameraBaseAdapter instances. Because the
        // constructors already ran init, mAdapter here is the adapter for the saved layout.
        mController.setAdapter((CameraBaseAdapter) mAdapter);
    }

    /**
     * Both views and adapters are built up front, so a later switch only swaps them; mAdapter can
     * be chosen only after both adapters exist.
     */
    private void init() {
        mIsGrid = PrefUtils.isCameraGridView();
        initListView();
        initGridView();
        mAdapter = mIsGrid ? mGridAdapter : mListAdapter;
    }

    private void initListView() {
        // Swipe support for the list comes from this manager. The adapter is wrapped by it, and
        // the manager is attached to the view last, after the adapter, animator and sticky-header
        // decoration are in place.
        SynoRecyclerViewSwipeManager manager = new SynoRecyclerViewSwipeManager();

        // rv
        mDataListView = new SwipeListView(getContext());
        // A tap plays the tapped camera, passing null as the date.
        mListAdapter = new CameraListAdapter(manager, mDataListView, (vh, pos) -> playCamModel((CamModel) vh.getSwipeable(), null));
        mListAdapter.setListView(this);
        manager.setOnItemSwipeEventListener(getSwipeListener());
        mDataListView.setAdapter(manager.createWrappedAdapter(mListAdapter));
        SwipeDismissItemAnimator anim = new SwipeDismissItemAnimator();
        mDataListView.setItemAnimator(anim);
        mDataListView.addItemDecoration(new StickyHeaderDecorator(mDataListView, mListAdapter.getHeaderInterface()));

        manager.attachRecyclerView(mDataListView);
    }

    private void initGridView() {
        // rv
        mDataGridView = new CameraGridView(getContext());
        // The grid adapter is set directly on its view, without the wrapped adapter the list uses.
        mGridAdapter = new CameraGridAdapter(new SynoRecyclerViewSwipeManager(), mDataGridView, (vh, pos) -> playCamModel((CamModel) vh.getSwipeable(), null));
        mGridAdapter.setListView(this);
        mDataGridView.setAdapter(mGridAdapter);

    }

    public void switchListGrid() {
        // The flag is flipped and saved in one step. For example, going from list to grid sets it
        // true, removes the list view and adds the grid view.
        PrefUtils.setCameraGridView(mIsGrid = !mIsGrid);
        mFrameLayout.removeView(mIsGrid ? mDataListView : mDataGridView);
        mFrameLayout.addView(mIsGrid ? mDataGridView : mDataListView);
        mAdapter = mIsGrid ? mGridAdapter : mListAdapter;
        // Keeps mAdapter and mListView in line with the view just added.
        mListView = mIsGrid ? mDataGridView : mDataListView;
        if (mIsGrid) mDataGridView.updateLayoutColumn();

        // Hand the now active adapter to the controller
        mController.setAdapter((CameraBaseAdapter) mAdapter);
        // Reloads the camera list after the adapter hand-over above.
        mController.updateCameraList();
    }

    public void closeAllSwipe() {
        // Only the list layout has swipe actions, so in grid mode this does nothing.
        if (!mIsGrid)
            mListAdapter.closeAllSwipe();
    }

    public void playCamModel(CamModel itemModel, Date date) {
        // Without the live-view privilege the user sees a dialog and playback is skipped.
        // Otherwise the model and date are passed unchanged to the floating player.
        if(!itemModel.hasPrivilege(CamDefine.CamPrivilege.LIVEVIEW)) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.no_privilege_watch_liveview)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
            return;
        }
        FloatingPlayerManager.INSTANCE.play(itemModel, date, null);
    }

    public void onRefresh() {
        // The search-result bar is hidden before the controller reloads.
        setSearchResultLayoutVisibility(false);
        mController.load(false);
    }
}

/*
 * Lists cameras in a swipeable RecyclerView with sticky headers, working in one of two modes. With
 * no ViewListener set, it registers itself with the CameraController singleton, refreshes through
 * controller.load(false), and plays a tapped camera in the floating player. With a ViewListener
 * set by the older screen, refreshes rebuild mShownCameraList from CameraDataManager, and taps go
 * to the listener. After data changes, updateCameraListUI() reinitialises the adapter and sets the
 * page state from whether CameraDataManager is still querying.
 */
package com.zalvono.dscam.views;

import android.app.AlertDialog;
import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.CameraListAdapter;
import com.zalvono.dscam.adapters.SwipeListAdapter;
import com.zalvono.dscam.camera.CameraController;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.ui.BaseListView;
import com.zalvono.dscam.ui.StickyHeaderDecorator;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This view shows all camera list
 */
public class CameraListView extends BaseListView {
    private static final String TAG = CameraListView.class.getSimpleName();

    /**
     * The RecyclerView on screen. It holds the swipe-wrapped adapter, while mAdapter keeps the
     * unwrapped CameraListAdapter.
     */
    private SwipeListView mDataListView;

    /**
     * Process-wide controller; setFragment() registers this view, its fragment and its adapter
     * with it.
     */
    private CameraController mController;

    /** Callbacks of the older camera list screen (fragments/CameraListFragment). */
    public interface ViewListener {
        void navSingleLiveview(CamModel cm);
        void navCameraInfoView(CamModel cm);
        void operateCameras(List<CamModel> cameraModels, boolean blEnableTask);
        void startActionMode();
        void finishActionMode();
        void cancelCameraListTask();
        void numOfCamerasSeleted(int num);
    }

    /** Set only by the older screen; it then owns loading, so the shared controller is left alone. */
    private ViewListener mViewListener;
    /**
     * Filled by filterCameraListView() and trimmed by showNotDeleted(); getShownCameraList()
     * returns this same list, not a copy.
     */
    private final ArrayList<CamModel> mShownCameraList = new ArrayList<>();
    private String mGlideCacheSignature;

    /**
     * Each constructor fetches the controller before init(), so the singleton is available during
     * setup.
     */
    public CameraListView(Context context) {
        super(context);
        mController = CameraController.getInstance();
        init();
    }

    public CameraListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mController = CameraController.getInstance();
        init();
    }

    public CameraListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mController = CameraController.getInstance();
        init();
    }

    @Override
    public void onRefresh() {
        setSearchResultLayoutVisibility(false);
        if (mViewListener != null) {
            filterCameraListView();
            return;
        }
        mController.load(false);
    }

    public void setViewListener(ViewListener listener) {
        mViewListener = listener;
    }

    /** Shows the cameras that pass the camera list filter, server by server. */
    public void filterCameraListView() {
        CameraDataManager dataManager = CameraDataManager.getInstance();
        // Clearing first keeps repeated refreshes from duplicating cameras.
        mShownCameraList.clear();
        // Servers come in the data manager's sorted order. For ds ids [1, 3], the cameras of
        // server 1 come first, then those of server 3.
        for (int dsId : dataManager.getCameraSortedAllDsIdList()) {
            mShownCameraList.addAll(dataManager.getFilteredCamList(dsId));
        }
        updateCameraListUI();
    }

    public List<CamModel> getShownCameraList() {
        return mShownCameraList;
    }

    /** Leaves deleted cameras out of the shown list (the edit mode acts on the shown list). */
    public void showNotDeleted() {
        // Removes deleted cameras in place from the shared list before redrawing.
        mShownCameraList.removeIf(cm -> cm.getStatus() == com.zalvono.svslib.core.define.CamDefine.LegacyCamStatus.DELETED);
        updateCameraListUI();
    }

    public void updateCameraListUI() {
        // The adapter rebuilds its list model before notifyDataSetChanged(), so the redraw sees
        // current data.
        mAdapter.initialListModel();
        mAdapter.notifyDataSetChanged();
        // Stays BUSY while CameraDataManager is still querying; otherwise NORMAL.
        updatePageView(CameraDataManager.getInstance().isQuerying() ? PAGE_STATE.BUSY : PAGE_STATE.NORMAL);
    }

    /** A new signature marks every snapshot unloaded so it is fetched again. */
    public void setGlideCacheSignature(String signature) {
        mGlideCacheSignature = signature;
        // Clears the snapshot flag on every camera the data manager holds, not only on the shown
        // ones.
        for (CamModel cm : CameraDataManager.getInstance().getCameraList()) {
            cm.setSnapshotLoaded(false);
        }
    }

    public void destroy() {
        mViewListener = null;
        mShownCameraList.clear();
    }

    @Override
    protected View getListView() {
        return mDataListView;
    }

    @Override
    public boolean isEmpty() {
        // A list with no adapter counts as empty; otherwise the count comes from the unwrapped
        // adapter.
        if (mDataListView.getAdapter() == null) {
            return true;
        }

        return !(mAdapter.getListItemCount() > 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The cancel button on the search result goes through the controller, which clears the
        // filter and reloads.
        mBtnSearchResultCancel.setOnClickListener(view -> mController.clearFilterAndRefresh());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts as BUSY when attached; a later updateCameraListUI() switches it to NORMAL once
        // querying has ended.
        updatePageView(BaseListView.PAGE_STATE.BUSY);
    }

    @Override
    public void setFragment(Fragment fragment) {
        super.setFragment(fragment);
        // The controller is a singleton, so registering here replaces any view, fragment or
        // adapter registered before.
        mController.setFragment(fragment);
        mController.setListView(this);
        mController.setAdapter((CameraListAdapter) mAdapter);
    }

    private void init() {
        // The order matters: create the adapter, wrap it with the swipe manager, add the
        // decoration, then attach the manager to the RecyclerView last.
        RecyclerViewSwipeManager recyclerViewSwipeManager = new SynoRecyclerViewSwipeManager();
        mDataListView = new SwipeListView(getContext());
        mAdapter = new CameraListAdapter(recyclerViewSwipeManager, mDataListView, (holder, position) -> {
            CamModel model = (CamModel) holder.getSwipeable();
            int liveView = Common.CameraPriv.CAM_AUTH_LIVEVIEW.ordinal();

            // If the camera's privilege value shares no bits with the CAM_AUTH_LIVEVIEW ordinal, a
            // dialog is shown and nothing is played.
            if ((model.getPrivilege() & liveView) == 0) {
                new AlertDialog.Builder(getContext())
                        .setMessage(SynoUtils.getString(R.string.no_privilege_watch_liveview))
                        .setPositiveButton(SynoUtils.getString(android.R.string.ok), null)
                        .create().show();
            } else if (mViewListener != null) {
                // On the older screen the listener opens single live view; otherwise the camera
                // plays in the floating player.
                mViewListener.navSingleLiveview(model);
            } else {
                FloatingPlayerManager.INSTANCE.play(model, null, null);
            }
        });
        mAdapter.setListView(this);

        recyclerViewSwipeManager.setOnItemSwipeEventListener(getSwipeListener());

        // Only the wrapped adapter is set on the RecyclerView; the swipe manager needs this
        // wrapping to handle swipes.
        mDataListView.setAdapter(recyclerViewSwipeManager.createWrappedAdapter(mAdapter));
        mDataListView.setItemAnimator(new SwipeDismissItemAnimator());

        // add sticky recycler view header
        StickyHeaderDecorator decor = new StickyHeaderDecorator(mDataListView, mAdapter.getHeaderInterface());
        mDataListView.addItemDecoration(decor);

        recyclerViewSwipeManager.attachRecyclerView(mDataListView);
    }

    @Override
    protected int getEmptyStyleImgId() {
        return R.drawable.icon_cam_list_empty;
    }

    @Override
    protected CharSequence getEmptyStyleText() {
        return SVSStringUtilsKt.str(R.string.str_no_cameras, getContext());
    }
}

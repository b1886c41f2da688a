/*
 * Shows the camera list in the floating player, with rows from a CameraPlayerListAdapter. A tap
 * plays the camera in the FloatingPlayerFragment's player, or shows an alert when the camera lacks
 * live-view privilege. While started, the fragment listens to CameraController and redraws the
 * list through the base class's updateUI when camera data changes.
 */
package com.zalvono.dscam.fragments;

import android.app.AlertDialog;

import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.CameraPlayerListAdapter;
import com.zalvono.dscam.adapters.SwipeListAdapter;
import com.zalvono.dscam.camera.CameraController;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.SwipeModel;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager;

import java.util.ArrayList;

public class CameraPlayerListFragment extends FloatingPlayerListFragment {

    /**
     * Created lazily by getCamDataListener and kept, so the same instance is added in onStart and
     * removed in onStop.
     */
    private CameraController.CamDataListener camDataListener;

    @Override
    protected SwipeListAdapter getAdapter(final SynoRecyclerViewSwipeManager swipeManager) {
        return new CameraPlayerListAdapter(swipeManager, mDataListView, createCameraCallBackListener());
    }

    @Override
    public void setListData(final ArrayList<SwipeModel> list) {
        // Stored even when the adapter is not built yet, because the base onCreate passes
        // mDataList back in after it creates the adapter.
        mDataList = list;

        if (mAdapter != null) {
            ((CameraPlayerListAdapter) mAdapter).setListData(list);
        }
    }

    @Override
    protected void addDataListener() {
        CameraController.getInstance().addCamDataListener(getCamDataListener());
    }

    @Override
    protected void removeDataListener() {
        CameraController.getInstance().removeCamDataListener(getCamDataListener());
    }

    private SwipeListAdapter.CallbackListener createCameraCallBackListener() {
        return (holder, position) -> {
            final CamModel cameraModel = (CamModel) holder.getSwipeable();
            // The privilege bits are masked with the ordinal of CAM_AUTH_LIVEVIEW, and a zero
            // result means the camera cannot be watched live.
            if ((cameraModel.getPrivilege() & Common.CameraPriv.CAM_AUTH_LIVEVIEW.ordinal()) == 0) {
                AlertDialog alert = new AlertDialog.Builder(getContext())
                        .setMessage(SynoUtils.getString(R.string.no_privilege_watch_liveview))
                        .setPositiveButton(SynoUtils.getString(android.R.string.ok), null).create();
                alert.show();
            } else {
                FloatingPlayerFragment.getInstance(getFragmentManager()).getPlayer().playCamModel(cameraModel);
            }
        };
    }

    private CameraController.CamDataListener getCamDataListener() {
        if (camDataListener == null) {
            // Any camera data change only redraws the list; the rows come from the list already
            // given to the adapter.
            camDataListener = () -> updateUI();
        }

        return camDataListener;
    }
}

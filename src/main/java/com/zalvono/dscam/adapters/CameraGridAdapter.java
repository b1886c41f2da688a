/*
 * Grid form of the camera list. It never adds server headers, turns off long click, and binds
 * every row view on each bind. Its holder maps camera status to grid icons and shows a split view
 * next to the schedule text but hides it next to the warning row.
 */
package com.zalvono.dscam.adapters;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.zalvono.dscam.R;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.views.SwipeListView;
import com.zalvono.svslib.core.define.CamDefine;

public class CameraGridAdapter extends CameraBaseAdapter {
    private final SwipeListView mView;

    public CameraGridAdapter(
            RecyclerViewSwipeManager swipeManager,
            SwipeListView listView,
            CallbackListener listener
    ) {
        super(swipeManager, listView, listener);

        mView = listView;
        // Long click is turned off for grid rows.
        mSupportLongClick = false;
    }

    @Override
    public SwipeableViewHolder createSwipeableViewHolder(SwipeListAdapter adapter, View view) {
        return new CameraGridViewHolder(this, view, R.layout.item_camera_grid);
    }

    /**
     * Binds the thumbnail, recording flag, name, host and status first. `updateRecEvent` comes
     * last, and it may schedule the motion query for this camera.
     */
    @Override
    public void onBindViewHolder(SwipeableViewHolder swipeHolder, int position) {
        super.onBindViewHolder(swipeHolder, position);

        final CamModel camera = (CamModel)mListModel.get(position);
        final CameraGridViewHolder holder = (CameraGridViewHolder)swipeHolder;

        holder.updateThumbnail(camera);
        holder.updateCameraRecStatus(camera.isRecording());
        holder.setCameraName(camera.getName());
        holder.setCameraHost(camera);
        holder.updateCamStatus(camera);
        holder.updateRecEvent(camera);
    }

    @Override
    public void initialListModel() {
        // Passing false builds the list without server headers, so `mHeaderCount` is zero.
        updateListModel(false);
    }

    public class CameraGridViewHolder extends CameraViewHolder {
        protected ConstraintLayout mGridView;
        protected View mBottomBorder;
        protected View mSplit;

        CameraGridViewHolder(SwipeListAdapter adapter, View itemView, int layoutID) {
            super(adapter, itemView, layoutID);
        }

        @Override
        protected void initView(View view) {
            super.initView(view);
            mGridView = itemView.findViewById(R.id.camera_grid_view_layout);
            mBottomBorder = itemView.findViewById(R.id.bottom_border);
            mSplit = itemView.findViewById(R.id.split);
        }

        /**
         * Connection and auth errors (HOST_FAILED, UNAUTHORIZED, RTSP_ERROR, GET_NO_VIDEO) show
         * the disconnect icon whatever the legacy status is. Every other camera status falls
         * through to the legacy mapping.
         */
        @Override
        int getCameraIconResId(CamModel camera) {
            switch (camera.getCamStatus()) {
                case HOST_FAILED:
                case UNAUTHORIZED:
                case RTSP_ERROR:
                case GET_NO_VIDEO:
                    return R.drawable.icon_camera_disconnect_wl;
                default:
                    break;
            }

            return getCameraIconResId(camera.getStatus());
        }

        @Override
        int getCameraIconResId(CamDefine.LegacyCamStatus legacyCamStatus) {
            // NORMAL and UNSUPPORT_MPEG4 get the icon shown when no snapshot is available. Any
            // status not listed gets the error icon.
            switch (legacyCamStatus) {
                case NORMAL:
                case UNSUPPORT_MPEG4:
                    return R.drawable.icon_disable_wl;
                case DISABLED:
                    return R.drawable.icon_disable_camera_wl;
                case DISCONNECTED:
                    return R.drawable.icon_camera_disconnect_wl;
                default:
                    return R.drawable.icon_error_camera_wl;
            }
        }

        @Override
        protected void showSynoCamWarning(int resId) {
            // The split view is hidden while the warning row is shown and made visible again in
            // `showScheduleMsg`.
            mSplit.setVisibility(View.GONE);
            super.showSynoCamWarning(resId);
        }

        @Override
        protected void showScheduleMsg(CamModel camera) {
            mSplit.setVisibility(View.VISIBLE);
            super.showScheduleMsg(camera);
        }
    }
}

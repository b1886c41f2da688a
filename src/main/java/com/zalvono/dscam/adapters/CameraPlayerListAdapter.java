/*
 * Player-list variant of the camera list. setListData replaces the whole list model with one
 * header row, titled with the camera-list string, followed by the given cameras. bindCamItem
 * applies the player-list select drawables and the owner server name before the base binding runs.
 * initialListModel does nothing, so the model exists only once setListData has run.
 */
package com.zalvono.dscam.adapters;

import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.zalvono.dscam.R;
import com.zalvono.dscam.models.CameraListModel;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.SwipeListView;
import com.zalvono.svslib.core.model.Swipeable;

import java.util.ArrayList;

public class CameraPlayerListAdapter extends CameraListAdapter {

    public CameraPlayerListAdapter(RecyclerViewSwipeManager recyclerViewSwipeManager, SwipeListView listView,
                                   CallbackListener callbackListener) {
        super(recyclerViewSwipeManager, listView, callbackListener);
    }

    @Override
    protected void bindCamItem(CameraListViewHolder holder, CamModel cameraModel) {
        View selectBar = holder.itemView.findViewById(R.id.player_list_selected_color_bar);
        View snapshotBorder = holder.itemView.findViewById(R.id.player_list_snapshot_padding);
        selectBar.setBackgroundResource(R.drawable.player_list_select_color_bar);
        snapshotBorder.setBackgroundResource(R.drawable.player_list_select_snapshot_border);
        holder.setOwnerDsName(SynoUtils.getRecServerName(cameraModel.getOwnerDsId()));

        super.bindCamItem(holder, cameraModel);
    }

    public void setListData(ArrayList<? extends Swipeable> cameraList) {
        final CamModel headerModel = new CamModel();
        mListModel = new CameraListModel();
        headerModel.setHeaderName(SynoUtils.getString(R.string.camera_list));
        mListModel.add(headerModel);
        if (cameraList != null) {
            // Each element must be a CamModel or the cast throws; a null list gives a model
            // holding only the header.
            for (Swipeable camera : cameraList) mListModel.add((CamModel) camera);
        }
        // Counts the single header row that sits ahead of the cameras.
        mHeaderCount = 1;
        notifyDataSetChanged();
    }

    @Override
    public void initialListModel() {
        //do nothing
    }

}

/*
 * Player-list variant of the recording list. bindRecItem applies the player-list select drawables
 * and a recording date taken from getRecTime before the base binding, then hides the row's
 * selected marker. setListData replaces the whole model with one header row, titled with the
 * recording-list string, followed by the recordings. initialListModel does nothing, so the model
 * exists only once setListData has run.
 */
package com.zalvono.dscam.adapters;

import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.zalvono.dscam.R;
import com.zalvono.dscam.models.SwipeModel;
import com.zalvono.dscam.recording.RecListAdapter;
import com.zalvono.dscam.recording.RecListModel;
import com.zalvono.dscam.recording.RecModel;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.SwipeListView;

import java.util.ArrayList;

public class RecPlayerListAdapter extends RecListAdapter {

    public RecPlayerListAdapter(RecyclerViewSwipeManager recyclerViewSwipeManager, SwipeListView listView,
                                CallbackListener callbackListener) {
        super(recyclerViewSwipeManager, listView, callbackListener);
    }

    @Override
    protected void bindRecItem(final RecViewHolder holder, RecModel recModel) {
        View selectBar = holder.itemView.findViewById(R.id.player_list_selected_color_bar);
        View snapshotBorder = holder.itemView.findViewById(R.id.player_list_snapshot_padding);
        selectBar.setBackgroundResource(R.drawable.player_list_select_color_bar);
        snapshotBorder.setBackgroundResource(R.drawable.player_list_select_snapshot_border);
        holder.setRecDate(SynoUtils.getDateText(SynoUtils.fetchDate(recModel.getRecTime())));
        super.bindRecItem(holder, recModel);
        // Called last, after the base binding, so the marker stays hidden whatever that binding
        // set.
        holder.hideSelected();
    }

    public void setListData(ArrayList<SwipeModel> recList) {
        final RecModel headerModel = new RecModel(true);
        mListModel = new RecListModel();
        headerModel.setHeaderName(SynoUtils.getString(R.string.recording_list));
        mListModel.add(headerModel);
        // A null list gives a model holding only the header.
        if (recList != null) {
            mListModel.addAll(recList);
        }
        mHeaderCount = 1;
        notifyDataSetChanged();
    }

    @Override
    public void initialListModel() {
        // do nothing
    }
}

/*
 * Shows notifications in the floating player's list. Tapping a row marks it read on the row and in
 * NotificationDataManager, then plays it in the FloatingPlayerFragment's player. While started, a
 * cached data listener reacts to manager changes by notifying the adapter and redrawing the list.
 */
package com.zalvono.dscam.fragments;

import com.zalvono.dscam.adapters.NotificationListAdapter;
import com.zalvono.dscam.adapters.NotificationPlayerListAdapter;
import com.zalvono.dscam.adapters.SwipeListAdapter;
import com.zalvono.dscam.models.NotificationDataManager;
import com.zalvono.dscam.models.NotificationModel;
import com.zalvono.dscam.models.SwipeModel;
import com.zalvono.dscam.sns.SNSResponse;
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager;

import java.util.ArrayList;

public class NotificationPlayerListFragment extends FloatingPlayerListFragment {

    /**
     * Created once by getNotificationDataListener, so onStart and onStop add and remove the same
     * instance.
     */
    private NotificationDataManager.NotificationDataInterface notificationDataListener;

    @Override
    protected SwipeListAdapter getAdapter(SynoRecyclerViewSwipeManager swipeManager) {
        return new NotificationPlayerListAdapter(swipeManager, mDataListView, createNotificationCallbackListener());
    }

    @Override
    public void setListData(ArrayList<SwipeModel> list) {
        mDataList = list;

        if (mAdapter != null) {
            ((NotificationPlayerListAdapter) mAdapter).setListData(list);
            // Re-applies mSelectModel after every data swap, so the adapter's selected position is
            // set again for the new list.
            mAdapter.setListViewSelectedPos(mSelectModel);
        }
    }

    @Override
    protected void addDataListener() {
        NotificationDataManager.Companion.getInstance().addDataListener(getNotificationDataListener());
    }

    @Override
    protected void removeDataListener() {
        NotificationDataManager.Companion.getInstance().removeDataListener(getNotificationDataListener());
    }

    private SwipeListAdapter.CallbackListener createNotificationCallbackListener() {
        return (holder, position) -> {
            // Taps on header rows do nothing.
            if (holder.isHeader()) {
                return;
            }

            ((NotificationListAdapter.NotificationViewHolder) holder).setRead(true);
            final NotificationModel notificationModel = (NotificationModel) holder.getSwipeable();
            // Read state is set on the holder and in the manager before playback starts.
            NotificationDataManager.Companion.getInstance().setNotificationItemRead(notificationModel, true);
            FloatingPlayerFragment.getInstance(getFragmentManager()).getPlayer().playNotificationModel(notificationModel);
        };
    }

    private NotificationDataManager.NotificationDataInterface getNotificationDataListener() {
        if (notificationDataListener == null) {
            notificationDataListener = new NotificationDataManager.NotificationDataInterface() {

                @Override
                public void onDataNumChanged() {
                    ((NotificationPlayerListAdapter) mAdapter).validateData();
                    // A change in count has the adapter validate its data first, while
                    // onDataStateChanged only notifies and redraws.
                    mAdapter.notifyDataSetChanged();
                    updateUI();
                }

                @Override
                public void onDataStateChanged() {
                    mAdapter.notifyDataSetChanged();
                    updateUI();
                }

                @Override
                public void onRefreshComplete(boolean success, String message) {
                    // These two overrides only pass through to the interface's default methods and
                    // add no behaviour of their own.
                    NotificationDataManager.NotificationDataInterface.super.onRefreshComplete(success, message);
                }

                @Override
                public void onUnViewNumChanged(int unViewNum) {
                    NotificationDataManager.NotificationDataInterface.super.onUnViewNumChanged(unViewNum);
                }
            };
        }

        return notificationDataListener;
    }
}

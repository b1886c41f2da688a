/*
 * Player-list variant of the notification list. It builds a plain title header, does no work on
 * window attach or detach, and its item rows also show the event date with its time.
 * initialListModel creates or empties the list model, and setListData refills it with one header
 * row ahead of the notifications. validateData later prunes rows whose notifications no longer
 * exist in NotificationDataManager. setListData uses mListModel without a null check, so
 * initialListModel must have created it first.
 */
package com.zalvono.dscam.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.zalvono.dscam.R;
import com.zalvono.dscam.models.NotificationDataManager;
import com.zalvono.dscam.models.NotificationListModel;
import com.zalvono.dscam.models.NotificationModel;
import com.zalvono.dscam.models.SwipeModel;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.SwipeListView;

import java.util.ArrayList;
import java.util.Iterator;
import com.zalvono.svslib.core.model.Swipeable;

public class NotificationPlayerListAdapter extends NotificationListAdapter {

    public NotificationPlayerListAdapter(RecyclerViewSwipeManager recyclerViewSwipeManager, SwipeListView listView,
                                         CallbackListener callbackListener) {
        super(recyclerViewSwipeManager, listView, callbackListener);
    }

    @Override
    public SwipeableViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        FrameLayout headerView = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_list_header, parent, false);
        return new SwipeHeaderViewHolder(this, headerView);
    }

    @Override
    public SwipeableViewHolder createHeaderWithView(View view) {
        return new SwipeHeaderViewHolder(this, view);
    }

    @Override
    protected void bindHeader(SwipeableViewHolder holder, Swipeable model) {
        TextView headerTitle = holder.itemView.findViewById(R.id.swipeable_title);
        holder.setSwipeModel(model);
        headerTitle.setText(model.getHeaderName());
    }

    @Override
    protected int getHeaderResId() {
        return R.layout.swipe_list_header;
    }

    @Override
    public void onViewAttachedToWindow(SwipeListAdapter.SwipeableViewHolder holder) {
        // Do nothing
    }

    @Override
    public void onViewDetachedFromWindow(SwipeListAdapter.SwipeableViewHolder holder) {
        // Do nothing
    }

    @Override
    protected void bindNotificationItem(NotificationViewHolder holder, NotificationModel notificationModel) {
        super.bindNotificationItem(holder, notificationModel);
        holder.itemView.findViewById(R.id.player_list_selected_color_bar).setBackgroundResource(R.drawable.player_list_select_color_bar);
        holder.setEventTime(SynoUtils.getDateTextWithTime(notificationModel.getEventTime()));
    }

    @Override
    public void initialListModel() {
        if (mListModel == null) {
            mListModel = new NotificationListModel();
        } else {
            mListModel.clear();
        }
    }

    public void setListData(ArrayList<SwipeModel> notificationList) {
        final NotificationModel headerModel = new NotificationModel(true);
        // Clearing first keeps repeated calls from stacking old rows or extra headers.
        mListModel.clear();
        headerModel.setHeaderName(SynoUtils.getString(R.string.notification_list));
        mListModel.add(headerModel);
        mListModel.addAll(notificationList);
        mHeaderCount = 1;
        notifyDataSetChanged();
    }

    public void validateData() {
        // Rows are removed through the iterator so they can be dropped during the walk. Nothing
        // notifies the adapter here, so the view updates only on a later refresh.
        for (Iterator it = mListModel.iterator(); it.hasNext();) {
            NotificationModel eachItem = (NotificationModel) it.next();
            if (!NotificationDataManager.Companion.getInstance().checkItemExist(eachItem.getId())) {
                //if not exist in data, remove it except it is header.
                if (!eachItem.isHeader()) {
                    it.remove();
                }
            }
        }
    }

}

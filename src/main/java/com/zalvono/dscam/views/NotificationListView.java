/*
 * A BaseListView that shows notifications in a swipeable RecyclerView with sticky headers, fed by
 * the NotificationDataManager singleton. refresh marks loading and asks the manager to reload; the
 * manager reports back through a listener registered by enableNotificationCallback, and each
 * report calls reloadList to rebuild the adapter's model. A static pending event id lets an event
 * requested before its notification is loaded be played once a reload finds it. Tapping or
 * triggering an item plays it in the floating player and marks it read. After a reload with
 * nothing pending, the floating player's own list is synced with the current data.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.NotificationListAdapter;
import com.zalvono.dscam.adapters.SwipeListAdapter;
import com.zalvono.dscam.models.AbsNotificationListModel;
import com.zalvono.dscam.models.AutoLoginManager;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.models.NotificationDataManager;
import com.zalvono.dscam.models.NotificationFilterModel;
import com.zalvono.dscam.models.NotificationModel;
import com.zalvono.dscam.reclist.PlayerNotificationListFragment;
import com.zalvono.dscam.ui.BaseListView;
import com.zalvono.dscam.ui.StickyHeaderDecorator;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager;

import java.util.ArrayList;

public class NotificationListView extends BaseListView {
    private final static String TAG = "NotificationListView";

    /**
     * Created in code rather than inflated, and handed to BaseListView through getListView.
     */
    private SwipeListView mDataListView;
    /**
     * Created lazily and reused so that addDataListener and removeDataListener receive the same
     * instance.
     */
    private NotificationDataManager.NotificationDataInterface mCallbackListener = null;
    /**
     * Set by refresh and cleared only in onDataNumChanged; onDataStateChanged leaves it as it is.
     */
    private boolean mIsDataLoading = false;

    /**
     * Static, so it is shared by every instance and outlives any single view; 0 means no event is
     * pending.
     */
    private static long penddingTrigEventId = 0;

    /**
     * Matched exactly against the manager's error message to pick the dialog branch.
     */
    private static final String DEFAULT_NO_REGISTER_DEVICE = "Invalid Device/UUID token.";

    public NotificationListView(Context context) {
        super(context);
        onConstruct();
    }

    public NotificationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onConstruct();
    }

    public NotificationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onConstruct();
    }

    public static void setTriggerEventId(long eventId) {
        LogUtility.v("auto_play_notification", "Set pendding trigger event, id = " + eventId);
        penddingTrigEventId = eventId;
    }

    // Custom methods
    private void onConstruct() {
        initialListView();
    }

    private void initialListView() {
        mDataListView = new SwipeListView(getContext());

        final SynoRecyclerViewSwipeManager recyclerViewSwipeManager = new SynoRecyclerViewSwipeManager();
        // The adapter receives the swipe manager, and the RecyclerView gets the manager's wrapped
        // adapter rather than mAdapter itself.
        mAdapter = new NotificationListAdapter(recyclerViewSwipeManager, mDataListView, createCallbackListener());
        recyclerViewSwipeManager.setOnItemSwipeEventListener(getSwipeListener());
        // Any full data change re-runs the page state and search bar update.
        mAdapter.registerAdapterDataObserver(getDataObserver());
        mDataListView.setAdapter(recyclerViewSwipeManager.createWrappedAdapter(mAdapter));

        mDataListView.addItemDecoration(new StickyHeaderDecorator(mDataListView,
                mAdapter.getHeaderInterface()));

        //set animator
        SwipeDismissItemAnimator animator = new SwipeDismissItemAnimator();
        mDataListView.setItemAnimator(animator);

        recyclerViewSwipeManager.attachRecyclerView(mDataListView);
    }

    @Override
    protected int getEmptyStyleImgId() {
        return R.drawable.icon_notification_empty;
    }

    @Override
    protected CharSequence getEmptyStyleText() {
        return SVSStringUtilsKt.str(R.string.str_no_any_notification, getContext());
    }

    @Override
    protected void onRefresh() {
        refresh();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Clearing the search resets the shared filter through a start, reset, commit sequence,
        // then rebuilds the list from the unfiltered model.
        mBtnSearchResultCancel.setOnClickListener((v) -> {
            NotificationFilterModel notificationFilterModel = NotificationFilterModel.getInstance();
            notificationFilterModel.startConfigure();
            notificationFilterModel.resetConfigure();
            notificationFilterModel.commitConfigure();

            resetSelectedPosition();
            reloadList();

            showListViewAndUpdateSearchBar();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A pending event triggers a refresh on attach, so the reload that follows can find and
        // play it.
        if (penddingTrigEventId != 0) {
            LogUtility.v("auto_play_notification", "Refresh list view for pendding trigger event, id = " + penddingTrigEventId);
            refresh();
        }
    }

    @Override
    protected View getListView() {
        return mDataListView;
    }

    public AbsNotificationListModel getListModel() {
        return ((NotificationListAdapter) mAdapter).getListModel();
    }

    @Override
    public boolean isEmpty() {
        // An absent adapter counts as empty.
        return getListItemCount() == 0;
    }

    @Override
    public void updatePageView(PAGE_STATE state) {
        super.updatePageView(state);

        // Rebuilding the options menu lets it follow the new page state.
        if (this.getFragment() != null && this.getFragment().getActivity() != null) {
            this.getFragment().getActivity().invalidateOptionsMenu();
        }
    }

    public boolean isDataLoading() {
        return mIsDataLoading;
    }

    public void refresh() {
        mIsDataLoading = true;
        updatePageView(PAGE_STATE.BUSY);
        NotificationDataManager.Companion.getInstance().refreshList();
    }

    public boolean triggerItemById(long eventId) {
        boolean result = false;
        // Returns false when the adapter has no model with this id; nothing is played in that
        // case.
        NotificationModel notiModel = ((NotificationListAdapter) mAdapter).getNotiModelById(eventId);
        if (notiModel != null) {
            playNotificationEvent(notiModel, true);
            result = true;
        }
        return result;
    }

    public void reloadList() {
        ((NotificationListAdapter) mAdapter).loadListModel();
        updatePageView(PAGE_STATE.NORMAL);
        // A successful trigger clears the pending id; a failed one keeps it, so the next reload
        // retries. The floating player list is synced only when nothing is pending.
        if (penddingTrigEventId != 0) {
            LogUtility.v("auto_play_notification", "Try trigger event, id = " + penddingTrigEventId);
            boolean result = triggerItemById(penddingTrigEventId);
            LogUtility.v("auto_play_notification", "Trigger event successfully: " + result);
            if (result) {
                penddingTrigEventId = 0;
            } else {
                LogUtility.v("auto_play_notification", "Pending event again");
            }
        } else {
            updatePlayerList();
        }
    }

    public void closeAllSwipe() {
        mAdapter.closeAllSwipe();
    }

    public void enableNotificationCallback() {
        NotificationDataManager.Companion.getInstance().addDataListener(getNotiDataCallback());
    }

    public void disableNotificationCallback() {
        NotificationDataManager.Companion.getInstance().removeDataListener(getNotiDataCallback());
    }

    private void updatePlayerList() {
        // Proceeds only when a floating player exists and is showing a
        // PlayerNotificationListFragment.
        NewFloatingPlayer fp = FloatingPlayerManager.getFloatingPlayer() != null &&
                FloatingPlayerManager.getFloatingPlayer().getListFragment() instanceof PlayerNotificationListFragment ? FloatingPlayerManager.getFloatingPlayer() : null;
        if (fp == null) {
            return;
        }

        PlayerNotificationListFragment pnlf = (PlayerNotificationListFragment) fp.getListFragment();
        int curPlayedPos = pnlf.getSelectedPos();

        NotificationModel curPlayedNotiModel = fp.getNotificationModel();
        NotificationModel newPlayedNotiModel;

        ArrayList<NotificationModel> newNotiList = genUpdatedPlayerList(pnlf.adapter.getDataList());
        pnlf.setListData(newNotiList);
        // If none of the player's items survive, the floating player is closed.
        if (newNotiList.isEmpty()) {
            FloatingPlayerManager.INSTANCE.close();
            return;
        }

        // If the item now playing is still present, playback is left alone.
        for (NotificationModel newModel : newNotiList) {
            if (newModel.getItemId() == curPlayedNotiModel.getItemId()) {
                return;
            }
        }

        // Picks the replacement by the old selected position. Position 0 or less gives the first
        // item; position 5 with 3 items left gives the last (index 2); position 3 with 5 items
        // gives index 2, the item before it.
        if (curPlayedPos <= 0) {
            newPlayedNotiModel = newNotiList.get(0);
        } else if (newNotiList.size() < curPlayedPos) {
            newPlayedNotiModel = newNotiList.get(newNotiList.size() - 1);
        } else {
            newPlayedNotiModel = newNotiList.get(curPlayedPos - 1);
        }

        // The rebuilt list is passed on, so the player uses it instead of the adapter's data.
        playNotificationEvent(newPlayedNotiModel, false, newNotiList);
    }

    private ArrayList<NotificationModel> genUpdatedPlayerList(ArrayList<NotificationModel> oldPlayerList) {
        ArrayList<NotificationModel> newPlayerList = new ArrayList<>();
        // Keeps the manager's order and its fresh model objects, taking only ids present in the
        // old player list. An id that appears twice in the old list is added twice.
        for (NotificationModel newModel : NotificationDataManager.Companion.getInstance().getWholeList()) {
            for (NotificationModel oldModel : oldPlayerList) {
                if (newModel.getItemId() == oldModel.getItemId()) {
                    newPlayerList.add(newModel);
                }
            }
        }
        return newPlayerList;
    }

    private int getListItemCount() {
        return mAdapter != null ? mAdapter.getListItemCount() : 0;
    }

    private void showListViewAndUpdateSearchBar() {
        if (AutoLoginManager.INSTANCE.isDataReady()) {
            updatePageView(PAGE_STATE.NORMAL);
            updateSearchResultLayout();
        }
    }

    public void updateSearchResultLayout() {
        if (NotificationFilterModel.getInstance().isFiltering()) {
            setSearchResultLayoutVisibility(true);
            updateSearchResult(getListItemCount());
        } else {
            setSearchResultLayoutVisibility(false);
        }
    }

    private NotificationDataManager.NotificationDataInterface getNotiDataCallback() {
        if (null == mCallbackListener) {
            mCallbackListener = new NotificationDataManager.NotificationDataInterface() {
                @Override
                public void onRefreshComplete(boolean success, String errorMsg) {
                    // Only failures are handled. The exact device token message shows a dialog,
                    // and only where localized notifications are supported; any other error is
                    // logged.
                    if (!success) {

                        if (DEFAULT_NO_REGISTER_DEVICE.equals(errorMsg)) {
                            if (SVSPkgVersionUtils.INSTANCE.isSupportLocalizeNotification()) {
                                new AlertDialog.Builder(getContext())
                                        .setTitle(R.string.str_push_service)
                                        .setMessage(com.zalvono.string.R.string.error_invalid)
                                        .setPositiveButton(android.R.string.ok, null).show();
                            }
                        } else {
                            LogUtility.e(TAG, "message=" + errorMsg);
                        }
                    }
                }

                @Override
                public void onDataNumChanged() {
                    // Reload first, then clear the loading flag, so page state and search bar are
                    // updated from the new data.
                    reloadList();
                    mIsDataLoading = false;
                    showListViewAndUpdateSearchBar();
                }

                @Override
                public void onDataStateChanged() {
                    reloadList();
                    showListViewAndUpdateSearchBar();
                }
            };
        }

        return mCallbackListener;
    }

    //    Custom listener
    private RecyclerView.AdapterDataObserver getDataObserver() {
        return new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showListViewAndUpdateSearchBar();
            }
        };
    }

    private void playNotificationEvent(NotificationModel notiModel, boolean openPlayer) {
        playNotificationEvent(notiModel, openPlayer, null);
    }

    private void playNotificationEvent(NotificationModel notiModel, boolean openPlayer, ArrayList<NotificationModel> newPlayerList) {
        if (notiModel == null) {
            return;
        }

        // The list defaults to the adapter's data; the notification is marked read after playback
        // is requested.
        FloatingPlayerManager.INSTANCE.play(getContext(), notiModel,
                newPlayerList == null ? mAdapter.getDataList() : newPlayerList);

        NotificationDataManager.Companion.getInstance().setNotificationItemRead(notiModel, true);
    }

    //    Custom listener
    private SwipeListAdapter.CallbackListener createCallbackListener() {
        return (holder, position) -> {
            // Header rows carry no notification and are ignored.
            if (holder.isHeader()) {
                return;
            }

            NotificationListAdapter.NotificationViewHolder unreadNotiViewHolder = ((NotificationListAdapter.NotificationViewHolder) holder);
            NotificationModel data = (NotificationModel) holder.getSwipeable();
            // The holder is marked read at once for the row's display; playNotificationEvent then
            // marks the model read in the data manager.
            unreadNotiViewHolder.setRead(true);
            playNotificationEvent(data, true);
        };
    }
}

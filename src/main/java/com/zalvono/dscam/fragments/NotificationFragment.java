/*
 * Shows the notification list and its menu. onResume resets the unviewed count, stops unviewed
 * tracking and enables list callbacks. When AutoLoginManager has data ready, it registers the
 * message receiver and refreshes the list; otherwise it shows a busy state and waits on a fetch
 * listener that re-runs onResume. onPause undoes those registrations and turns unviewed tracking
 * back on when attached to the main activity. The menu opens a popup offering settings or
 * delete-all, or starts the filter activity, whose result under request code 1001 reloads the
 * list.
 */
package com.zalvono.dscam.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.NotificationFilterActivity;
import com.zalvono.dscam.activities.NotificationSettingsActivity;
import com.zalvono.dscam.models.AutoLoginManager;
import com.zalvono.dscam.models.NotificationDataManager;
import com.zalvono.dscam.models.NotificationFilterModel;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.ui.BaseListView;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.NotificationListView;
import com.zalvono.dscam.widgets.NotificationMoreWindow;
import com.zalvono.svslib.core.util.LogUtility;

public class NotificationFragment extends BaseFragment {

    public static final String AUTO_PLAY_NOTI_TAG = "auto_play_notification";
    private static final String TAG = NotificationFragment.class.getSimpleName();
    private MenuItem mMenuItemMore = null;
    private MenuItem mMenuItemSearch = null;
    private NotificationMoreWindow.MenuClickListener mMenuListener;
    private AutoLoginManager.FetchDataListener mDataListener;
    private final boolean isDataLoaded = false;
    /**
     * Popup currently shown from the "more" item. Each listener callback dismisses it, detaches
     * itself and clears this reference before acting.
     */
    private NotificationMoreWindow mNotificationMoreWindow;

    public NotificationFragment() {
        // Passes the title string and navigation item id to BaseFragment.
        super(R.string.str_notification, R.id.nav_notification);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retains this instance across activity recreation, so cached fields such as mDataListener
        // and mMenuListener survive.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated NotificationListView is the whole fragment view and is stored in the
        // inherited mListView, which later code casts back.
        mListView = (NotificationListView) inflater.inflate(R.layout.fragment_notification_list, container, false);
        mListView.setFragment(this);
        return mListView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Kept so that onPrepareOptionsMenu can disable them while data loads.
        mMenuItemSearch = menu.findItem(R.id.menu_item_noti_search);
        mMenuItemMore = menu.findItem(R.id.menu_item_noti_more);
    }

    @Override
    protected int GetOptionsMenuLayoutId() {
        return R.menu.menu_notification_list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_item_noti_more) {
            ((NotificationListView) mListView).closeAllSwipe();
            mNotificationMoreWindow = new NotificationMoreWindow(this);
            mNotificationMoreWindow.setClickListener(getMenuItemListener());
            // Delete-all is offered only when the list has entries.
            mNotificationMoreWindow.setDeleteAllEnabled(!mListView.isEmpty());
            mNotificationMoreWindow.showPopupWindow();
            return true;
        } else if(id == R.id.menu_item_noti_search) {
            openFilterActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private NotificationMoreWindow.MenuClickListener getMenuItemListener() {
        // Created once and reused by every popup. Its callbacks assume mNotificationMoreWindow
        // still refers to the popup that invoked them.
        if (mMenuListener == null) {
            mMenuListener = new NotificationMoreWindow.MenuClickListener() {
                @Override
                public void gotoNotiSetting() {
                    mNotificationMoreWindow.dismiss();
                    mNotificationMoreWindow.setClickListener(null);
                    mNotificationMoreWindow = null;
                    SynoUtils.startActivityWithFlag(getTagName(), NotificationFragment.this,
                            new Intent(getActivity(), NotificationSettingsActivity.class));
                }

                @Override
                public void onDeleteAll() {
                    mNotificationMoreWindow.dismiss();
                    mNotificationMoreWindow.setClickListener(null);
                    mNotificationMoreWindow = null;
                    confirmDelete();
                }
            };
        }

        return mMenuListener;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The items are only disabled here. When the list is not loading, they keep their previous
        // enabled state.
        if (((NotificationListView) mListView).isDataLoading()) {
            SynoUtils.setMenuItemEnabled(mMenuItemMore, false);
            SynoUtils.setMenuItemEnabled(mMenuItemSearch, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The user is now looking at the list, so the unviewed count is cleared and unviewed
        // updating is switched off until onPause.
        NotificationDataManager.Companion.getInstance().clearUnViewNum();
        NotificationDataManager.Companion.getInstance().setUnViewUpdateActive(false);

        ((NotificationListView) mListView).enableNotificationCallback();
        if (AutoLoginManager.INSTANCE.isDataReady()) {
            SNSManager.cancelNotification(this.getActivity());
            // register notification received updater
            NotificationDataManager.Companion.getInstance().registerReceiveMessageListener();

            NotificationDataManager.Companion.getInstance().refreshList();
        } else {
            // Shows busy and waits. The fetch listener calls onResume again, which then takes the
            // data-ready branch.
            mListView.updatePageView(BaseListView.PAGE_STATE.BUSY);
            AutoLoginManager.INSTANCE.addFetchDataListener(getDataListener());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same cached listener instance that onResume added, so the removal matches it.
        AutoLoginManager.INSTANCE.removeFetchDataListener(getDataListener());
        // unregister notification received updater
        NotificationDataManager.Companion.getInstance().unregisterReceiveMessageListener();

        // Unviewed tracking resumes only when this fragment's context is the main activity.
        if (getContext() == SynoUtils.getMainActivity()) {
            NotificationDataManager.Companion.getInstance().setUnViewUpdateActive(true);
        }
        ((NotificationListView) mListView).disableNotificationCallback();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 1001 is the request code used by openFilterActivity.
            case 1001:
                reloadList();
                break;
        }
    }

    public void reloadList() {
        ((NotificationListView) mListView).reloadList();
    }

    private AutoLoginManager.FetchDataListener getDataListener() {
        if (mDataListener == null) {
            // Cached so that the add in onResume and the remove in onPause refer to one object.
            mDataListener = () -> onResume();
        }

        return mDataListener;
    }

    public void triggerEventById(long id) {
        LogUtility.v("auto_play_notification", "Set trigger event");
        // The id is stored on NotificationListView. The list refreshes now only if it is attached
        // to a window; otherwise only the id is kept.
        NotificationListView.setTriggerEventId(id);
        if (mListView != null && ViewCompat.isAttachedToWindow(mListView)) {
            LogUtility.v("auto_play_notification", "Refresh list view");
            ((NotificationListView) mListView).refresh();
        }
    }

    private void confirmDelete() {

        DialogInterface.OnClickListener listener = (DialogInterface dialog, int buttonId) -> {
            switch (buttonId) {
                case DialogInterface.BUTTON_POSITIVE:
                    // While a filter is active, only the items in the current list model are
                    // deleted; otherwise every notification is deleted. The negative button and
                    // any other button do nothing.
                    if (NotificationFilterModel.getInstance().isFiltering()) {
                        NotificationDataManager.Companion.getInstance().delNotificationItemList(((NotificationListView) mListView).getListModel());
                    } else {
                        NotificationDataManager.Companion.getInstance().deleteAllNotifications();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    //do nothing
                    break;
                default:
                    break;
            }
        };
        // One listener handles both buttons and dispatches on the button id.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.confirm_delete_all)
                .setPositiveButton(R.string.str_yes, listener)
                .setNegativeButton(R.string.str_no, listener)
                .show();
    }

    @Override
    protected void openFilterActivity() {
        Intent intent = new Intent(getActivity(), NotificationFilterActivity.class);
        // Started with request code 1001, so onActivityResult reloads the list when the filter
        // screen returns.
        SynoUtils.startActivityForResultWithFlag(getTagName(), NotificationFragment.this, intent, 1001);
    }
}

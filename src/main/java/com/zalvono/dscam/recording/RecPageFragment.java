/*
 * Shows the recording list and its selection mode, routing menu actions to the shared
 * RecPageController. On resume it waits for AutoLoginManager data, showing a busy page and running
 * onResume again when the data arrives. It then registers with the controller and refreshes the
 * list when the list is empty or a filter was just applied. Filter changes arrive through
 * onActivityResult from RecPageFilterActivity. Bottom menu items are enabled from the selected
 * recordings' lock and recording states and the login's permissions.
 */
package com.zalvono.dscam.recording;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zalvono.dscam.R;
import com.zalvono.dscam.fragments.BaseFragment;
import com.zalvono.dscam.models.AutoLoginManager;
import com.zalvono.dscam.ui.BaseListView;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.define.RecDefine;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.model.RecModel;
import com.zalvono.svslib.core.model.Swipeable;

import java.util.Set;

public class RecPageFragment extends BaseFragment implements RecPageController.RecDataListener {
    private static final String TAG = "RecPageFragment";

    /**
     * Menu
     */
    private MenuItem mMenuItemDelete;
    private MenuItem mMenuItemLock;
    private MenuItem mMenuItemUnlock;
    private MenuItem mMenuItemDownload;

    private final RecPageController mController = RecPageController.getInstance();

    /**
     * Set by onActivityResult and consumed by the next onResume, which runs after the result is
     * delivered, to force a list refresh.
     */
    private boolean blApplyFilter = false;
    private AutoLoginManager.FetchDataListener mDataListener;

    public RecPageFragment() {
        super(R.string.str_recording_list, R.id.nav_recording_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mListView is the base class's list field; setFragment lets the list view call back into
        // this fragment.
        mListView = (RecPageListView) inflater.inflate(
                R.layout.fragment_rec_list, container, false);
        ((RecPageListView) mListView).setFragment(this);
        return mListView;
    }

    @Override
    protected void initSelectionMode() {
        super.initSelectionMode();

        // The bottom menu items are looked up here, so the item fields stay null until selection
        // mode is initialized; the update methods below rely on them.
        getActivity().getMenuInflater().inflate(R.menu.menu_rec_action, mSelectionModeBottomMenu.getMenu());
        mMenuItemDelete = mSelectionModeBottomMenu.getMenu().findItem(R.id.menu_item_delete);
        mMenuItemLock = mSelectionModeBottomMenu.getMenu().findItem(R.id.menu_item_lock);
        mMenuItemUnlock = mSelectionModeBottomMenu.getMenu().findItem(R.id.menu_item_unlock);
        mMenuItemDownload = mSelectionModeBottomMenu.getMenu().findItem(R.id.menu_item_download);

        mSelectionModeBottomMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_item_delete) {
                mController.doMultiDelete();
            } else if (itemId == R.id.menu_item_lock) {
                mController.doMultiLockUnlock(true);
            } else if (itemId == R.id.menu_item_unlock) {
                mController.doMultiLockUnlock(false);
            } else if (itemId == R.id.menu_item_download) {
                mController.doMultiDownload(getContext());
            }
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fetch listener calls onResume again once the data is ready, and that call then takes
        // the second branch.
        if (!AutoLoginManager.INSTANCE.isDataReady()) {
            mListView.updatePageView(BaseListView.PAGE_STATE.BUSY);
            AutoLoginManager.INSTANCE.addFetchDataListener(getDataListener());
        } else {
            mController.addRecDataListener(this);
            //Only refresh the list when it is empty or a filter was applied
            if(RecPageDataManager.getInstance().getRecList().isEmpty() || blApplyFilter){
                ((RecPageListView) mListView).refreshRecording();
                blApplyFilter = false;
            } else {
                // When the list is kept, the search result bar is still refreshed if a recording
                // filter is active.
                if(mController.isRecListFiltered()){
                    mController.updateSearchResultBar();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both listeners are removed so that no callbacks reach the fragment while it is paused.
        mController.removeRecDataListener(this);
        AutoLoginManager.INSTANCE.removeFetchDataListener(getDataListener());
    }

    @Override
    public void onCreateOptionsMenu(Menu mainMenu, MenuInflater inflater) {
        super.onCreateOptionsMenu(mainMenu, inflater);
        // Select is enabled only when the list has items.
        updateSelectionBtnStauts(!mListView.isEmpty());
    }

    protected int GetOptionsMenuLayoutId() {
        return R.menu.menu_rec_list;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.menu_item_rec_select) {
            enterSelectionMode();

        } else if (itemId == R.id.menu_item_rec_search) {
            openFilterActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void openFilterActivity() {
        super.openFilterActivity();
        Intent intent = new Intent(getActivity(), RecPageFilterActivity.class);
        // Request code 1001 is checked again in onActivityResult.
        SynoUtils.startActivityForResultWithFlag(getTagName(), this, intent, 1001);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Check if need to refresh the list after filter activity.
        super.onActivityResult(requestCode, resultCode, data);
        // A refresh is flagged for result code 2001, or for 2002 only while the recording list is
        // filtered.
        if(1001 == requestCode &&
                (2002 == resultCode && mController.isRecListFiltered()
                || 2001 == resultCode)) {
            blApplyFilter = true;
        }
    }

    @Override
    public void enterSelectionMode() {
        super.enterSelectionMode();
        // Nothing is selected yet on entry, so every action starts disabled.
        setAllMenuItemDisabled();
    }

    /**
     * Caches one listener object so onPause removes the same instance that onResume added; a fresh
     * method reference on each call would not match.
     */
    private AutoLoginManager.FetchDataListener getDataListener() {
        if (mDataListener == null) {
            mDataListener = this::onResume;
        }
        return mDataListener;
    }

    //=== helper method ===
    public void setSearchBtnEnabled(boolean blEnabled) {
        MenuItem searchBtn = mMainMenu.findItem(R.id.menu_item_rec_search);
        SynoUtils.setMenuItemEnabled(searchBtn, blEnabled);
    }

    public void updateSelectionBtnStauts(boolean blEnabled) {
        LoginModel loginModel = LoginModel.INSTANCE;
        // Selection is offered only when the list is not empty and the user may delete, lock or
        // download recordings.
        boolean blPermission = loginModel.getAllowDeleteRec() || loginModel.getAllowLockRec() || loginModel.getAllowDownloadRec();
        MenuItem selectBtn = mMainMenu.findItem(R.id.menu_item_rec_select);
        SynoUtils.setMenuItemEnabled(selectBtn, blEnabled && blPermission);
    }

    /**
     * Each item is cast, so every item must be a RecModel. Locked items are counted, and only
     * unlocked items are checked for RECORDING status. Delete needs an unlocked item; lock needs
     * an unlocked item and no unlocked recording in progress; unlock needs a locked item and that
     * same condition; download needs any item. Each also needs its permission. Example: locked A,
     * unlocked B recording and unlocked C give a count of 1, so delete and download can be enabled
     * while lock and unlock stay disabled.
     */
    public void updateBottomMenuItemStatus(Set<Swipeable> rec_items) {
        boolean blEnabled = false;
        int selectedCount = rec_items.size();
        boolean hasSelectedItem = 1 <= selectedCount;

        LoginModel loginModel = LoginModel.INSTANCE;

        if (rec_items.isEmpty()) {
            setAllMenuItemDisabled();
            return;
        }

        boolean hasUnlockEvent = false;
        boolean hasRecording = false;
        int index = 0;
        for(Swipeable item: rec_items) {
            RecModel rec_item = (RecModel) item;
            if (rec_item.isLocked()) {
                index++;
            } else {
                if (RecDefine.RecStatus.RECORDING.ordinal() == rec_item.getStatus()) {
                    hasRecording = true;
                }
            }
        }

        final boolean hasLockEvent = 1 <= index;
        // False only when every selected item is locked.
        hasUnlockEvent = index != rec_items.size();

        MenuItem deleteItem = mMenuItemDelete;
        blEnabled = hasUnlockEvent && loginModel.getAllowDeleteRec();
        SynoUtils.setMenuItemEnabled(deleteItem, blEnabled);

        MenuItem lockItem = mMenuItemLock;
        blEnabled = hasUnlockEvent && !hasRecording && loginModel.getAllowLockRec();
        SynoUtils.setMenuItemEnabled(lockItem, blEnabled);

        MenuItem unlockItem = mMenuItemUnlock;
        blEnabled = hasLockEvent && !hasRecording && loginModel.getAllowLockRec();
        SynoUtils.setMenuItemEnabled(unlockItem, blEnabled);

        MenuItem downloadItem = mMenuItemDownload;
        blEnabled = hasSelectedItem && loginModel.getAllowDownloadRec();
        SynoUtils.setMenuItemEnabled(downloadItem, blEnabled);
    }

    public void setAllMenuItemDisabled() {
        MenuItem deleteItem = mMenuItemDelete;
        SynoUtils.setMenuItemEnabled(deleteItem, false);

        MenuItem lockItem = mMenuItemLock;
        SynoUtils.setMenuItemEnabled(lockItem, false);

        MenuItem unlockItem = mMenuItemUnlock;
        SynoUtils.setMenuItemEnabled(unlockItem, false);

        MenuItem downloadItem = mMenuItemDownload;
        SynoUtils.setMenuItemEnabled(downloadItem, false);
    }

    @Override
    public void onReloadCompleted() {
        mController.updateRecList();
    }

    @Override
    public void onDataStateChanged() {
        // The adapter may not exist yet, and data changes that arrive before it is set are ignored
        // here.
        if (mController.getAdapter() != null) {
            mController.getAdapter().notifyDataSetChanged();
        }
    }
}

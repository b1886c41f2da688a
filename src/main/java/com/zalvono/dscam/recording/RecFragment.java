/*
 * Shows the recordings list and lets the user filter it or act on several recordings at once. The
 * shared RecController handles both the data and the actions. The fragment registers as the
 * controller's data listener from onResume to onPause, and the selection-mode bottom menu forwards
 * delete, lock, unlock and download to it. The search item opens RecFilterActivity for a result.
 * onActivityResult only sets blApplyFilter, and the next onResume does the refresh, so each
 * applied or reset filter triggers one refresh.
 */
package com.zalvono.dscam.recording;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zalvono.dscam.R;
import com.zalvono.dscam.fragments.BaseFragment;
import com.zalvono.dscam.models.LoginModel;
import com.zalvono.dscam.models.SwipeModel;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.model.Swipeable;

import java.util.Set;

public class RecFragment extends BaseFragment implements RecController.RecDataListener {
    private static final String TAG = "RecFragment";

    /**
     * Result codes that onActivityResult expects from the filter screen; none of them equals
     * Activity.RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_CODE_APPLY_FILTER  = 1;
    public static final int RESULT_CODE_CANCEL        = 2;
    public static final int RESULT_CODE_RESET         = 3;

    /**
     * Shared controller, fetched once when the fragment is constructed.
     */
    private RecController mController = RecController.getInstance();

    /**
     * Tags the filter activity request so onActivityResult can pick out its result.
     */
    private static final int ACTIVITY_REQUEST_CODE_NEED_REFRESH = 666;

    /**
     * Set by onActivityResult and consumed by the next onResume, which refreshes the list and
     * clears the flag.
     */
    private boolean blApplyFilter = false;

    private MenuItem mMenuItemDelete;
    private MenuItem mMenuItemLock;
    private MenuItem mMenuItemUnlock;
    private MenuItem mMenuItemDownload;

    public RecFragment() {
        super(R.string.str_recording_list, R.id.nav_recording_list);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is the RecListView itself, and setFragment gives the view a link back
        // to this fragment.
        mListView = (RecListView) inflater.inflate(R.layout.fragment_rec_list_older, container, false);
        ((RecListView) mListView).setFragment(this);
        return mListView;
    }

    @Override
    protected void initSelectionMode() {
        super.initSelectionMode();
        // The items are looked up after inflating so that updateBottomMenuItemStatus and
        // setAllMenuItemDisabled can toggle them later.
        getActivity().getMenuInflater().inflate(R.menu.menu_rec_action, mSelectionModeBottomMenu.getMenu());

        mMenuItemDelete = mSelectionModeBottomMenu.getMenu().findItem(R.id.menu_item_delete);
        mMenuItemLock = mSelectionModeBottomMenu.getMenu().findItem(R.id.menu_item_lock);
        mMenuItemUnlock = mSelectionModeBottomMenu.getMenu().findItem(R.id.menu_item_unlock);
        mMenuItemDownload = mSelectionModeBottomMenu.getMenu().findItem(R.id.menu_item_download);


        // Ids outside the four actions fall through with no effect, and the listener returns false
        // for every item.
        mSelectionModeBottomMenu.setOnMenuItemClickListener(menuItem -> {
            int id = menuItem.getItemId();
            switch (id) {
                case R.id.menu_item_delete:
                    mController.doMultiDelete();
                    break;
                case R.id.menu_item_lock:
                    mController.doMultiLockUnlock(true);
                    break;
                case R.id.menu_item_unlock:
                    mController.doMultiLockUnlock(false);
                    break;
                case R.id.menu_item_download:
                    mController.doMultiDownload();
                    break;
            }
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mController.addRecDataListener(this);
        // Refreshes when no recordings are cached yet or a filter was just applied or reset.
        // Android delivers onActivityResult before onResume, so the flag set there is already
        // visible here.
        if (RecDataManager.getInstance().getRecList().isEmpty() || blApplyFilter) {
            ((RecListView)mListView).onRefresh();
            blApplyFilter = false;
        } else {
            // Without a refresh, only the search result bar is updated, and only while a filter is
            // active.
            if (mController.isRecListFiltered()) {
                mController.updateSearchResultBar();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addRecDataListener in onResume, so no data callbacks reach a paused fragment.
        mController.removeRecDataListener(this);
    }

    @Override
    protected int GetOptionsMenuLayoutId() {
        return R.menu.menu_rec_list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_rec_search:
                openRecFilterActivity();
                break;
            case R.id.menu_item_rec_select:
                enterSelectionMode();
                break;
        }

        // Items handled above still go on to the base class.
        return super.onOptionsItemSelected(item);
    }

    private void openRecFilterActivity() {
        Intent intent = new Intent(getActivity(), RecFilterActivity.class);
        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_NEED_REFRESH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ACTIVITY_REQUEST_CODE_NEED_REFRESH == requestCode) {
            // Apply only counts when the controller reports the list as filtered; reset always
            // counts, and cancel or any other code leaves the flag unchanged.
            if (RESULT_CODE_APPLY_FILTER == resultCode && mController.isRecListFiltered()) {
                blApplyFilter = true;
            } else if(RESULT_CODE_RESET == resultCode) {
                blApplyFilter = true;
            }
        }
    }

    @Override
    public void enterSelectionMode() {
        super.enterSelectionMode();
        // Nothing is selected on entry, so every bulk action starts disabled.
        setAllMenuItemDisabled();
    }

    public void setSearchBtnEnabled(boolean enabled) {
        SynoUtils.setMenuItemEnabled(mMainMenu.findItem(R.id.menu_item_rec_search), enabled);
    }

    public void setSelectionModeBtnEnabled(boolean enabled) {
        SynoUtils.setMenuItemEnabled(mMainMenu.findItem(R.id.menu_item_rec_select), enabled);
    }

    /**
     * Casts every item in the set to RecModel. For example, three selected, one locked and none
     * recording enables delete, lock, unlock and download, each only if the login allows it. If
     * one of the unlocked ones is recording, lock and unlock go off.
     */
    public void updateBottomMenuItemStatus(Set<Swipeable> set) {
        int size = set.size();
        // True for any selection of one or more, so download is offered for several recordings
        // too.
        boolean isOneSelected = (1 <= size) ? true : false;
        LoginModel loginModel = LoginModel.getInstance();

        // An empty selection disables everything before the counting loop runs.
        if (true == set.isEmpty()) {
            setAllMenuItemDisabled();
            return;
        }

        int numOfLockedRec = 0;
        boolean isRecording = false;
        for (Swipeable model : set) {
            RecModel recModel = (RecModel) model;
            // Status is compared with RecStatus ordinals, and a locked recording is not also
            // checked for recording.
            if (RecModel.RecStatus.LOCKED.ordinal() == recModel.getStatus()) {
                numOfLockedRec++;
            } else if (RecModel.RecStatus.RECORDING.ordinal() == recModel.getStatus()) {
                isRecording = true;
            }
        }
        // True when at least one selected recording is not locked, recording ones included.
        boolean containsUnlockedRec = !(numOfLockedRec == set.size());
        boolean containsLockedRec = (1 <= numOfLockedRec) ? true : false;

        SynoUtils.setMenuItemEnabled(mMenuItemDelete, containsUnlockedRec && loginModel.getAllowDeleteRec());
        SynoUtils.setMenuItemEnabled(mMenuItemLock, containsUnlockedRec && !isRecording && loginModel.getAllowLockRec());
        SynoUtils.setMenuItemEnabled(mMenuItemUnlock, containsLockedRec && !isRecording && loginModel.getAllowLockRec());
        SynoUtils.setMenuItemEnabled(mMenuItemDownload, isOneSelected && loginModel.getAllowDownloadRec());
    }

    public void setAllMenuItemDisabled() {
        SynoUtils.setMenuItemEnabled(mMenuItemDelete, false);
        SynoUtils.setMenuItemEnabled(mMenuItemLock, false);
        SynoUtils.setMenuItemEnabled(mMenuItemUnlock, false);
        SynoUtils.setMenuItemEnabled(mMenuItemDownload, false);
    }

    @Override
    public void onReloadCompleted() {
        mController.updateRecList();
    }

    @Override
    public void onDataStateChanged() {
        // The adapter may not exist yet, so the change notice is skipped until it does.
        if (mController.getAdapter() != null) {
            mController.getAdapter().notifyDataSetChanged();
        }
    }
}

/*
 * Runs the snapshot list screen as one shared instance. getInstance builds the snapshot and filter
 * models and registers on the event bus. The fragment, list view and recycler view are then
 * attached through setters, before setConnection wires the selection-mode bottom menu. User
 * actions go to the model, and its completion events come back in onActionDone, which refreshes
 * the adapter, menus, search bar and loading mask. release resets the models, drops the views and
 * unregisters from the bus.
 */
package com.zalvono.dscam.snapshot;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;

import com.squareup.otto.Subscribe;
import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.SwipeListSelectionModeInterface;
import com.zalvono.dscam.download.DownloadController;
import com.zalvono.dscam.download.OperatingLoadingMask;
import com.zalvono.dscam.recording.BusProvider;
import com.zalvono.dscam.snapshot.model.SnapshotModel;
import com.zalvono.dscam.snapshot.vos.SrvSnapshotListVo;
import com.zalvono.dscam.tasks.snapshot.SrvSnapshotDownloadTask;
import com.zalvono.dscam.ui.BaseListView;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Snapshot presentation controller
 *
 */
public class SnapshotListViewController implements SwipeListSelectionModeInterface, TagName {
    // Singleton: Create one instance to handle the presentation.
    private static SnapshotListViewController mInstance = null;
    /**
     * Menu id reused as the DownloadController group key: doDownload queues and starts tasks under
     * it, and doDelete checks running downloads under the same key.
     */
    private final int mDownloadId = R.id.nav_snapshots;

    private SnapshotModel mModel = null;
    private SnapshotFilterModel mFilterModel = null;
    /**
     * Only stored and returned by setWaitTofilter and isWaitTofilter; nothing in this class acts
     * on it.
     */
    private boolean mWaitToFilter = false;

    // For selection mode
    private boolean mSelectionMode = false;
    /**
     * Connection-error dialog now showing, or null. Its OK button and its dismissal both clear
     * this field, so a later failure can show a new dialog.
     */
    private AlertDialog mAlterDialog = null;

    // For presentation
    private SnapshotFragment mFragment = null;
    private SnapshotListView mListView = null;
    private SnapshotRecyclerView mRecyclerView = null;
    /**
     * Mask shown while lock, unlock or delete runs; it is hidden again by the model's finished or
     * failed events.
     */
    private OperatingLoadingMask mLoadingMask = null;

    /**
     * Creates the instance under a class lock with a second null check, so two first callers still
     * share one controller. The models and the bus registration exist before the instance is
     * returned.
     */
    public static SnapshotListViewController getInstance() {
        if (mInstance == null) {
            synchronized(SnapshotListViewController.class) {
                if (mInstance == null) {
                    mInstance = new SnapshotListViewController();
                    // Init model setup
                    mInstance.initModel();
                    BusProvider.register(mInstance);
                    LogUtility.d("SnapshotListViewController", "Create a new controller");
                }
            }
        }
        return mInstance;
    }

    /**
     * Aborts any load, clears the models, strips the recycler view's decorations and drops the
     * view references before unregistering. The next getInstance call builds a fresh controller.
     */
    public void release() {
        if (mInstance != null) {
            synchronized(SnapshotListViewController.class) {
                if (mInstance != null) {
                    resetModel();
                    resetList();
                    BusProvider.unregister(mInstance);
                    mInstance = null;
                    LogUtility.d(getTagName(), "Release this controller");
                }
            }
        }
    }

    /**
     * Set initial snapshot model and filter model.
     * Note: if there is no singleton, init will be invoked when getInstance is invoked.
     */
    public void initModel() {
        mModel = new SnapshotModel();
        mFilterModel = new SnapshotFilterModel();
    }
    public void setFragment(SnapshotFragment fragment) { mFragment = fragment; }
    public void setListView(SnapshotListView listView) { mListView = listView; }
    public void setRecyclerView(SnapshotRecyclerView recyclerView) {mRecyclerView = recyclerView; }
    public void setFilterModel(SnapshotFilterModel model) { mFilterModel = model; }

    public SnapshotModel getModel() { return mModel; }
    public SnapshotFilterModel getFilterModel() { return mFilterModel; }
    public SnapshotRecyclerView getRecyclerView() { return mRecyclerView; }

    /**
     * Wires the menu only when the list view, recycler view, both models and the fragment are all
     * set, so the setters must run first.
     */
    public void setConnection() {
        if (checkAllElementsValid()) {
            connectBottomBarMenu();
        }
    }

    public void connectBottomBarMenu() {
        ActionMenuView menuView = mListView.findViewById(R.id.selection_mode_bottom_menu);
        // Returns false for every item. Delete shows the loading mask only from the confirm
        // button's callback, lock and unlock show it at once, and download shows none.
        menuView.setOnMenuItemClickListener((MenuItem menuItem) -> {
            int id = menuItem.getItemId();
            if (id == R.id.menu_item_delete) {
                doDelete(mListView.getContext(), () -> {
                    setOperatingLoadingMaskVisble(true);
                    return null;
                });
            } else if (id == R.id.menu_item_lock) {
                doLockUnlock(true);
                setOperatingLoadingMaskVisble(true);
            } else if (id == R.id.menu_item_unlock) {
                doLockUnlock(false);
                setOperatingLoadingMaskVisble(true);
            } else if (id == R.id.menu_item_download) {
                doDownload(mDownloadId);
            }
            return false;
        });

    }

    /**
     * Logs which of the five references are missing; a false result makes setConnection and
     * onActionDone do nothing.
     */
    private boolean checkAllElementsValid() {
        if (mListView == null || mModel == null || mFilterModel == null || mFragment == null || mRecyclerView == null) {
            LogUtility.e(
                          getTagName(),
                          String.format("Some variables are null: listview[%s], recyclerview[%s], model[%s], filtermodle[%s], fragment[%s]",
                                        mListView == null,
                                        mRecyclerView == null,
                                        mModel == null,
                                        mFilterModel == null,
                                        mFragment == null)
                         );
            return false;
        }
        return true;
    }

    /**
     * Counts locked and unlocked items in the selection and combines the counts with the login
     * permissions. Example: two locked and one unlocked enables lock, unlock, delete and download.
     * Only locked items leaves just unlock and download, since delete and lock need an unlocked
     * item. An empty selection disables all four.
     */
    public void updateBottomMenuItemStatus() {
        SparseArray<SrvSnapshotListVo.SnapshotVo> selectedData = mModel.getSelectedData();
        boolean hasSelectedData = selectedData.size() > 0;
        boolean isDeletable = false;
        boolean isUnlockable = false;
        boolean isLockable = false;

        if (selectedData.size() > 0) {
            int lockCount = 0;
            int unlockCount = 0;
            for (int i = 0; i < selectedData.size(); i++) {
                if (selectedData.valueAt(i).isLocked()) {
                    lockCount++;
                } else {
                    unlockCount++;
                }
                // Once both kinds have been seen every flag is decided, so scanning stops.
                if (lockCount != 0 && unlockCount != 0) {
                    break;
                }
            }
            isUnlockable = lockCount != 0;
            isLockable = unlockCount != 0;
            isDeletable = unlockCount != 0;
        }

        SynoUtils.setMenuItemEnabled(
                mFragment.getMenuItem(R.id.menu_item_delete),
                isDeletable && LoginModel.INSTANCE.getAllowSnapshotDelete());
        SynoUtils.setMenuItemEnabled(
                mFragment.getMenuItem(R.id.menu_item_lock),
                isLockable && LoginModel.INSTANCE.getAllowSnapshotLock());
        SynoUtils.setMenuItemEnabled(
                mFragment.getMenuItem(R.id.menu_item_unlock),
                isUnlockable && LoginModel.INSTANCE.getAllowSnapshotLock());
        SynoUtils.setMenuItemEnabled(
                mFragment.getMenuItem(R.id.menu_item_download),
                hasSelectedData && LoginModel.INSTANCE.getAllowSnapshotDownload());
    }

    public void updateSelectedTextOnToolbar() {
        // Show "# Selected" on toolbar
        mListView.updateSelectedTextOnToolbar(mModel.getSelectedSize());
    }

    /**
     * Sets the page to busy and disables the select item, search button and result bar;
     * LOAD_FINISHED in onActionDone enables them again.
     */
    public void load() {
        mListView.updatePageView(BaseListView.PAGE_STATE.BUSY);
        // Disable following button while loading
        updateTopMenuItemStatus(true);
        mFragment.setSearchBtnEnabled(false);
        updateSearchResultBar(true);
        mModel.load();
    }

    /**
     * The bottom loading decoration is hidden again on LOAD_MORE_FINISHED.
     */
    public void loadMore() {
        if (mListView != null) {
            // Show loading bar at the bottom of the list
            mListView.setLoadingItemDecorationVisible(true);
        }
        mModel.loadMore();
    }

    /**
     * In selection mode the select button is disabled and the selection cleared before reloading.
     * LOAD_FINISHED re-enables the button if the reloaded list has data.
     */
    public void resetFilterAndRefresh() {
        mFilterModel.reset();
        if (mSelectionMode) {
            mFragment.setSelectBtnEnabled(false);
            setAllDataSelected(false);
        }
        load();
    }

    public void resetModel() {
        mFilterModel.reset();
        mModel.abortLoad();
        mModel.reset();
    }

    public void resetList() {
        // Remove all item decorations first
        if (mRecyclerView != null) {
            // Removes from the highest index down, so each removal leaves the remaining indices
            // valid.
            for (int i = mRecyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
                mRecyclerView.removeItemDecorationAt(i);
            }
        }
        // From here on checkAllElementsValid fails, so model events are ignored until new views
        // are set.
        mRecyclerView = null;
        mListView = null;
    }

    /**
     * Shows the model total only while a filter is active and forceHide is false; load passes true
     * to hide the bar while busy.
     */
    public void updateSearchResultBar(boolean forceHide) {
        if (mFilterModel.isOnFilter() && !forceHide) {
            mListView.setSearchResultLayoutVisibility(true);
            mListView.updateSearchResult(mModel.getTotal());
        } else {
            mListView.setSearchResultLayoutVisibility(false);
        }
    }

    /**
     * The select item is enabled only when it is not forced off, the model has data and is not
     * loading, and the user may delete, lock or download.
     */
    public void updateTopMenuItemStatus(boolean forceDisable) {
        boolean isEnable = LoginModel.INSTANCE.getAllowSnapshotDelete() ||
                LoginModel.INSTANCE.getAllowSnapshotLock() ||
                LoginModel.INSTANCE.getAllowSnapshotDownload();
        SynoUtils.setMenuItemEnabled(
                mFragment.getMenuItem(R.id.menu_item_snapshot_select),
                !forceDisable && !mModel.isEmpty() && !mModel.isLoading() && isEnable);
    }

    /**
     * Leaves selection mode, then cancels the whole delete with an alert if any selected unlocked
     * item is downloading. Otherwise it asks for confirmation. On OK the model deletes the
     * captured positions, then func runs, and a failure of func is only logged.
     */
    public void doDelete(Context context, Callable<Void> func) {
        // Take the selected positions before leaving selection mode
        final ArrayList<Integer> checkedItemPositions = mModel.getSelectedPosition();
        // Leave selection mode first
        if (mFragment != null)
            mFragment.leaveSelectionMode();

        for (int index : checkedItemPositions) {
            if (!mModel.get(index).isLocked() &&
                    (DownloadController.getInstance().isFileDownloading(mDownloadId, mModel.get(index).getFileName()))) {
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setMessage(R.string.str_abort_delete_since_downloading)
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
                dialog.show();
                return;
            }
        }

        // Use alert dialog to confirm the operation
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.delete_select)
                .setPositiveButton(android.R.string.ok, (DialogInterface dialog1, int which) -> {
                    mModel.delete(checkedItemPositions);
                    try {
                        func.call();
                    } catch (Exception e) {
                        LogUtility.e(getTagName(), "Delete callback failed Exception", e);
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    /**
     * Queues one request per selected snapshot, labelled with its file name, under the given id.
     * It then leaves selection mode and starts that group.
     */
    public void doDownload(int id) {
        // Commit task for SrvSnapshotDownloadTask
        final ArrayList<Integer> checkedItemPositions = mModel.getSelectedPosition();
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            SrvSnapshotListVo.SnapshotVo snapshot = mModel.get(checkedItemPositions.get(i));
            DownloadController.getInstance().addTask(
                    id,
                    SrvSnapshotDownloadTask.create(snapshot.getId()).getRequest(),
                    snapshot.getFileName());
        }
        // Leave selection mode first
        if (mFragment != null)
            mFragment.leaveSelectionMode();
        // Start for following callback
        DownloadController.getInstance().start(id);
    }

    /**
     * The outcome returns as a lock or unlock event in onActionDone.
     */
    public void doLockUnlock(boolean doLock) {
        if (doLock) {
            mModel.lock(mModel.getSelectedPosition());
        } else {
            mModel.unlock(mModel.getSelectedPosition());
        }
        // Leave selection mode first
        if (mFragment != null)
            mFragment.leaveSelectionMode();
    }

    /**
     * Entering refreshes the bottom menu for the current selection. Leaving clears the selection
     * and refreshes the toolbar, menu and adapter. Any ongoing scroll stops either way.
     */
    @Override
    public void onSelectionModeChanged(boolean on) {
        // Update the bottom bar and context text
        mSelectionMode = on;
        if (on) {
            updateBottomMenuItemStatus();
        } else {
            setAllDataSelected(false);
        }
        mRecyclerView.stopScroll();
    }

    @Override
    public void toggleSelectAll() {
        // Selects everything unless everything is already selected, in which case the selection is
        // cleared.
        setAllDataSelected(!mModel.isCurSelectAll());
    }

    /**
     * -1 is ignored. Outside selection mode a tap opens the full-screen viewer at that position.
     * Inside it the item is toggled, and the views refresh only when the model reports a change.
     */
    public void selectPosition(int position) {
        if (-1 == position)
            return;

        if (!mSelectionMode) {
            // Show full screen snapshot
            mFragment.openSnapshotViewer(position);
        } else {
            if (true == mModel.toggleSelected(position)) {
                updateAfterSelection();
            }
        }
    }

    private void setAllDataSelected(boolean select) {
        mModel.setAllSelected(select);
        updateAfterSelection();
    }

    private void updateAfterSelection() {
        updateSelectedTextOnToolbar();
        updateBottomMenuItemStatus();
        notifyDataSetChanged();
    }

    /**
     * Outside selection mode a long press enters it and selects the pressed item; inside selection
     * mode it does nothing.
     */
    public void longClickToSelect(int position) {
        if (mSelectionMode || (-1 == position))
            return;

        mFragment.enterSelectionMode();
        selectPosition(position);
    }

    public void clickToSelectThatDay(int position) {
    }

    public void notifyDataSetChanged() {
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    public void setWaitTofilter(boolean wait) { mWaitToFilter = wait; }
    public boolean isWaitTofilter() { return mWaitToFilter; }

    /**
     * Dismisses the current mask only if its context resolves to an Activity that SVSUtils reports
     * as legal. For true it then creates a new mask on the fragment's context and shows it after a
     * delay.
     */
    private void setOperatingLoadingMaskVisble(boolean visible){
        LogUtility.d(getTagName(), "Set operating loading mask visible: " + visible);
        if(mLoadingMask!=null && (SVSUtils.INSTANCE.getActivity(mLoadingMask.getContext()) instanceof Activity) && SVSUtils.INSTANCE.isActivityLegal(SVSUtils.INSTANCE.getActivity(mLoadingMask.getContext()))) {
            mLoadingMask.dismiss();
            mLoadingMask = null;
        }
        if (visible) {
            mLoadingMask = OperatingLoadingMask.createLoadingMask(mFragment.getContext());
            mLoadingMask.delayShow();
        }
    }

    /**
     * Model results arrive here through the bus and are dropped unless all views and models are
     * attached.
     */
    @Subscribe
    public void onActionDone(SnapshotModel.Event e) {
        if (checkAllElementsValid()) {
            if (SnapshotModel.Event.LOAD_FINISHED == e) {
                notifyDataSetChanged();
                // Enable following button while loading
                updateTopMenuItemStatus(false);
                mFragment.setSearchBtnEnabled(true);
                updateSearchResultBar(false);
                mListView.updatePageView(BaseListView.PAGE_STATE.NORMAL);
                // Re-enables the select button that resetFilterAndRefresh disabled, but only if
                // the reloaded list has data.
                if (mSelectionMode) {
                    mFragment.setSelectBtnEnabled(!mModel.isEmpty());
                }
            } else if (SnapshotModel.Event.LOAD_MORE_FINISHED == e) {
                mListView.setLoadingItemDecorationVisible(false);
                notifyDataSetChanged();
                updateSearchResultBar(false);
            } else if (SnapshotModel.Event.LOCK_FINISHED == e ||
                       SnapshotModel.Event.UNLOCK_FINISHED == e ||
                       SnapshotModel.Event.DELETE_FINISHED == e) {
                setOperatingLoadingMaskVisble(false);
                updateSearchResultBar(false);
                notifyDataSetChanged();
            } else if (SnapshotModel.Event.LOAD_FAILED == e ||
                       SnapshotModel.Event.LOCK_FAILED == e ||
                       SnapshotModel.Event.UNLOCK_FAILED == e ||
                       SnapshotModel.Event.DELETE_FAILED == e) {
                // Failures hide the mask. A connection-error dialog appears only if the main
                // activity is in front and no error dialog is already open.
                setOperatingLoadingMaskVisble(false);
                // Show alert dialog to indicate connection error
                if (SynoUtils.isMainActivityOnForeground() && mAlterDialog == null) {
                    mAlterDialog = new AlertDialog.Builder(mListView.getContext())
                            .setTitle(com.zalvono.string.R.string.error)
                            .setMessage(R.string.error_connection_failed)
                            .setPositiveButton(R.string.str_ok, (d, w) -> mAlterDialog = null)
                            .setOnDismissListener((DialogInterface d) -> mAlterDialog = null)
                            .create();
                    mAlterDialog.show();
                }
            }
        }
    }
}

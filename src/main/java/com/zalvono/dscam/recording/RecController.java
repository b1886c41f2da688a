/*
 * Singleton that drives the recording-list screen. It holds the fragment, list view and adapter
 * that the UI registers, and runs network tasks that load, page, lock, unlock and delete
 * recordings. It tells registered listeners when data reloads or changes state. load() uses
 * mblLoading so that only one full load runs at a time, and each request is built from the current
 * RECLIST filter. loadMore pages forward from the number of items already loaded. Lock and unlock
 * update local models right after sending. Delete asks for confirmation, then removes the items
 * from the shared RecDataManager before sending the request. The UI setters must run first,
 * because load and related methods use the view references without null checks.
 */
package com.zalvono.dscam.recording;

import android.app.AlertDialog;
import android.content.DialogInterface;
import androidx.fragment.app.Fragment;
import android.util.Log;

import com.zalvono.dscam.R;
import com.zalvono.dscam.download.DownloadController;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.models.SwipeModel;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.tasks.SrvRecDelTask;
import com.zalvono.dscam.tasks.SrvRecListTask;
import com.zalvono.dscam.tasks.SrvRecLockTask;
import com.zalvono.dscam.tasks.SrvRecUnlockTask;
import com.zalvono.dscam.reclist.PlayerRecPageListFragment;
import com.zalvono.dscam.ui.BaseListView;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.NewFloatingPlayer;
import com.zalvono.dscam.vos.svswebapi.event.SrvEventVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecController {
    private static final String TAG = RecController.class.getSimpleName();
    /**
     * Created lazily by getInstance with double-checked locking on the class object.
     */
    private static RecController mInstance = null;
    /**
     * Assigned only in createRecListTask, so clearFilterAndRefresh requires that a list task has
     * been created at least once.
     */
    private RecFilterModel mRecFilterModel;
    private RecDataManager mData = RecDataManager.getInstance();

    // UI
    private RecFragment mFragment = null;
    private RecListView mListView = null;
    private RecListAdapter mAdapter = null;

    // Task
    private SrvRecListTask mRecListTask;
    private SrvRecDelTask mRecDelTask;
    /**
     * Typed as NetworkTask because it holds either a lock task or an unlock task.
     */
    private NetworkTask mRecLockUnlockTask;

    /**
     * Set in load() and cleared only in loadListCompleted, the finish callback of a full load;
     * loadMore does not touch it.
     */
    private boolean mblLoading = false;

    // Listeners
    private ArrayList<RecDataListener> mRecDataListener = new ArrayList<RecDataListener>();

    public static RecController getInstance() {
        if (null == mInstance) {
            synchronized (RecController.class) {
                if (null == mInstance) {
                    mInstance = new RecController();
                }
            }
        }

        return mInstance;
    }

    ////////////////////// ////////////////////// ////////////////////// //////////////////////
    //  APIs
    ////////////////////// ////////////////////// ////////////////////// //////////////////////
    public void setFragment(Fragment fragment) {
        synchronized (RecController.class) {
            // Casts the fragment, so passing any Fragment that is not a RecFragment throws
            // ClassCastException.
            mFragment = (RecFragment) fragment;
        }
    }

    public void setListView(RecListView listView) {
        synchronized (RecController.class) {
            mListView = listView;
        }
    }

    public void setAdapter(RecListAdapter adapter) {
        synchronized (RecController.class) {
            mAdapter = adapter;
        }
    }

    public RecListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Clears the UI references without the class lock; load, loadMore and similar calls fail until
     * the setters are called again.
     */
    public void reset() {
        mAdapter = null;
        mListView = null;
        mFragment = null;

        mData.resetRecList();
    }

    /**
     * Load the rec-list data with the current rec filter setting
     */
    public void load() {
        // The search bar is hidden even when the call returns early because a load is already
        // running.
        mListView.setSearchResultLayoutVisibility(false);

        if(true == mblLoading) {
            return;
        }

        mblLoading = true;
        // Selection and search buttons stay disabled until updateRecList re-enables them.
        mFragment.setSelectionModeBtnEnabled(false);
        mFragment.setSearchBtnEnabled(false);
        mListView.updatePageView(BaseListView.PAGE_STATE.BUSY);
        loadRecList();
    }

    public void clearFilterAndRefresh() {
        // Puts the RECLIST filter back to its defaults, and clears any selection so the toolbar
        // shows zero items before reloading.
        mRecFilterModel.reset(SourceFilterListModel.SourceFilterType.RECLIST);

        if(mAdapter.isSelectionMode()) {
            mAdapter.setAllSelected(false);

            mFragment.setAllMenuItemDisabled();
            mFragment.updateSelectedTextOnToolbar(0);
            mFragment.setSelectBtnEnabled(false);
        }

        load();
    }

    public void doMultiDownload() {
        for (RecModel rec: mAdapter.getSelectedRecModelList()) {
            // File names are paths, and only the part after the last slash is used; for
            // "a/b/c.mp4" the download is named "c.mp4". Entries with no slash are logged and
            // skipped.
            int filenamePos = rec.getFileName().lastIndexOf("/");
            if(filenamePos < 0) {
                Log.w(TAG, "Can not find filename: " + rec.getFileName());
                continue;
            }

            DownloadController.getInstance().addTask( R.id.nav_recording_list,
                    SrvRecDownloadTask.create(rec.getId(), rec.getMountId(), rec.getArchId()).getRequest(),
                    rec.getFileName().substring(filenamePos + 1));
        }

        // Starts the queue once, after every selected recording has been added.
        DownloadController.getInstance().start(R.id.nav_recording_list);

        // quit selection mode
        mFragment.leaveSelectionMode();
    }

    public void doMultiLockUnlock(final boolean lock) {
        doLockUnlock(lock, mAdapter.getSelectedRecModelList());

        // quit selection mode
        mFragment.leaveSelectionMode();
    }

    public void doMultiDelete() {
        doDelete(mAdapter.getSelectedRecModelList());
    }

    public void doLockUnlock(final boolean lock, final List<RecModel> list) {
        // LOCKED or RECORDED, stored as the enum ordinal because model status is compared as an
        // int.
        final int lockStatus = (true == lock) ? RecModel.RecStatus.LOCKED.ordinal() : RecModel.RecStatus.RECORDED.ordinal();
        // Sends the request, then marks the local models at once without waiting; the task's
        // exception listener reloads the list if the server call fails.
        lockUnlockSelectedRecs(lock, getSelections(list));
        for (RecModel rec: list) {
            SrvEventVo data = rec.getData();
            data.setStatus(lockStatus);
            rec.setData(data);
        }

        notifyOnDataStateChanged();
    }

    public void doDelete(final List<RecModel> list) {
        // Ignore the locked recordings when deleting
        List<RecModel> ignoredList = new ArrayList<>();
        // Collects the locked recordings first and removes them afterward, which avoids changing
        // the list while iterating it.
        for (RecModel rec : list) {
            if (RecModel.RecStatus.LOCKED.ordinal() == rec.getStatus()) {
                ignoredList.add(rec);
            }
        }
        // Modifies the caller's list, so it must be mutable. With 3 selected and 1 locked, only 2
        // go on to deletion; if all are locked, the dialog still appears but no request is sent
        // because getSelections returns null.
        list.removeAll(ignoredList);

        // Check if any file is downloading
        if(true == isFileDownloading(list)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mListView.getContext());
        builder.setMessage(SynoUtils.getString(R.string.delete_select))
                .setPositiveButton(SynoUtils.getString(android.R.string.ok), (DialogInterface dialog, int id) -> {
                    // Local items are removed before the server call so the list updates
                    // immediately; a failed request triggers a reload through the task's exception
                    // listener.
                    mData.delRecItem(list);
                    deleteSelectedRecs(getSelections(list));
                    notifyReloadCompleted();
                    mFragment.leaveSelectionMode();
                }).setNegativeButton(SynoUtils.getString(android.R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void addRecDataListener(RecDataListener listener) {
        mRecDataListener.add(listener);
    }

    public void removeRecDataListener(RecDataListener listener) {
        mRecDataListener.remove(listener);
    }

    public boolean isRecListFiltered() {
        // Reads the filter model directly instead of mRecFilterModel, so it works before the first
        // list task is created.
        RecFilterModel recFilterModel = RecFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST);
        return recFilterModel.isFiltered(SourceFilterListModel.SourceFilterType.RECLIST);
    }

    public void updateSearchResultBar() {
        mListView.setSearchResultLayoutVisibility(isRecListFiltered());
        mListView.updateSearchResult(mData.getTotal());
    }

    /**
     * Update rec-list
     */
    public void updateRecList() {
        mAdapter.updateListModel();
        mListView.updatePageView(BaseListView.PAGE_STATE.NORMAL);
        mFragment.setSelectionModeBtnEnabled(!mListView.isEmpty());
        mFragment.setSearchBtnEnabled(true);
        updateSearchResultBar();

        if (mAdapter.isSelectionMode()) {
            mFragment.setSelectBtnEnabled(true);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called when scroll to bottom of the rec-list
     */
    public void loadMore() {
        // The offset is the number already loaded; with 50 items shown, the next request starts at
        // 50.
        int offset = mData.getRecList().size();
        mListView.setLoadingItemDecorationVisible(true);
        loadMoreRecList(offset);
    }

    ////////////////////// ////////////////////// ////////////////////// //////////////////////
    //  Private functions
    ////////////////////// ////////////////////// ////////////////////// //////////////////////
    private String[] getSelections(final List<RecModel> list) {
        // Returns null for no input; the lock and delete helpers only execute their task when the
        // array is non-null and non-empty.
        if (null == list || true == list.isEmpty()) {
            return null;
        }

        List<String> recIdList = new ArrayList<>();
        // Maps camera id to owner DS id from the current camera list; a recording whose camera is
        // not in that list gets dsId null in the JSON.
        HashMap<Integer, Integer> dsIdMap = new HashMap<>();

        List<CamModel> camList = CameraDataManager.getInstance().getCameraList();
        for (CamModel cam: camList) {
            dsIdMap.put(cam.getId(), cam.getOwnerDsId());
        }

        for(int idx = 0; idx < list.size(); idx++) {
            RecModel recModel = list.get(idx);
            int camId = recModel.getCameraId();
            String recId = String.valueOf(recModel.getId());
            // Ids without a colon get a "0:" prefix; id 42 from a camera owned by DS 1 becomes
            // {"id":"0:42","dsId":1}.
            if(false == recId.contains(":")) {
                recId = "0:" + recId;
            }
            recIdList.add(String.format("{\"id\":\"%1$s\",\"dsId\":%2$s}", recId, dsIdMap.get(camId)));
        }

        String[] selections = new String[recIdList.size()];
        selections = recIdList.toArray(selections);
        return selections;
    }

    private void loadListCompleted() {
        // Clearing the flag lets the next load() call proceed.
        mblLoading = false;
        notifyReloadCompleted();
    }

    private void notifyReloadCompleted() {
        NewFloatingPlayer floatingPlayer = FloatingPlayerManager.getFloatingPlayer();
        // Only acts when the floating player is showing a recording page list; the player receives
        // the whole current list in its own model type.
        if (floatingPlayer != null && floatingPlayer.getListFragment() instanceof PlayerRecPageListFragment) {
            ArrayList<com.zalvono.svslib.core.model.RecModel> newList = new ArrayList<>();
            ArrayList<RecModel> recList = RecDataManager.getInstance().getRecList();
            for (RecModel recModel : recList) {
                newList.add(recModel.toPlayerModel());
            }
            floatingPlayer.setListData(newList);
            com.zalvono.svslib.core.model.RecModel model = floatingPlayer.getRecModel();
            // If the recording now playing is no longer in the data, for example after a delete,
            // the player moves to the next one.
            if (model != null && null == RecDataManager.getInstance().getRecModelByRecId(model.getId())) {
                floatingPlayer.playNext();
            }

        }
        for (RecDataListener listener : mRecDataListener) {
            listener.onReloadCompleted();
        }
    }

    private void notifyOnDataStateChanged() {
        for (RecDataListener listener : mRecDataListener) {
            listener.onDataStateChanged();
        }
    }

    private void loadMoreCompleted()  {
        // The task can finish after reset() has cleared the UI references, so this returns without
        // touching them.
        if (null == mListView || null == mAdapter) {
            return;
        }
        mListView.setLoadingItemDecorationVisible(false);
        mAdapter.updateListModel();
        mAdapter.notifyDataSetChanged();
    }

    private void loadRecList() {
        // A full load always starts at offset 0; its finish callback clears the loading flag and
        // notifies listeners.
        mRecListTask = createRecListTask(0);
        mRecListTask.setOnFinishListener(() -> loadListCompleted());
        mRecListTask.setOnExceptionListener(e -> e.printStackTrace());
        mRecListTask.execute();
    }

    private void loadMoreRecList(int start) {
        mRecListTask = createRecListTask(start);
        // Paging finishes through loadMoreCompleted, which refreshes only the adapter and does not
        // notify listeners.
        mRecListTask.setOnFinishListener(() -> loadMoreCompleted());
        mRecListTask.setOnExceptionListener(e -> e.printStackTrace());
        mRecListTask.execute();
    }

    private SrvRecListTask createRecListTask(int start) {
        mRecFilterModel = RecFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST);
        // Any unfinished list task is aborted, whether a load or a loadMore, so the new request
        // replaces it.
        if (null != mRecListTask && !mRecListTask.isComplete()) {
            mRecListTask.abort();
        }
        // The result callback does nothing; this controller reacts only through the finish and
        // exception listeners.
        mRecListTask = new SrvRecListTask(vos -> {});
        mRecListTask.setOffset(start);

        //Set the up filter condition and send the task
        List<CamModel> selectedList = new ArrayList<>();
        List<CamModel> camList = mRecFilterModel.getFilteredCameraList(Common.CameraPriv.CAM_AUTH_PLAYBACK);
        // Of the cameras the user may play back, only those checked in the filter are sent.
        for (CamModel cam : camList) {
            if (cam.isChecked()) {
                selectedList.add(cam);
            }
        }

        mRecListTask.setCameraIdList(selectedList);
        // Mode and time limits are set only when the filter restricts them; the locked option is
        // always passed.
        if (!mRecFilterModel.isAnyRecMode()) {
            mRecListTask.setRecMode(mRecFilterModel.getRecModeList());
        }
        if (!mRecFilterModel.isAnyTimeFrom()) {
            mRecListTask.setStartTime(mRecFilterModel.getTimeFrom());
        }
        if (!mRecFilterModel.isAnyTimeTo()) {
            mRecListTask.setStopTime(mRecFilterModel.getTimeTo());
        }

        mRecListTask.setLocked(mRecFilterModel.getLocked());
        return mRecListTask;
    }

    private void lockUnlockSelectedRecs(final boolean lock, final String[] ids) {
        if(true == lock) {
            mRecLockUnlockTask = new SrvRecLockTask();
            ((SrvRecLockTask)mRecLockUnlockTask).setLockUnlockRecordings(ids);
        } else {
            mRecLockUnlockTask = new SrvRecUnlockTask();
            ((SrvRecUnlockTask)mRecLockUnlockTask).setLockUnlockRecordings(ids);
        }
        // On failure, reloads so the displayed lock state matches the server again, but only while
        // a list view is attached.
        mRecLockUnlockTask.setOnExceptionListener(e -> {
            e.printStackTrace();
            // Reload so the shown lock state matches the server again.
            if (null != mListView) {
                load();
            }
        });
        mRecLockUnlockTask.setOnFinishListener(() -> {
            // A lock change can change which recordings match a filter, so the list is reloaded
            // only when a filter is active.
            if(isRecListFiltered()) {
                load();
            }
        });
        // The task is built and its listeners attached even for an empty selection, but it runs
        // only when there are ids.
        if(null != ids && ids.length > 0) {
            mRecLockUnlockTask.execute();
        }
    }

    private void deleteSelectedRecs(final String[] ids) {
        mRecDelTask = new SrvRecDelTask();
        mRecDelTask.setDeleteRecordings(ids);
        mRecDelTask.setOnExceptionListener(e -> {
            e.printStackTrace();
            // Reload so recordings that still exist on the server are shown again.
            if (null != mListView) {
                load();
            }
        });
        if(null != ids && ids.length > 0) {
            mRecDelTask.execute();
        }
    }

    private boolean isFileDownloading(final List<RecModel> list) {
        // Scans only when the recording-list download queue is non-empty; the first match shows
        // the dialog and returns true.
        if(false == DownloadController.getInstance().isEmpty(R.id.nav_recording_list)) {
            for (RecModel rec : list) {
                int filenamePos = rec.getFileName().lastIndexOf("/");
                if (filenamePos < 0) {
                    Log.w(TAG, "Can not find filename: " + rec.getFileName());
                    continue;
                }

                if (true == DownloadController.getInstance().isFileDownloading(R.id.nav_recording_list, rec.getFileName().substring(filenamePos + 1))) {
                    // Display download in progress dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(SynoUtils.getMainActivity());
                    builder.setMessage(SynoUtils.getString(R.string.str_abort_delete_since_downloading))
                            .setPositiveButton(SynoUtils.getString(android.R.string.ok), null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Implemented by screens that must refresh after a full reload, or after local lock or delete
     * changes.
     */
    public interface RecDataListener {
        void onReloadCompleted();
        void onDataStateChanged();
    }
}

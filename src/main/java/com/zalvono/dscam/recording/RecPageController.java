/*
 * Drives the recording list page as a singleton. It holds the fragment, list view and adapter that
 * the page registers, and fetches pages of recordings through SrvRecListTask requests built from
 * the current RecPageFilterModel. It also runs lock, unlock, delete and download actions on
 * selected recordings. load() fetches from offset 0, and loadMore() appends from the size of the
 * list held in RecPageDataManager. After a lock, unlock or delete it updates local models before
 * the server answers, notifies the registered listeners, and refreshes or advances the floating
 * player when that player shows this list.
 */
package com.zalvono.dscam.recording;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.swipeable.FloatingPlayerListAdapter;
import com.zalvono.dscam.download.DownloadController;
import com.zalvono.dscam.download.RecordingDownloadManager;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.reclist.PlayerRecPageListFragment;
import com.zalvono.dscam.tasks.recording.SrvRecDelTask;
import com.zalvono.dscam.tasks.recording.SrvRecListTask;
import com.zalvono.dscam.tasks.recording.SrvRecLockTask;
import com.zalvono.dscam.tasks.recording.SrvRecUnlockTask;
import com.zalvono.dscam.ui.BaseListView;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.NewFloatingPlayer;
import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.define.RecDefine;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.model.RecModel;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import kotlin.Unit;

public class RecPageController implements TagName {
    private static RecPageController mInstance = null;
    /**
     * Shared store read for the paging offset and the total count; reset() and doDelete() change
     * it directly.
     */
    private final RecPageDataManager mData = RecPageDataManager.getInstance();
    /**
     * Assigned only in createRecListTask(), so clearFilterAndRefresh() relies on a list request
     * having been built before.
     */
    private RecPageFilterModel mRecPageFilterModel;
    private RecPageFragment mFragment = null;
    private RecPageListView mListView = null;
    private RecPageListAdapter mAdapter = null;
    private SrvRecListTask mRecListTask;
    private SrvRecDelTask mRecDelTask;
    /**
     * Stops load() from starting a second full reload; set in load() and cleared by the finish
     * listener through loadListCompleted().
     */
    private boolean mblLoading = false;
    private final ArrayList<RecDataListener> mRecDataListener = new ArrayList<>();
    private final ArrayList<RecDeleteListener> mRecDeleteListener = new ArrayList<>();

    public static RecPageController getInstance() {
        if (mInstance == null) {
            synchronized (RecPageController.class) {
                if (mInstance == null) {
                    mInstance = new RecPageController();
                }
            }
        }
        return mInstance;
    }

    /**
     * The fragment must be a RecPageFragment, otherwise the cast throws.
     */
    public void setFragment(Fragment fragment) {
        synchronized (RecPageController.class) {
            this.mFragment = (RecPageFragment) fragment;
        }
    }

    void setListView(RecPageListView listView) {
        synchronized (RecPageController.class) {
            this.mListView = listView;
        }
    }

    public void setAdapter(RecPageListAdapter adapter) {
        synchronized (RecPageController.class) {
            this.mAdapter = adapter;
        }
    }

    public RecPageListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Clears the page's UI references and the list data; updateRecList() and loadMore() then
     * return early until the page registers again.
     */
    public void reset() {
        mAdapter = null;
        mListView = null;
        mFragment = null;
        mData.resetRecList();
    }

    /**
     * Does nothing without a list view. While a reload is pending, later calls only hide the
     * search bar. Otherwise the selection and search buttons are disabled and the page shows BUSY
     * until the task finishes.
     */
    public void load() {
        if (mListView == null) {
            return;
        }

        mListView.setSearchResultLayoutVisibility(false);

        if (!mblLoading) {
            mblLoading = true;
            mFragment.updateSelectionBtnStauts(false);
            mFragment.setSearchBtnEnabled(false);
            mListView.updatePageView(BaseListView.PAGE_STATE.BUSY);
            loadRecList();
        }
    }

    /**
     * Resets the filter and clears any selection on the adapter and toolbar, then reloads the list
     * from the start.
     */
    void clearFilterAndRefresh() {
        mRecPageFilterModel.reset(SourceFilterListModel.SourceFilterType.RECLIST);

        if (mAdapter.isSelectionMode()) {
            mAdapter.setAllSelected(false);
            mFragment.setAllMenuItemDisabled();
            mFragment.updateSelectedTextOnToolbar(0);
            mFragment.setSelectBtnEnabled(false);
        }
        mAdapter.resetSelectedPosition();
        load();
    }

    /**
     * More than one recording takes the batch path, and one or zero take the single path, where
     * exceptions thrown while starting are logged rather than raised. Selection mode is left in
     * either case.
     */
    public void doMultiDownload(Context context, List<RecModel> selectedRecList) {
        if (selectedRecList.size() > 1) {
            downloadMultipleRecordings(context, selectedRecList);
        } else {
            try {
                downloadSingleRecording(context, selectedRecList);
            } catch (Exception e) {
                LogUtility.e(getTagName(), "Get first item when download single recording failed Exception", e);
            }
        }
        mFragment.leaveSelectionMode();
    }

    void doMultiDownload(Context context) {
        doMultiDownload(context, mAdapter.getSelectedRecModelList());
    }

    void doMultiLockUnlock(boolean blLock) {
        doLockUnlock(blLock, mAdapter.getSelectedRecModelList());
        mFragment.leaveSelectionMode();
    }

    void doMultiDelete() {
        doDeleteWithDialog(mAdapter.getSelectedRecModelList());
    }

    /**
     * Sends the lock or unlock request and, without waiting for it, sets each model's status to
     * LOCKED or RECORDED so the list shows the change at once. Listeners then get
     * onDataStateChanged(). If the floating player shows this page's list, its lock message is
     * updated when its recording is among those changed, and its list adapter is refreshed.
     */
    public void doLockUnlock(boolean blLock, List<RecModel> selectedRecList) {
        int nStatus = blLock ? RecDefine.RecStatus.LOCKED.ordinal() : RecDefine.RecStatus.RECORDED.ordinal();
        lockUnlockSelectedRecs(blLock, getSelections(selectedRecList));
        for (RecModel model :selectedRecList) {
            model.setStatus(nStatus);
        }

        notifyOnDataStateChanged();
        NewFloatingPlayer floatingPlayer =
                FloatingPlayerManager.getFloatingPlayer();
        if (floatingPlayer == null) {
            return;
        }
        if (floatingPlayer.getListFragment()
                instanceof PlayerRecPageListFragment) {
            // indexOf relies on RecModel.equals to find the playing recording in the selection.
            if (selectedRecList.indexOf(floatingPlayer.getRecModel())
                    != -1) {
                // Current rec is modified
                floatingPlayer.getMessageView().
                        showHideMessageRecordingLock(blLock);
            }
            ((FloatingPlayerListAdapter)floatingPlayer
                    .getListFragment().adapter).notifyDataSetChanged();
        }
    }

    /**
     * Removes locked recordings from the caller's list in place, so locked entries are never
     * deleted and the caller sees the shorter list. If any remaining file is still downloading,
     * only an OK dialog is shown; otherwise doDelete() runs after the user confirms.
     */
    public void doDeleteWithDialog(List<RecModel> selectedRecList) {
        Iterator<RecModel> i = selectedRecList.iterator();
        while (i.hasNext()) {
            RecModel model = i.next();
            if (model.isLocked()) {
                i.remove();
            }
        }

        if (isFileDownloading(selectedRecList)) {
            new AlertDialog.Builder(SynoUtils.getMainActivity())
                .setMessage(R.string.str_abort_delete_since_downloading)
                .setPositiveButton(android.R.string.ok, null).create().show();
        } else {
            SynoUtils.showRecDeleteDialog((dialog, which) -> doDelete(selectedRecList));
        }
    }

    /**
     * Removes the items from the local data before starting the server delete, so the list shrinks
     * before the request finishes. The floating player skips ahead if its recording was deleted,
     * then reload and delete listeners are told, and selection mode ends.
     */
    public void doDelete(List<RecModel> selectedRecList) {
        mData.delRecItem(selectedRecList);
        deleteSelectedRecs(getSelections(selectedRecList));
        playNextIfRecDeleted(selectedRecList);
        notifyReloadCompleted();
        notifyDeleteCompleted(selectedRecList);
        mFragment.leaveSelectionMode();
    }

    /**
     * Listeners are kept in registration order; the same listener added twice gets each event
     * twice.
     */
    public void addRecDataListener(RecDataListener listener) {
        mRecDataListener.add(listener);
    }

    public void removeRecDataListener(RecDataListener listener) {
        mRecDataListener.remove(listener);
    }

    public void addRecDeleteListener(RecDeleteListener listener) {
        mRecDeleteListener.add(listener);
    }

    public void removeRecDeleteListener(RecDeleteListener listener) {
        mRecDeleteListener.remove(listener);
    }

    /**
     * Reads the filter model singleton directly rather than mRecPageFilterModel, so it works
     * before any list request has been built.
     */
    boolean isRecListFiltered() {
        RecPageFilterModel filter = RecPageFilterModel.getInstance(
                SourceFilterListModel.SourceFilterType.RECLIST);
        return filter.isFiltered(SourceFilterListModel.SourceFilterType.RECLIST);
    }

    void updateSearchResultBar() {
        mListView.setSearchResultLayoutVisibility(isRecListFiltered());
        mListView.updateSearchResult(mData.getTotal());
    }

    /**
     * Returns quietly unless the adapter, list view and fragment are all registered, as is the
     * case after reset().
     */
    void updateRecList() {
        if (mAdapter == null || mListView == null || mFragment == null) {
            return;
        }

        mAdapter.updateListModel();
        mListView.updatePageView(BaseListView.PAGE_STATE.NORMAL);
        mFragment.updateSelectionBtnStauts(!mListView.isEmpty());
        mFragment.setSearchBtnEnabled(true);
        updateSearchResultBar();
        if (mAdapter.isSelectionMode()) {
            mFragment.setSelectBtnEnabled(true);
        }

        if (FloatingPlayerManager.getFloatingPlayer() != null)
            FloatingPlayerManager.getFloatingPlayer()
                    .getListFragment().scrollToSelectedItem();
        mAdapter.notifyDataSetChanged();
    }

    void loadMore() {
        // The page may have been reset while waiting for the delete task.
        if (mListView == null) {
            return;
        }
        if (mRecDelTask != null && !mRecDelTask.isComplete()) {
            // deleting action is not completed in last loading, waiting....
            mListView.postDelayed(this::loadMore, 300);
        } else {
            // The offset is the number of recordings already held: with 50 loaded, the next
            // request starts at 50. Waiting for the delete task keeps the server's paging in step
            // with the local list that doDelete() already shortened.
            int nOffset = mData.getRecList().size();
            mListView.setLoadingItemDecorationVisible(true); // show loading
            loadMoreRecList(nOffset);
        }
    }

    /**
     * Builds one JSON object per recording for the lock and delete requests, giving the recording
     * id and the owner server id of its camera from CameraDataManager. Ids without a ':' get the
     * "0:" prefix, so id 42 on a camera owned by server 3 becomes {"id":"0:42","dsId":3}. A camera
     * missing from the list formats dsId as null. A null or empty input returns null, which the
     * lock and delete helpers treat as nothing to send.
     */
    private String[] getSelections(List<RecModel> selectedRecList) {
        String[] selections = null;
        if (selectedRecList != null && !selectedRecList.isEmpty()) {
            ArrayList<String> selArr = new ArrayList<>();
            HashMap<Integer, Integer> cams = new HashMap<>();
            List<CamModel> camList = CameraDataManager.getInstance().getCameraList();
            for (CamModel cam: camList) {
                cams.put(cam.getId(), cam.getOwnerDsId());
            }
            for (int i = 0; i < selectedRecList.size(); i++) {
                RecModel m = selectedRecList.get(i);
                int camId = m.getCameraId();
                String id = String.valueOf(m.getId());
                if (!id.contains(":")) {
                    id = "0:" + id;
                }
                String selection = String.format(
                        "{\"id\":\"%1$s\",\"dsId\":%2$s}",
                        id,
                        cams.get(camId));
                selArr.add(selection);
            }
            selections = selArr.toArray(new String[0]);
        }
        return selections;
    }

    /**
     * Runs when a full reload finishes; clearing the flag lets the next load() start a request.
     */
    private void loadListCompleted() {
        mblLoading = false;
        notifyReloadCompleted();
    }

    private void notifyReloadCompleted() {
        for (RecDataListener listener : mRecDataListener) {
            listener.onReloadCompleted();
        }
    }

    private void notifyDeleteCompleted(List<RecModel> selectedRecList) {
        for (RecDeleteListener listener : mRecDeleteListener) {
            listener.onRecDelete(selectedRecList);
        }
    }

    /**
     * Acts only when the floating player shows this page's list and has a recording. It plays the
     * next item once if that recording's id is among the deleted ones.
     */
    private void playNextIfRecDeleted(List<RecModel> selectedRecList) {
        NewFloatingPlayer floatingPlayer =
                FloatingPlayerManager.getFloatingPlayer();
        if (floatingPlayer == null) {
            return;
        }
        if (!(floatingPlayer.getListFragment()
                instanceof PlayerRecPageListFragment)) {
            return;
        }
        RecModel m = floatingPlayer.getRecModel();
        if (m == null) {
            return;
        }
        for (RecModel model :selectedRecList) {
            if (model.getId() == m.getId()) {
                floatingPlayer.playNext();
                break;
            }
        }
    }

    private void notifyOnDataStateChanged() {
        for (RecDataListener listener : mRecDataListener) {
            listener.onDataStateChanged();
        }
    }

    /**
     * Hides the loading footer and refreshes the adapter; skipped if the page was reset while the
     * request ran.
     */
    private void loadMoreCompleted() {
        if (mListView == null) {
            // Make sure mListView still exists.
            return;
        }
        mListView.setLoadingItemDecorationVisible(false); // hide loading
        mAdapter.updateListModel();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches from offset 0; completion ends the loading state through loadListCompleted(), and
     * exceptions are printed.
     */
    private void loadRecList() {
        mRecListTask = createRecListTask(0);
        mRecListTask.setOnFinishListener(vo -> loadListCompleted());
        mRecListTask.setOnExceptionListener(Throwable::printStackTrace);
        mRecListTask.execute();
    }

    private void loadMoreRecList(int nOffset) {
        mRecListTask = createRecListTask(nOffset);
        mRecListTask.setOnFinishListener(vo -> loadMoreCompleted());
        mRecListTask.setOnExceptionListener(Throwable::printStackTrace);
        mRecListTask.execute();
    }

    /**
     * Any unfinished list request is aborted first, so a reload or page fetch replaces it rather
     * than running beside it. Camera and record-mode filters are added only when the model is not
     * set to "any"; cameras count when marked checked among those with playback privilege. Owner
     * server 0 selects the local event source, and any other id selects the recording server with
     * that id. The locked setting is always passed. Servers that support the advanced filter get
     * date, hour and weekday fields; others get only a start and stop time.
     */
    private SrvRecListTask createRecListTask(int nOffset) {
        mRecPageFilterModel = RecPageFilterModel.getInstance(
                SourceFilterListModel.SourceFilterType.RECLIST);

        if (mRecListTask != null && !mRecListTask.isComplete()) {
            mRecListTask.abort();
        }
        mRecListTask = new SrvRecListTask();

        mRecListTask.setOffset(nOffset);

        if (!mRecPageFilterModel.isAnyCamera()) {
            List<CamModel> checkedCameraList = new ArrayList<>();
            List<CamModel> cameraList = mRecPageFilterModel.getFilteredCameraList(CamDefine.CamPrivilege.PLAYBACK);
            for (CamModel camera : cameraList) {
                if (camera.isChecked()) {
                    checkedCameraList.add(camera);
                }
            }
            mRecListTask.setCameraIdList(checkedCameraList);
        }
        int ownerDsId = mRecPageFilterModel.getOwnerDsId();
        mRecListTask.setEvtSrcType(ownerDsId == 0 ? SrvRecListTask.EVT_TYPE.LOCAL : SrvRecListTask.EVT_TYPE.REC_SERVER);
        mRecListTask.setEvtSrcId(ownerDsId);

        if (!mRecPageFilterModel.isAnyRecMode()) { // any option is checked
            mRecListTask.setRecMode(mRecPageFilterModel.getRecModeList());
        }

        if (SVSPkgVersionUtils.INSTANCE.isSupportRecordingAdvFilter()) {
            setDateTimeWeekday();
        } else {
            setTimeFromTo();
        }

        mRecListTask.setLocked(mRecPageFilterModel.getLocked());

        return mRecListTask;
    }

    private void setTimeFromTo() {
        if (!mRecPageFilterModel.isAnyTimeFrom()) {
            mRecListTask.setStartTime(mRecPageFilterModel.getTimeFrom());
        }

        if (!mRecPageFilterModel.isAnyTimeTo()) {
            mRecListTask.setStopTime(mRecPageFilterModel.getTimeTo());
        }

    }

    /**
     * Times are sent as UTC milliseconds shifted by the device's raw offset, which ignores
     * daylight saving. Dates are cut to a day boundary: with rawOffset 8 h, a date at 10:00 UTC
     * floors to 00:00 UTC, and subtracting 8 h gives that day's local midnight. The stop date
     * first adds one day, so the range ends at the start of the following day. Hours keep only the
     * time of day, e.g. 90000000 % 86400000 = 3600000 (1 h).
     */
    private void setDateTimeWeekday() {
        int rawOffset = TimeZone.getDefault().getRawOffset();
        if (!mRecPageFilterModel.isAnyDate()) {
            mRecListTask.setStartTime(new Date(mRecPageFilterModel.getDateFrom().getTime() / 86400000 * 86400000 - rawOffset));
            mRecListTask.setStopTime(new Date((mRecPageFilterModel.getDateTo().getTime() + 24 * 3600 * 1000) / 86400000 * 86400000 - rawOffset));
        }
        if (!mRecPageFilterModel.isAnyHour()) {
            mRecListTask.setStartHour(new Date(mRecPageFilterModel.getHourFrom().getTime() % (24 * 3600 * 1000)));
            mRecListTask.setStopHour(new Date(mRecPageFilterModel.getHourTo().getTime() % (24 * 3600 * 1000)));
        }

        if (!mRecPageFilterModel.isAnyWeekday()) {
            // any option is checked
            mRecListTask.setWeekdayChecked(mRecPageFilterModel.getWeekdayChecked());
        }
        mRecListTask.setTimezoneOffset(rawOffset);
    }

    /**
     * Null or empty selections send nothing.
     */
    private void lockUnlockSelectedRecs(boolean blLock, String[] strIdList) {
        if (strIdList == null || strIdList.length == 0) {
            return;
        }
        // A failed request reloads the list, so the shown lock state matches the server again.
        if (blLock) {
            new SrvRecLockTask(strIdList).setOnExceptionListener(e -> load()).execute();
        } else {
            new SrvRecUnlockTask(strIdList).setOnExceptionListener(e -> load()).execute();
        }
    }

    private void deleteSelectedRecs(String[] strIdList) {
        if (strIdList == null || strIdList.length == 0) {
            return;
        }
        mRecDelTask = new SrvRecDelTask(strIdList);
        // A failed delete reloads the list, so recordings that still exist show again.
        mRecDelTask.setOnExceptionListener(e -> load());
        mRecDelTask.execute();
    }

    /**
     * The callback receives the list from checkAllowDownloadRec, and a list holding one recording
     * uses the single path instead. Otherwise each recording is queued in the recording-list
     * download group under the name after its last '/', e.g. "/a/b/rec.mp4" saves as "rec.mp4".
     * Paths without '/' are logged and skipped, and the queue is started once after all are added.
     */
    private <Model extends RecModel> void
    downloadMultipleRecordings(Context context, List<Model> selectedRecList) {
        RecordingDownloadManager.checkAllowDownloadRec(context, selectedRecList,
                recList -> {
                    if (recList.size() == 1) {
                        downloadSingleRecording(context, recList);
                        return Unit.INSTANCE;
                    }
                    for (RecModel model : recList) {
                        int index = model.getFileName().lastIndexOf("/");

                        if (index < 0) {
                            LogUtility.e(getTagName(), "Can not find filename: " + model.getFileName());
                            continue;
                        }
                        DownloadController.getInstance().addTask(R.id.nav_recording_list,
                                new SrvRecDownloadTask(model).getRequest(),
                                model.getFileName().substring(index + 1));
                    }
                    DownloadController.getInstance().start(R.id.nav_recording_list);
                    return Unit.INSTANCE;
                });
    }

    /**
     * Downloads only the first recording of the checked list; a path without '/' is logged and
     * nothing is downloaded.
     */
    private <Model extends RecModel> void
    downloadSingleRecording(Context context, List<Model> selectedRecList) {
        RecordingDownloadManager.checkAllowDownloadRec(context, selectedRecList,
                recList -> {
                    final RecModel model = recList.get(0);

                    int index = model.getFileName().lastIndexOf("/");

                    if (index < 0) {
                        LogUtility.e(getTagName(), "Can not find filename: " + model.getFileName());
                    } else {
                        RecordingDownloadManager.handleRecordingDownload(context,
                                R.id.nav_recording_list,
                                model.getFileName().substring(index + 1), model);
                    }
                    return Unit.INSTANCE;
                });
    }


    /**
     * Looks only when the recording-list download group is non-empty, matching each selected
     * recording by the file name after its last '/'; the first match returns true.
     */
    public boolean isFileDownloading(List<RecModel> selectedRecList) {
        if (!DownloadController.getInstance().isEmpty(R.id.nav_recording_list)) {
            for (RecModel model : selectedRecList) {
                String filepath = model.getFileName();

                int index = filepath.lastIndexOf("/");

                if (index < 0) {
                    LogUtility.e(getTagName(), "Can not find filename: " + filepath);
                } else {
                    String filename = filepath.substring(index + 1);
                    if (DownloadController.getInstance().isFileDownloading(R.id.nav_recording_list, filename)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * onReloadCompleted follows a finished reload or a delete; onDataStateChanged follows a lock
     * or unlock.
     */
    public interface RecDataListener {
        void onReloadCompleted();

        void onDataStateChanged();
    }

    public interface RecDeleteListener {
        void onRecDelete(List<RecModel> recList);
    }
}

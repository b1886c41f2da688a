/*
 * Singleton that drives the camera list screen. It loads camera data through
 * GlobalCameraDataFetcher or list tasks; every successful load ends in allReqComplete, which
 * notifies data listeners and schedules a reload of cameras the data manager still reports as
 * executing, with a delay that doubles up to ten minutes. Delete and enable/disable show a
 * non-cancelable progress dialog, report the outcome, and then resync the affected cameras. The
 * fragment, list view and adapter must be set before load, the filter methods or updateCameraList
 * run, because those use them without null checks. Each path clears the shared polling handler
 * before it schedules a reload, so only one reload is pending at a time.
 */
package com.zalvono.dscam.camera;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.CameraBaseAdapter;
import com.zalvono.dscam.fragments.CameraFragment;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.recording.RecPageController;
import com.zalvono.dscam.recording.RecPageFilterModel;
import com.zalvono.dscam.tasks.GlobalCameraDataFetcher;
import com.zalvono.dscam.tasks.camera.SVSCamDeleteTask;
import com.zalvono.dscam.tasks.camera.SrvCameraListTailTask;
import com.zalvono.dscam.tasks.camera.SrvCameraOperateTask;
import com.zalvono.dscam.tasks.camera.SrvCameraStatusTask;
import com.zalvono.dscam.ui.BaseListView;
import com.zalvono.dscam.views.CameraView;
import com.zalvono.dscam.webapi.param.camera.SVSCamDeleteParam;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;
import com.zalvono.svslib.core.util.SVSUtils;
import com.zalvono.svslib.ui.utils.SVSSnackbarBuilderKt;
import com.zalvono.sylibx.switchaccount.core.ui.widget.CustomProgressDialog;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraController {

    private static CameraController mInstance;
    /**
     * Upper bound for the polling backoff in allReqComplete.
     */
    private static final long TEN_MINUTES_IN_MILLIS = 10 * 60 * 1000;
    private static final int INITIAL_POLLING_DELAY_MILLIS = 5000;

    /**
     * Current backoff delay. It is reset to the initial five seconds by load, loadNewestCameras,
     * onDeleteFinish and loadPartialCameras with needInit, and doubled by each allReqComplete that
     * finds cameras still executing.
     */
    private long pollingDelay;

    public interface OnCameraDeletedListener {
        void onCameraDeleted();
    }

    public interface CamDataListener {
        void onCameraDataReady();
    }

    private final CameraDataManager mDataMgr = CameraDataManager.getInstance();

    private CameraFragment mFragment = null;
    private BaseListView mListView = null;
    private CameraBaseAdapter mAdapter = null;
    /**
     * Milliseconds since epoch as a string; set at construction and on every non-silent load.
     */
    private String mStrUpdateTimeStamp = null;

    private final Handler mPollingHandler = new Handler();
    private final ArrayList<CamDataListener> mCamDataListener = new ArrayList<>();
    private final ArrayList<OnCameraDeletedListener> mCameraDeletedListeners = new ArrayList<>();
    private CustomProgressDialog mLoadingMask = null;

    public CameraController() {
        pollingDelay = INITIAL_POLLING_DELAY_MILLIS;
        mStrUpdateTimeStamp = String.valueOf(System.currentTimeMillis());
    }

    public static CameraController getInstance() {
        // Double-checked locking so the lock is only taken while the instance is missing.
        if (mInstance == null) {
            synchronized (CameraController.class) {
                if (mInstance == null) {
                    mInstance = new CameraController();
                }
            }
        }
        return mInstance;
    }

    /**
     * setFragment
     * @param fragment from CameraFragment
     */
    public void setFragment(Fragment fragment) {
        synchronized (RecPageController.class) {
            this.mFragment = (CameraFragment) fragment;
        }
    }

    /**
     * setListView
     * @param listView camera list view
     */
    public void setListView(BaseListView listView) {
        synchronized (CameraController.class) {
            this.mListView = listView;
        }
    }

    /**
     * setAdapter
     * @param adapter camera list adapter
     */
    public void setAdapter(CameraBaseAdapter adapter) {
        synchronized (CameraController.class) {
            this.mAdapter = adapter;
        }
    }

    /**
     * getAdapter
     * @return camera list adapter
     */
    public CameraBaseAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Clear filter and refresh
     */
    public void clearFilterAndRefresh() {
        // Reset Search Filter.
        RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.CAMERALIST).reset(
                SourceFilterListModel.SourceFilterType.CAMERALIST);

        // The filter is reset first so that doListFiltered rebuilds the adapter without it and
        // hides the search result bar.
        mAdapter.resetSelectedPosition();
        doListFiltered();
    }

    /**
     * Load camera list from server
     */
    public void load(boolean blSilent) {
        // Resets the backoff and drops any pending poll, so a scheduled reload cannot run on top
        // of this fetch.
        pollingDelay = INITIAL_POLLING_DELAY_MILLIS;
        mPollingHandler.removeCallbacksAndMessages(null);
        // A non-silent load disables the toolbar buttons and shows the busy page; updateCameraList
        // re-enables all three buttons and restores the normal page. Silent loads, used as
        // fallbacks after failures, leave the UI alone.
        if (!blSilent) {
            mStrUpdateTimeStamp = String.valueOf(System.currentTimeMillis());
            mFragment.setMoreBtnEnabled(false);
            mFragment.setSearchBtnEnabled(false);
            mFragment.setAddBtnEnabled(false);
            mListView.updatePageView(BaseListView.PAGE_STATE.BUSY);
        }
        GlobalCameraDataFetcher.INSTANCE.fetchData(this::allReqComplete, false);
    }

    /**
     * Fetches only the newest `limit` cameras and merges them into the data manager; on any error
     * it falls back to a full silent load.
     */
    public void loadNewestCameras(int limit) {
        pollingDelay = INITIAL_POLLING_DELAY_MILLIS;
        mPollingHandler.removeCallbacksAndMessages(null);
        new SrvCameraListTailTask(limit)
                .setOnCompleteListener(vo -> {
                    mDataMgr.updateCameraList(vo.getData().getCameras());
                    allReqComplete();
                })
                .setOnExceptionListener(e -> load(true))
                .execute();
    }

    /**
     * The poll itself passes needInit false so the backoff keeps growing, while enable/disable
     * passes true to restart it. A null id list becomes an empty list.
     */
    public void loadPartialCameras(List<Integer> camIdList, boolean needInit) {
        if (needInit) {
            pollingDelay = INITIAL_POLLING_DELAY_MILLIS;
        }
        mPollingHandler.removeCallbacksAndMessages(null);
        GlobalCameraDataFetcher.INSTANCE.fetchData(this::allReqComplete, false,
                camIdList == null ? new ArrayList<>() : camIdList);
    }

    /**
     * Delete a camera.
     * @param camera A camera
     */
    public void deleteCam(FragmentActivity context, CamModel camera, boolean needKeepEvents) {
        showBlockingLoadingMask(context, R.string.conn_status_deleting);
        new SVSCamDeleteTask(new SVSCamDeleteParam(camera, needKeepEvents))
                .setOnCompleteListener(basicVo -> {
                    // A non-success result shows no snackbar but still updates the local list
                    // below.
                    if (basicVo.isSuccess()) {
                        // Camera deleted successfully, show snackbar.
                        SVSSnackbarBuilderKt.svsSnackbar(context.findViewById(android.R.id.content), builder -> {
                            builder.setMessage(SVSStringUtilsKt.synoStr(R.string.msg_cam_deleted, context,
                                    camera.getName()).toString());
                            return null;
                        }).show(Snackbar.LENGTH_SHORT);
                    }

                    // Re-fetch data and update camera list.
                    if (!needKeepEvents) {
                        mDataMgr.removeCamera(camera.getCamIdOnHost());
                        onDeleteFinish();
                    } else {
                        syncDeletedCameraThenFinish(camera.getCamIdOnHost());
                    }
                })
                .setOnExceptionListener(e -> {
                    // A timeout may mean the server completed the delete, so the camera is
                    // resynced rather than reported as failed. Other errors hide the mask and show
                    // a snackbar, and no delete listeners are called.
                    if (e instanceof SocketTimeoutException) {
                        syncDeletedCameraThenFinish(camera.getCamIdOnHost());
                    } else {
                        hideBlockingLoadingMask();
                        SVSSnackbarBuilderKt.svsSnackbar(context.findViewById(android.R.id.content), builder -> {
                            builder.setMessage(SVSStringUtilsKt.str(R.string.msg_cam_deleted_failed, context));
                            return null;
                        }).show(Snackbar.LENGTH_SHORT);
                    }
                })
                .execute();
    }

    /**
     * Enable/disable cam.
     *
     * @param context Parent activity.
     * @param list Cameras whose state will be changed.
     * @param isEnabled whether to enable or disable cam.
     */
    public void doCamEnabled(FragmentActivity context, List<CamModel> list, boolean isEnabled) {
        showBlockingLoadingMask(context, isEnabled ? R.string.str_enabling : R.string.str_disabling);
        new SrvCameraOperateTask(list)
                .setEnableTask(isEnabled)
                .setOnCompleteListener(basicVo -> {
                    FloatingPlayerManager.INSTANCE.updateCameraStatus(list);
                    SVSSnackbarBuilderKt.svsSnackbar(context.findViewById(android.R.id.content), builder -> {
                        // The message names only the first camera in the list.
                        builder.setMessage(SVSStringUtilsKt.synoStr(
                                isEnabled ? R.string.msg_cam_enabled : R.string.msg_cam_disabled,
                                context, list.get(0).getName()).toString());
                        return null;
                    }).show(Snackbar.LENGTH_SHORT);
                })
                .setOnExceptionListener(e -> {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.str_error)
                            .setMessage((e instanceof WebApiException)?
                                    ((WebApiException)e).getResId()
                                    : R.string.error_operation_failed)
                            .setPositiveButton(R.string.str_ok, null)
                            .show();
                })
                .setOnFinishListener(basicVo -> {
                    // Runs after both success and error. It clears pending polls, then schedules a
                    // partial reload of just the changed cameras with needInit true, which resets
                    // the backoff.
                    mPollingHandler.removeCallbacksAndMessages(null);
                    List<Integer> params = new ArrayList<>();
                    for (CamModel camera : list) {
                        params.add(camera.getCamIdOnHost());
                    }
                    // Poll the changed cameras again after the initial delay.
                    mPollingHandler.postDelayed(() -> loadPartialCameras(params, true),
                            INITIAL_POLLING_DELAY_MILLIS);
                    hideBlockingLoadingMask();
                })
                .execute();
    }

    /**
     * Get last update timestamp.
     * @return update time
     */
    public String getUpdateTimeStamp() {
        return mStrUpdateTimeStamp;
    }

    /**
     * check if previous setting is filtered
     * @return true if is filtered
     */
    public boolean isCamListFiltered() {
        return RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.CAMERALIST)
                .isFiltered(SourceFilterListModel.SourceFilterType.CAMERALIST);
    }

    /**
     * check if searching result layout was shown
     * @return true if is shown
     */
    public boolean isSearchResultBarVisible() {
        return mListView.getSearchResultLayoutVisibility() == View.VISIBLE;
    }

    /**
     * Do search filter
     */
    public void doListFiltered() {
        // Unlike updateCameraList, this keeps the current selection and re-enables only the More
        // button.
        mAdapter.initialListModel();
        mAdapter.notifyDataSetChanged();
        mListView.setSearchResultLayoutVisibility(isCamListFiltered());
        mListView.updateSearchResult(mAdapter.getListItemCount());
        mFragment.setMoreBtnEnabled(true);
        mListView.updatePageView(BaseListView.PAGE_STATE.NORMAL);
    }

    public void addCamDataListener(CamDataListener listener) {
        mCamDataListener.add(listener);
    }
    public void removeCamDataListener(CamDataListener listener) {
        mCamDataListener.remove(listener);
    }

    public void addOnCameraDeletedListener(OnCameraDeletedListener listener) {
        mCameraDeletedListeners.add(listener);
    }
    public void removeOnCameraDeletedListener(OnCameraDeletedListener listener) {
        mCameraDeletedListeners.remove(listener);
    }

    /**
     * Rebuilds the list after a data change: it resets the selection, recomputes the filtered
     * items and result count, and re-enables the buttons that a non-silent load disabled.
     */
    public void updateCameraList() {
        mAdapter.resetSelectedPosition();
        mAdapter.initialListModel();
        mListView.setSearchResultLayoutVisibility(isCamListFiltered());
        mListView.updateSearchResult(mAdapter.getListItemCount());
        mListView.updatePageView(BaseListView.PAGE_STATE.NORMAL);
        mFragment.setMoreBtnEnabled(true);
        mFragment.setSearchBtnEnabled(true);
        mFragment.setAddBtnEnabled(true);
        mAdapter.notifyDataSetChanged();
    }

    public void notifyDataReady() {
        // Iterates the live list, so a listener must not register or unregister from inside
        // onCameraDataReady.
        for (CamDataListener listener : mCamDataListener) {
            listener.onCameraDataReady();
        }
    }

    /**
     * Backoff example: starting at 5000 ms, reloads are scheduled after 5 s, 10 s, 20 s and so on
     * up to 320 s, then 640000 is capped to 600000 and stays there. When no camera is executing,
     * nothing is scheduled and the delay is left unchanged.
     */
    private void allReqComplete() {
        notifyDataReady();
        List<Integer> executingCameraIds = mDataMgr.getExecutingCameras();
        if (!executingCameraIds.isEmpty()) {
            mPollingHandler.removeCallbacksAndMessages(null);
            // The scheduled reload uses the id list captured now, not the data manager's state
            // when it fires.
            mPollingHandler.postDelayed(() -> loadPartialCameras(executingCameraIds, false), pollingDelay);
            pollingDelay = Math.min(pollingDelay * 2, TEN_MINUTES_IN_MILLIS);
        }
    }

    /**
     * Fetches the status of one camera. If the response has no camera data, or the request fails,
     * a full silent load is started. onDeleteFinish then runs at once in every case, so delete
     * listeners may be called before that full load returns.
     */
    private void syncDeletedCameraThenFinish(int syncCamId) {
        List<Integer> camIdList = Collections.singletonList(syncCamId);
        new SrvCameraStatusTask(camIdList)
                .setOnCompleteListener(camListVo -> {
                    if (camListVo == null || camListVo.getData() == null || camListVo.getData().getCameras() == null) {
                        load(true);
                    } else {
                        // The local entries for these ids are replaced by whatever the server
                        // returned for them.
                        mDataMgr.replaceCameras(camIdList, camListVo.getData().getCameras());
                    }
                    onDeleteFinish();
                })
                .setOnExceptionListener(e -> {
                    load(true);
                    onDeleteFinish();
                })
                .execute();
    }

    private void onDeleteFinish() {
        // Resets the backoff and restarts polling through allReqComplete, so data listeners
        // refresh before the delete listeners run; the mask is hidden last.
        pollingDelay = INITIAL_POLLING_DELAY_MILLIS;
        mPollingHandler.removeCallbacksAndMessages(null);
        allReqComplete();

        // Iterate over a copy so listeners may unregister while being notified.
        ArrayList<OnCameraDeletedListener> cameraDeletedListenerCopy = new ArrayList<>(mCameraDeletedListeners);
        for (OnCameraDeletedListener listener : cameraDeletedListenerCopy) {
            listener.onCameraDeleted();
        }
        hideBlockingLoadingMask();
    }

    private void hideBlockingLoadingMask() {
        if (mLoadingMask != null) {
            Dialog dialog = mLoadingMask.getDialog();
            // The dialog is dismissed only while its activity is still valid. The reference is
            // cleared in every case, so a later show never touches a stale dialog.
            if (dialog != null) {
                // The parent context could become invalid.
                Activity activity = SVSUtils.INSTANCE.getActivity(dialog.getContext());
                if (activity != null && SVSUtils.INSTANCE.isActivityLegal(activity)) {
                    mLoadingMask.dismiss();
                }
            }
        }
        mLoadingMask = null;
    }

    private void showBlockingLoadingMask(Activity context, int msgResId) {
        // Any previous mask is hidden first, so only one is shown. It cannot be cancelled by the
        // user and is removed by onDeleteFinish, by the delete error branch, or by the
        // enable/disable finish listener.
        hideBlockingLoadingMask();
        mLoadingMask = new CustomProgressDialog(context)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setIndeterminate(true)
                .setMessage(msgResId);
        mLoadingMask.show();
    }
}

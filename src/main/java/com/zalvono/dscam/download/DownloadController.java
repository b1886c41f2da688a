/*
 * Keeps one process-wide queue of downloads per type id. Each type runs one AsyncTask at a time,
 * streaming an ApiRequest into a MediaStore entry, and a bottom hint panel shows the progress.
 * mTaskHash holds each type's ordered (file name, task) list. mIsTaskTypeCanceled is the cancel
 * flag that the background copy loops poll. addTask only queues. start clears the flag, posts a
 * START bus event and calls doNextTask, which executes the first pending task. Each task's
 * onPostExecute or onCancelled posts doNextTask again, so the queue advances by itself.
 * updateDownloadPanelVisibility first runs updateTaskHash, which clears fully finished lists and
 * posts IDLE, then sizes and animates the panel. A range-export variant polls server-side export
 * progress before downloading.
 */
package com.zalvono.dscam.download;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.net.ApiRequest;
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent;
import com.zalvono.dscam.recording.BusProvider;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.model.SVSManager;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.vos.rec.SVSRecGetRangeExportProgressVo;
import com.zalvono.sylib.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

public class DownloadController {
    private static final String TAG = DownloadController.class.getSimpleName();

    /**
     * The value clearBottomMargin restores; the animation applies bottomMargin to the panel on
     * each frame.
     */
    public static final int DEFAULT_BOTTOM_MARGIN = 0;

    /**
     * Subfolder created under DCIM for media, or under Download for zip files.
     */
    private final String mFolderName = "DScam";

    public enum Status {
        START, IDLE
    }

    /**
     * The payload posted on BusProvider for each START or IDLE change of a type.
     */
    public class DownloadStatus {
        public int mId;
        public Status mStatus;

        public DownloadStatus(int id, Status status) {
            mId = id;
            mStatus = status;
        }
    }

    private static DownloadController mInstance = null;

    /**
     * List order is run order. Finished entries stay in the list, counted by the panel, until
     * updateTaskHash clears the whole list.
     */
    private final HashMap<Integer, ArrayList<Pair<String,AsyncTask<Integer, Void, File>>>> mTaskHash = new HashMap<>();
    /**
     * Concurrent because doInBackground threads read it while the UI thread writes it. A type's
     * entry is set by start or stop, and it must be present before any task of that type reads it.
     */
    private final Map<Integer, Boolean> mIsTaskTypeCanceled = new ConcurrentHashMap<>();
    /**
     * Used for dialogs and the network check; both are skipped while it is null.
     */
    private Activity mActivity = null;
    private DownloadHintPanel mDownloadHintPanel = null;
    /**
     * The type whose queue the panel shows and that the cancel button and permission result act
     * on.
     */
    private int mCurType = 0;
    private boolean mForceHide = false;
    /**
     * One animator is reused and ended early when visibility flips during a running animation.
     */
    private ValueAnimator mAnimator;
    /**
     * Shared by every range-export task. doNextTask reads it to suppress the done toast after a
     * failed export.
     */
    private boolean rangeExportFailed = false;
    /**
     * The last export percentage a progress poll reported.
     */
    private int progress = 0;
    private int bottomMargin = DEFAULT_BOTTOM_MARGIN;

    private AlertDialog downloadFailedAlertDialog = null;

    /**
     * Created lazily under the class lock, so concurrent first calls share a single instance.
     */
    public static DownloadController getInstance() {
        if (mInstance == null) {
            synchronized (DownloadController.class) {
                if (mInstance == null) {
                    mInstance = new DownloadController();
                    LogUtility.d(TAG, "Create a new controller");
                }
            }
        }
        return mInstance;
    }

    /**
     * Stops every queue before dropping the instance, so the next getInstance starts with empty
     * queues and flags.
     */
    public static void release() {
        if (DownloadController.mInstance != null) {
            synchronized (DownloadController.class) {
                if (DownloadController.mInstance != null) {
                    DownloadController.mInstance.stopAllTasks();
                    DownloadController.mInstance = null;
                    LogUtility.d(TAG, "Release this controller");
                }
            }
        }
    }

    public DownloadController() {
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * The storage permission asked before a download: granted starts the queued downloads of the
     * current type, refused drops them.
     */
    public void handleRequestPermissionsCallback(String[] permissions, int[] grantResults) {
        // Granted only if there is at least one result and every result is PERMISSION_GRANTED. An
        // empty array, as after a cancelled request, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // Granted with nothing queued for the current type does nothing.
        if (granted && !isEmpty(mCurType)) {
            start(mCurType);
        } else if (!granted) {
            stopTask(mCurType);
        }
    }

    public void setDownloadHintPanel(DownloadHintPanel downloadHintPanel) {
        mDownloadHintPanel = downloadHintPanel;
        // The confirmation stops whichever type is current when "yes" is pressed, not when the
        // button was set up.
        downloadHintPanel.findViewById(R.id.button_cancel).setOnClickListener(v -> new AlertDialog.Builder(mActivity)
                .setTitle(R.string.str_download)
                .setMessage(R.string.str_confirm_cancel_download)
                .setPositiveButton(R.string.str_yes, (dialog, which) -> stopTask(mCurType))
                .setNegativeButton(R.string.str_cancel, null)
                .show());
    }

    public void setCurType(int typeId) {
        mCurType = typeId;
        updateDownloadPanelVisibility();
    }

    /**
     * Queued tasks do not run until start(typeId).
     */
    public void addTask(int typeId, ApiRequest<InputStream> request, String saveFileName) {
        if (!mTaskHash.containsKey(typeId)) {
            mTaskHash.put(typeId, new ArrayList<>());
        }
        // File names are not checked for duplicates; isFileDownloading can be asked first.
        mTaskHash.get(typeId).add(new Pair<>(saveFileName, genTask(request, saveFileName, typeId)));
    }

    @Deprecated
    public void addRangeExportTask(int typeId, ApiSrvEvent<InputStream> request, String saveFileName, int camId, int infoId) {
        if (!mTaskHash.containsKey(typeId)) {
            mTaskHash.put(typeId, new ArrayList<>());
        }
        mTaskHash.get(typeId).add(new Pair<>(saveFileName, genRangeExportTask(request, saveFileName, typeId, camId, infoId)));
    }

    public void start(int typeId) {
        // The flag is cleared before doNextTask, because a previous stop leaves it true and
        // doNextTask would otherwise start nothing.
        mIsTaskTypeCanceled.put(typeId, false);
        fireEvent(typeId, Status.START);
        doNextTask(typeId);
    }

    public void stopAllTasks() {
        // stop clears each list but keeps its key, so the key set is not changed while it is
        // iterated.
        for (int type : mTaskHash.keySet()) {
            stop(type);
        }
        updateDownloadPanelVisibility();
    }

    public void stopTask(int type) {
        stop(type);
        updateDownloadPanelVisibility();
    }

    /**
     * True when every type's list is missing or empty, even if other types were used before.
     */
    public boolean isEmpty() {
        for (int type : mTaskHash.keySet()) {
            if (mTaskHash.get(type) != null && !mTaskHash.get(type).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean isEmpty(int typeId) {
        return mTaskHash.get(typeId) == null || mTaskHash.get(typeId).isEmpty();
    }

    /**
     * Pending and running tasks count. Finished entries not yet cleared do not.
     */
    public boolean isFileDownloading(int typeId, String fileName){
        if (!mTaskHash.containsKey(typeId)) {
            return false;
        }

        ArrayList<Pair<String,AsyncTask<Integer, Void, File>>> list = mTaskHash.get(typeId);

        for (int i=0; i<list.size(); i++){
            if (list.get(i).first.equals(fileName)
                    && (list.get(i).second.getStatus() != AsyncTask.Status.FINISHED)){
                return true;
            }
        }

        return false;
    }

    public void setForceHide(boolean hide) {
        mForceHide = hide;
        updateDownloadPanelVisibility();
    }

    public void updateDownloadPanelVisibility() {
        // Runs first so lists whose tasks all finished are cleared and no longer counted as
        // visible.
        updateTaskHash();
        // If mDownloadHintPanel is null, no need to update visibility
        if (mDownloadHintPanel == null) {
            return;
        }

        int actualVisibility = View.GONE;
        if (mTaskHash.containsKey(mCurType)) {
            ArrayList<Pair<String,AsyncTask<Integer, Void, File>>> list = mTaskHash.get(mCurType);
            if (!list.isEmpty()) {
                actualVisibility = View.VISIBLE;
                int finished = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).second.getStatus() == AsyncTask.Status.FINISHED) {
                        finished++;
                    }
                }
                // + 1 to avoid infinite counting (all tasks are stopped)
                mDownloadHintPanel.setCount(Math.min(finished + 1, list.size()), list.size());
                // If all tasks are finished, use GONE
                if(finished >= list.size()) {
                    actualVisibility = View.GONE;
                }
            }
        }
        // A forced hide jumps any animation to its end and hides at once, ignoring the computed
        // visibility.
        if (mForceHide) {
            if (mAnimator != null) {
                mAnimator.end();
            }
            mDownloadHintPanel.setVisibility(View.GONE);
            return;
        }

        setAnimatedVisibility(actualVisibility);
    }

    public void setBottomMargin(int marginBottom) {
        bottomMargin = marginBottom;
    }

    public void clearBottomMargin() {
        bottomMargin = DEFAULT_BOTTOM_MARGIN;
    }

    @Deprecated
    private AsyncTask<Integer, Void, File> genRangeExportTask(ApiSrvEvent<InputStream> request, String saveFileName, int typeId, int camId, int infoId) {
        return new RangeExportDownloadTask(request, saveFileName, typeId, camId, infoId);
    }

    private AsyncTask<Integer, Void, File> genTask(ApiRequest<InputStream> request, String saveFileName, int typeId) {

        return new DownloadTask(request, saveFileName, typeId);
    }

    /**
     * Inserts a pending MediaStore entry, streams the request body into it, and publishes it by
     * clearing IS_PENDING unless the type was cancelled. Cancelled or failed downloads delete the
     * entry.
     */
    private File saveToMediaStore(ApiRequest<InputStream> request, String saveFileName, int typeId) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + mFolderName);
        values.put(MediaStore.MediaColumns.TITLE, saveFileName);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, saveFileName);
        // While IS_PENDING is 1, other apps do not see the item until it is cleared below.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        ContentResolver resolver = SVSManager.INSTANCE.getContext().getContentResolver();
        Uri collection;
        // ".mp4" goes to the video collection and other names go to images. A ".zip" name is then
        // switched to the Files collection under Download, so "export.zip" ends up in
        // Download/DScam.
        if (saveFileName.endsWith(".mp4")) { // video
            collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else { // photo
            collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        }
        if (saveFileName.endsWith(".zip")) {
            collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + mFolderName);
        }

        Uri itemUri = resolver.insert(collection, values);

        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(itemUri, "w");
             FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
             InputStream io = request.call()) {
            byte[] buf = new byte[1024];
            int len;
            LogUtility.d(TAG, "Start :" + itemUri.getPath());

            // The cancel flag is checked before each 1 KiB write, so stop() halts a running copy
            // within one buffer.
            while ((len = io.read(buf)) > 0) {
                if (mIsTaskTypeCanceled.get(typeId)) {
                    break;
                }
                fos.write(buf, 0, len);
            }
            fos.close();
            io.close();
            pfd.close();

            // A cancelled copy leaves a partial file, so its entry is removed.
            if (mIsTaskTypeCanceled.get(typeId)) {
                LogUtility.d(TAG, String.format("Canceled and delete the file [%s]", itemUri.getPath()));
                try {
                    resolver.delete(itemUri, null, null);
                } catch (Exception e) {
                    LogUtility.e(TAG, "Fail to delete broken file", e);
                }
            }
        } catch (Exception e) {
            // Any failure in open, request or copy shows the failure dialog and removes the entry.
            hintDownloadFailed();
            LogUtility.e(TAG, "Fail to execute download task", e);
            try {
                resolver.delete(itemUri, null, null);
            } catch (Exception ex) {
                LogUtility.e(TAG, "Fail to delete broken file", ex);
            }
        }

        values.clear();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);

        // Only an uncancelled download is made visible by clearing IS_PENDING.
        if (!mIsTaskTypeCanceled.get(typeId)) {
            try {
                resolver.update(itemUri, values, null, null);
            } catch (Exception e) {
                LogUtility.e(TAG, "Fail to update downloaded file", e);
            }
        }
        // The File wraps the content Uri's path, not a filesystem path chosen here.
        return new File(itemUri.getPath());
    }

    /**
     * Called from background threads, so the dialog is built on the UI thread. A dialog that is
     * still showing is not opened twice.
     */
    private void hintDownloadFailed() {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(() -> {
            if (downloadFailedAlertDialog == null || !downloadFailedAlertDialog.isShowing()) {
                downloadFailedAlertDialog = new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.str_download)
                        .setMessage(R.string.commfail)
                        .setPositiveButton(R.string.str_ok, null)
                        .show();
            }
        });
    }

    /**
     * Sets the flag first so the running copy loop breaks. cancel(false) does not interrupt the
     * thread. Clearing the list drops pending tasks so they never run. IDLE is posted even if
     * nothing was running.
     */
    private void stop(int typeId) {
        if (!mTaskHash.containsKey(typeId)){ return; }
        mIsTaskTypeCanceled.put(typeId, true);
        if (!mTaskHash.get(typeId).isEmpty()
                && mTaskHash.get(typeId).get(0).second.getStatus() == AsyncTask.Status.RUNNING) {
            mTaskHash.get(typeId).get(0).second.cancel(false);
        }
        mTaskHash.get(typeId).clear();
        fireEvent(typeId, Status.IDLE);
    }

    private void doNextTask(int typeId) {
        // Without a connection every type is stopped, not only this one.
        if (mActivity != null && !NetworkUtils.isNetworkConnected(mActivity)) {
            stopAllTasks();
            return;
        }
        if (mTaskHash.containsKey(typeId)
                && !mIsTaskTypeCanceled.get(typeId)
                && !mTaskHash.get(typeId).isEmpty()) { // if it has pending task
            ArrayList<Pair<String,AsyncTask<Integer, Void, File>>> list = mTaskHash.get(typeId);
            // Starts the first pending task unless a running one comes before it. [FINISHED,
            // RUNNING, PENDING] waits. [FINISHED, PENDING] executes index 1.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).second.getStatus() == AsyncTask.Status.PENDING) {
                    list.get(i).second.execute();
                    break;
                } else if (list.get(i).second.getStatus() == AsyncTask.Status.RUNNING) {
                    break;
                }
            }
            updateDownloadPanelVisibility();
        }

        // An empty list here means updateTaskHash just cleared it after all tasks finished. The
        // toast is shown only for the recording list, and only if the last range export did not
        // fail.
        if (mTaskHash.containsKey(typeId)
                && !mIsTaskTypeCanceled.get(typeId)
                && mTaskHash.get(typeId).isEmpty()) { // if all tasks are finished
            MainActivity mainActivity = SynoUtils.getMainActivity();
            if (mainActivity != null) {
                if (typeId == R.id.nav_recording_list && !rangeExportFailed) {
                    Toast.makeText(mainActivity, R.string.rec_download_done_msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Counts finished tasks from the front and stops at the first unfinished one. Only a list
     * whose tasks all finished is cleared and reported IDLE. An empty list also meets the test, so
     * IDLE is posted again for it on every refresh.
     */
    private void updateTaskHash() {
        for (int type : mTaskHash.keySet()) {
            ArrayList<Pair<String,AsyncTask<Integer, Void, File>>> list = mTaskHash.get(type);
            int finished = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).second.getStatus() == AsyncTask.Status.FINISHED) {
                    finished++;
                } else {
                    break;
                }
            }
            if (finished >= list.size()) {
                list.clear();
                fireEvent(type, Status.IDLE);
            }
        }
    }

    private void fireEvent(int type, Status status) {
        BusProvider.post(new DownloadStatus(type, status));
    }

    /**
     * Runs only when visibility actually changes. Showing sets VISIBLE first and grows the content
     * height from 0 to the bar height. Hiding shrinks it and sets GONE in the end listener. The
     * floating player is shifted by the same height.
     */
    private void setAnimatedVisibility(final int visibility) {
        if (mDownloadHintPanel != null) {
            if (mDownloadHintPanel.getVisibility() != visibility) {
                int animatedHeight = SynoUtils.getDimension(R.dimen.selection_mode_bottom_bar_height);
                // A new animator is built only when none is running. A running one is ended, which
                // fires its old end listener, before the listeners are replaced.
                if (mAnimator == null || !mAnimator.isStarted()) {
                    mAnimator = new ValueAnimator();
                    mAnimator.setDuration(200);
                    mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    mAnimator.addUpdateListener(animator -> {
                        // The content height follows the animated value. The bottom margin is
                        // reapplied each frame, which assumes the panel's parent is a
                        // DrawerLayout.
                        mDownloadHintPanel.getContentLayout().getLayoutParams().height = (int) animator.getAnimatedValue();
                        ((DrawerLayout.LayoutParams) mDownloadHintPanel.getLayoutParams()).bottomMargin = bottomMargin;
                        mDownloadHintPanel.requestLayout();
                        mDownloadHintPanel.getContentLayout().requestLayout();
                    });
                } else {
                    mAnimator.end();
                }
                if (visibility == View.VISIBLE) {
                    mDownloadHintPanel.setVisibility(visibility);
                    mAnimator.setIntValues(0, animatedHeight);
                    FloatingPlayerManager.INSTANCE.shift(animatedHeight);
                } else {
                    mAnimator.setIntValues(animatedHeight, 0);
                    FloatingPlayerManager.INSTANCE.shift(0);
                }
                // Clears the previous end listener so only the latest target visibility is applied
                // when this run ends. Update listeners are not affected.
                mAnimator.removeAllListeners();
                mAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mDownloadHintPanel.setVisibility(visibility);
                    }
                });
                mAnimator.start();
            }
        }
    }

    /**
     * Asks the server for export progress every 3 seconds, up to 51 polls (counting 0 to 50). At
     * 100% it downloads through DownloadTask. Otherwise it reports failure.
     */
    private class RangeExportDownloadTask extends DownloadTask implements TagName {
        private final int camId;
        private final int infoId;
        private String fileExt = "";

        public RangeExportDownloadTask(ApiSrvEvent<InputStream> request, String saveFileName, int typeId, int camId, int infoId) {
            super(request, saveFileName, typeId);
            this.camId = camId;
            this.infoId = infoId;
        }

        @Override
        protected File doInBackground(Integer... integers) {
            // These are controller fields, so each task resets them when it starts.
            progress = 0;
            rangeExportFailed = false;
            int counting = 0;
            // waiting for range export at most about 150 seconds
            while (progress != 100 && counting <= 50) { // about 3 seconds each time
                if (mIsTaskTypeCanceled.get(type)) {
                    LogUtility.d(getTagName(), "Canceled Range Export");
                    return null;
                } else {
                    // The callbacks update progress, fileExt and rangeExportFailed, and the loop
                    // re-reads them after the call.
                    checkRangeExportProgress(type, fileName, camId, infoId);

                    // Break out directly if failed
                    if (rangeExportFailed) {
                        LogUtility.e(getTagName(), "Range export failed");
                        break;
                    }

                    LogUtility.d(getTagName(), "Waiting the " + counting + "th times, progress: " + progress);
                    counting++;
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        LogUtility.d(getTagName(), "Interrupted when sleeping");
                    } catch (Exception e) {
                        LogUtility.e(getTagName(), "Something went wrong Exception", e);
                    }
                }
            }

            if (progress == 100 && !rangeExportFailed) {
                LogUtility.d(getTagName(), "Do Range Export Download");
                if (!TextUtils.isEmpty(fileExt)) {
                    // Appends the extension the server reported: "clip" with "mp4" becomes
                    // "clip.mp4", which then picks the video collection.
                    fileName = fileName + "." + fileExt;
                }
                return super.doInBackground(integers);
            } else {
                LogUtility.e(getTagName(), "Do not DL, progress:" + progress);
                // Also covers timing out below 100%, so the done toast is suppressed.
                rangeExportFailed = true;
                hintDownloadFailed();
            }
            return null;
        }

        private void checkRangeExportProgress(int type, String fileName, int camId, int infoId) {
            RecordingDownloadManager.INSTANCE.doGetRangeExportProgress(type, fileName, camId, infoId, response -> {
                        // Responses of any other type leave progress unchanged, and polling goes
                        // on.
                        if (response instanceof SVSRecGetRangeExportProgressVo) {
                            SVSRecGetRangeExportProgressVo.ResponseVo data = ((SVSRecGetRangeExportProgressVo)response).getData();
                            if (data != null) {
                                progress = data.getProgress();
                                fileExt = data.getFileExt();
                            } else {
                                LogUtility.e(getTagName(), "Check range export progress returns null data");
                                rangeExportFailed = true;
                            }
                        }
                        return Unit.INSTANCE;
                    },
                    e -> {
                        LogUtility.e(getTagName(), "Check range export progress failed Exception", e);
                        rangeExportFailed = true;
                        return Unit.INSTANCE;
                    });
        }
    }

    /**
     * AsyncTask for downloading
     */
    private class DownloadTask extends AsyncTask<Integer, Void, File> {
        /**
         * Keyed to a queue type so the copy loop can read that type's cancel flag.
         */
        protected final int type;
        protected ApiRequest<InputStream> request;
        protected String fileName;

        public DownloadTask(ApiRequest<InputStream> request, String saveFileName, int typeId) {
            this.request = request;
            fileName = saveFileName;
            type = typeId;
        }

        @Override
        protected File doInBackground(final Integer... integers) {
            return saveToMediaStore(request, fileName, type);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LogUtility.d(TAG, "Canceled");
            // Posting lets this callback finish before the queue advances. After stop, doNextTask
            // sees the flag set and starts nothing.
            new Handler().post(() -> doNextTask(type));
        }

        @Override
        protected void onPostExecute(File file) {
            // The media scan runs only if a file exists at the returned path. The queue advances
            // either way.
            if (file != null && file.exists()) {
                // notify system media scan
                Context context = SVSManager.INSTANCE.getContext().getApplicationContext();
                MediaScannerConnection.scanFile(context, new String[]{ file.getAbsolutePath() }, null, (path, uri) -> {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    SVSManager.INSTANCE.getContext().sendBroadcast(intent);
                });
                LogUtility.d(TAG, "Done: " + file.toString());
            }

            new Handler().post(() -> doNextTask(type));
        }
    }
}

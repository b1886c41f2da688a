/*
 * Shows the live view of one camera. On every resume it queries the camera's capabilities, sets up
 * the options menu (PTZ, lens control, intercom door, recording, snapshot), picks a player (VLC,
 * HLS or MJPEG) and opens the audio stream and then the video stream through server tasks. While
 * the screen is shown, a status query repeats five seconds after each previous one ends. That
 * query pauses, resumes or stops the streams and refreshes the recording controls when status,
 * privileges or recording state change. onPause undoes all of this, and two-way audio sends
 * encoded microphone samples from a background thread over a hand-built HTTP upload socket.
 */
package com.zalvono.dscam.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvono.dscam.R;
import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.exceptions.ConnectionException;
import com.zalvono.dscam.exceptions.ErrorCodeException;
import com.zalvono.dscam.fragments.PtzPatrolListDialogFragment;
import com.zalvono.dscam.fragments.PtzPresetListDialogFragment;
import com.zalvono.dscam.fragments.TipDialogFragment;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.misc.ImageManager;
import com.zalvono.dscam.models.CameraInfoModel;
import com.zalvono.dscam.models.CameraModel;
import com.zalvono.dscam.models.LoginModel;
import com.zalvono.dscam.models.PtzPatrolListModel;
import com.zalvono.dscam.models.PtzPresetListModel;
import com.zalvono.dscam.models.SingleLiveviewModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera;
import com.zalvono.dscam.tasks.camera.IntercomDoorControlTask;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.tasks.SrvAudioStreamCloseTask;
import com.zalvono.dscam.tasks.SrvAudioStreamOpenTask;
import com.zalvono.dscam.tasks.SrvCameraCapabilityTask;
import com.zalvono.dscam.tasks.SrvCameraStatusTask;
import com.zalvono.dscam.tasks.SrvExternalRecordingTask;
import com.zalvono.dscam.tasks.SrvPtzAutoTask;
import com.zalvono.dscam.tasks.SrvPtzAutofocusTask;
import com.zalvono.dscam.tasks.SrvPtzMoveTask;
import com.zalvono.dscam.tasks.SrvPtzPatrolTask;
import com.zalvono.dscam.tasks.SrvPtzPresetTask;
import com.zalvono.dscam.tasks.SrvPtzZoomTask;
import com.zalvono.dscam.tasks.SrvSnapshotTakeTask;
import com.zalvono.dscam.tasks.SrvVideoStreamCloseTask;
import com.zalvono.dscam.tasks.SrvVideoStreamOpenTask;
import com.zalvono.dscam.utils.G711UCodec;
import com.zalvono.dscam.utils.NetworkUtils;
import com.zalvono.dscam.utils.PackageVersionUtils;
import com.zalvono.dscam.utils.PreferenceUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.SingleLiveView;
import com.zalvono.dscam.vos.svswebapi.misc.SrvExtRecVo;
import com.zalvono.sylibx.sycertificatemanager.CertificateTrustManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedList;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.videolan.libvlc.util.VLCUtil;
import com.zalvono.svslib.core.define.CamDefine;

/**
 * The preset and patrol dialogs report the user's choice back through the two FragmentListener
 * interfaces, which lead to doPreset and runPatrol.
 */
public class SingleLiveviewActivity extends ToolbarActivity implements PtzPresetListDialogFragment.FragmentListener, PtzPatrolListDialogFragment.FragmentListener {
    private static final String TAG = SingleLiveviewActivity.class.getSimpleName();
    /**
     * Delay in milliseconds between the end of one status query and the start of the next. It is
     * not a fixed period, so a slow query pushes later polls back.
     */
    protected static final int FIVE_SECONDS = 5000;

    private SingleLiveView mView;
    /**
     * Shared singleton that holds loading, recording, video type and stream URLs. onCreate resets
     * it so that nothing carries over from an earlier live view.
     */
    private SingleLiveviewModel mModel;
    /**
     * The menu fields stay null until onCreateOptionsMenu runs, and the capability or status
     * result may arrive before that. That is why every use below checks for null.
     * mRecordingMenuItem is also set back to null when the item is removed on small screens.
     */
    private Menu mMenu;
    private MenuItem mRecordingMenuItem;
    private MenuItem mOptionsMenuItem;
    private MenuItem mSnapshotMenuItem;
    private MenuItem mSubmenuRecordingMenuItem;
    private MenuItem mPtzPresetMenuItem;
    private MenuItem mPtzPatrolMenuItem;
    private MenuItem mAutofocusMenuItem;
    private MenuItem mAutopanMenuItem;
    private MenuItem mStartLensMenuItem;
    private MenuItem mStopLensMenuItem;
    private MenuItem mObjTrackingMenuItem;
    private MenuItem mManualAccessMenuItem;
    private CameraModel mCameraModel;
    /**
     * Each request type keeps its latest task so that a task still pending can be aborted before a
     * new one of the same kind starts, or when the screen pauses.
     */
    private SrvCameraCapabilityTask mCameraInfoTask;
    private SrvCameraStatusTask mCameraStatusTask;
    private SrvVideoStreamOpenTask mVideoOpenTask;
    private SrvAudioStreamOpenTask mAudioOpenTask;
    private SrvVideoStreamCloseTask mVideoCloseTask;
    private SrvAudioStreamCloseTask mAudioCloseTask;
    private SrvExternalRecordingTask mExternalRecTask;
    private SrvPtzPresetTask mPtzPresetTask;
    private SrvPtzPatrolTask mPtzPatrolTask;
    /**
     * Glide target for the HLS snapshot load; doSnapshot replaces it on every H264 snapshot.
     */
    private SimpleTarget mSnapshotGlideTarget;
    /**
     * Written on the UI thread and read on each pass of the recording thread's loop; volatile
     * makes a false written here stop that loop on its next pass.
     */
    private volatile boolean mTwowayAudio;

    /**
     * Guards the polling chain. The runnable starts a query only when this is false and sets it
     * true. The query's finish listener flips it and posts the next run, and onPause puts it back
     * to false after removing pending runs.
     */
    protected boolean mIsStatusQuerying = false;
    /**
     * Set when a status query returns no status and the streams were stopped. The next query that
     * returns a status reopens the streams and clears it.
     */
    protected boolean mIsStreamPaused = false;
    protected Handler mPeriodicQueryHandler = new Handler();
    /**
     * One poll step. Code calls it directly once a stream has started, or once the camera turns
     * out to be unavailable. fetchCameraStatus's finish listener then re-posts it with the
     * five-second delay.
     */
    protected Runnable mPeriodicQueryTask = new Runnable() {
        @Override
        public void run() {
            if (!mIsStatusQuerying) {
                // Flips false to true, which marks the query as in flight before it is started.
                mIsStatusQuerying = !mIsStatusQuerying;
                fetchCameraStatus();
            }
        }
    };

    /**
     * Callbacks the view uses for finished frame snapshots and for PTZ move and zoom gestures.
     */
    private SingleLiveView.ViewListener mjpegViewListener = new SingleLiveView.ViewListener() {

        // taskRunning marks a move request in flight, and taskQueue holds moves waiting behind it.
        // Together they send moves to the server one at a time, in the order they were pressed.
        private boolean taskRunning = false;
        private LinkedList<SrvPtzMoveTask> taskQueue = new LinkedList<>();

        @Override
        public void finishSnapshot(Bitmap bitmap) {
            SingleLiveviewActivity.this.finishSnapshot(bitmap);
        }

        @Override
        public void doPtzMove(SrvPtzMoveTask.PtzMoveDirection direction) {
            // Example: pressing left and then right quickly. Left is queued, taken straight back
            // out and run, and taskRunning becomes true. Right waits in the queue until left's
            // finish listener runs it. When right finishes the queue is empty, so taskRunning goes
            // back to false.
            SrvPtzMoveTask moveTask = new SrvPtzMoveTask();
            moveTask.setCameraId(mCameraModel.getId())
                    .setDirection(direction);
            // The next queued move starts when this one ends, whether it succeeded or failed.
            moveTask.setOnFinishListener(new NetworkTask.OnFinishListener() {
                @Override
                public void onFinish() {
                    if (!taskQueue.isEmpty()) {
                        SrvPtzMoveTask t = taskQueue.remove();
                        t.execute();
                    }
                    else {
                        taskRunning = false;
                    }
                }
            });
            moveTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
                @Override
                public void onException(Exception e) {
                    Log.e(TAG, "doPtzMove exception: ", e);
                }
            });
            taskQueue.add(moveTask);
            // Starts the queue only when nothing is in flight. Otherwise the finish listener of
            // the running move will pick this one up.
            if (!taskRunning) {
                SrvPtzMoveTask t = taskQueue.remove();
                t.execute();
                taskRunning = true;
            }
        }

        @Override
        public void doPtzZoom(SrvPtzZoomTask.PtzZoomControl control) {
            // Zoom requests are not queued: each one runs as soon as it is made, and its result is
            // ignored.
            SrvPtzZoomTask zoomTask = new SrvPtzZoomTask();
            zoomTask.setCameraId(mCameraModel.getId())
                    .setControl(control);
            zoomTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
                @Override
                public void onComplete(Void result) {
                }
            });
            zoomTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
                @Override
                public void onException(Exception e) {
                    Log.e(TAG, "SrvPtzZoom exception: ", e);
                }
            });
            zoomTask.execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get camera model from the intent
        mCameraModel = (CameraModel) this.getIntent().getSerializableExtra("singleLiveviewCameraModel");

        // The inflated layout is itself a SingleLiveView. It holds the toolbar, the players and
        // the PTZ controls, and gets a reference to this activity and to the listener.
        mView = (SingleLiveView) View.inflate(this, R.layout.activity_single_liveview, null);
        mView.setViewListener(mjpegViewListener);
        mView.setActivity(this);
        this.setContentView(mView);

        Toolbar toolbar = mView.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.setDisplayHomeAsUpEnabled(true);

        this.setTitle(mCameraModel.getName());

        mModel = SingleLiveviewModel.getInstance();
        mModel.reset();

        // Must run before the menu is created so that the action bar uses an overflow menu.
        getOverflowMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Show loading progress
        mModel.setLoading(true);

        // Fetch capability of the camera,
        // and start streaming if no error occurs.
        fetchCameraInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop two way audio.
        if (true == mTwowayAudio) {
            mView.ToggleTwoWayAudioBtn();
        }

        // Stop refreshing RecStatus
        mPeriodicQueryHandler.removeCallbacks(mPeriodicQueryTask);
        // Cleared after the pending poll is removed, so fetchCameraInfo or doStreaming can start a
        // fresh polling chain after the next resume.
        mIsStatusQuerying = false;

        // Abort all active stream opening tasks
        if (mVideoOpenTask != null && !mVideoOpenTask.isComplete()) {
            mVideoOpenTask.abort();
        }
        if (mAudioOpenTask != null && !mAudioOpenTask.isComplete()){
            mAudioOpenTask.abort();
        }

        // Abort camera status querying task
        if (mCameraStatusTask != null && !mCameraStatusTask.isComplete()) {
            mCameraStatusTask.abort();
        }

        // Stop video & audio stream
        mView.stopVideoStream();
        mView.stopAudioStream();

        // close video stream, results are ignored
        mVideoCloseTask = new SrvVideoStreamCloseTask();
        mVideoCloseTask.setCameraId(mCameraModel.getId());
        mVideoCloseTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Void result) {
                // no-op
            }
        });
        mVideoCloseTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                // no-op
            }
        });
        mVideoCloseTask.execute();

        // close audio stream
        mAudioCloseTask = new SrvAudioStreamCloseTask();
        // The audio close task takes the whole camera model, while the video close task takes only
        // the id.
        mAudioCloseTask.setCameraModel(mCameraModel);
        mAudioCloseTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Void result) {
                // no-op
            }
        });
        mAudioCloseTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                // no-op
            }
        });
        mAudioCloseTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_single_liveview, menu);

        // Get menu items.
        mMenu = menu;
        mSnapshotMenuItem = menu.findItem(R.id.snapshot);
        // Snapshot and manual recording are shown only when the logged-in account allows them. The
        // separate submenu recording item may be missing from the inflated menu, hence its null
        // check.
        mSnapshotMenuItem.setVisible(LoginModel.getInstance().getAllowLiveviewSnapshot());
        mRecordingMenuItem = menu.findItem(R.id.external_rec);
        mRecordingMenuItem.setVisible(LoginModel.getInstance().getAllowManualRec());
        mSubmenuRecordingMenuItem = menu.findItem(R.id.submenu_external_rec);
        if (mSubmenuRecordingMenuItem != null) {
            mSubmenuRecordingMenuItem.setVisible(LoginModel.getInstance().getAllowManualRec());
        }

        // The items below are only looked up here. The capability handler in fetchCameraInfo
        // decides which of them are visible.
        mOptionsMenuItem = menu.findItem(R.id.options);
        mPtzPresetMenuItem = menu.findItem(R.id.preset);
        mPtzPatrolMenuItem = menu.findItem(R.id.patrol);
        mAutofocusMenuItem = menu.findItem(R.id.autofocus);
        mAutopanMenuItem = menu.findItem(R.id.autopan);
        mObjTrackingMenuItem = menu.findItem(R.id.tracking);
        mStopLensMenuItem = menu.findItem(R.id.stop_lens);
        mStartLensMenuItem = menu.findItem(R.id.start_lens);
        mManualAccessMenuItem = menu.findItem(R.id.manual_access);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for item ids not handled here, so the event keeps going to the default
        // handling.
        boolean handled = true;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Handle the HOME / UP button
                this.onBackPressed();
                break;
            case R.id.snapshot:
                // Handle snapshot button.
                if (PackageVersionUtils.isSurveillanceStation7orAbove()) {
                    doSnapshotSS7();
                } else {
                    doSnapshot();
                }
                break;
            case R.id.external_rec:
            // The toolbar item and the submenu item both toggle the same external recording.
            case R.id.submenu_external_rec:
                // Handle external rec button
                doExternalRec();
                break;
            case R.id.preset:
                fetchPresetList();
                break;
            case R.id.patrol:
                fetchPatrolList();
                break;
            case R.id.manual_access:
            {
                // Asks the server to open the door tied to this camera. The owner DS id is passed
                // because the camera may belong to another recording server. A dialog reports
                // success or failure.
                IntercomDoorControlTask doorCtrlTask = new IntercomDoorControlTask(mCameraModel.getId(), mCameraModel.getOwnerDsId());
                doorCtrlTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Void aVoid) {
                        new AlertDialog.Builder(SingleLiveviewActivity.this)
                                .setTitle(R.string.manual_access)
                                .setMessage(R.string.alert_door_is_opened)
                                .setPositiveButton(R.string.str_ok, null)
                                .show();
                    }
                });
                doorCtrlTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
                    @Override
                    public void onException(Exception exception) {
                        new AlertDialog.Builder(SingleLiveviewActivity.this)
                                .setTitle(R.string.manual_access)
                                .setMessage(R.string.error_operation_failed)
                                .setPositiveButton(R.string.str_ok, null)
                                .show();
                    }
                });
                doorCtrlTask.execute();
                break;
            }
            case R.id.autofocus:
            {
                SrvPtzAutofocusTask ptzAutoFocusTask = new SrvPtzAutofocusTask();
                // The autofocus task has no listeners, so a failed request is not reported. The
                // catch only covers exceptions thrown while setting up or starting it.
                try {
                    ptzAutoFocusTask.setCameraId(mCameraModel.getId()).execute();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.autopan:
            {
                SrvPtzAutoTask ptzAutoPanTask = new SrvPtzAutoTask();
                // The Step move type starts automatic panning, and stop_lens below sends Stop for
                // the same method.
                ptzAutoPanTask.setCameraId(mCameraModel.getId())
                        .setMoveMethod(SrvPtzAutoTask.MoveMethod.AutoPan)
                        .setMoveType(SrvPtzAutoTask.MoveType.Step)
                        .setOnExceptionListener(new NetworkTask.OnExceptionListener() {
                            @Override
                            public void onException(Exception exception) {
                                showExceptionMsg(exception, R.string.str_start_lens_ctrl);
                            }
                        });
                ptzAutoPanTask.execute();
                break;
            }
            case R.id.tracking:
            {
                SrvPtzAutoTask ptzObjTrackingTask = new SrvPtzAutoTask();
                ptzObjTrackingTask.setCameraId(mCameraModel.getId())
                        .setMoveMethod(SrvPtzAutoTask.MoveMethod.ObjectTracking)
                        .setMoveType(SrvPtzAutoTask.MoveType.Step)
                        .setOnExceptionListener(new NetworkTask.OnExceptionListener() {
                            @Override
                            public void onException(Exception exception) {
                                showExceptionMsg(exception, R.string.str_start_lens_ctrl);
                            }
                        });
                ptzObjTrackingTask.execute();
                break;
            }
            case R.id.stop_lens:
            {
                // The menu does not record which automatic movement is running, so stopping sends
                // Stop for both AutoPan and ObjectTracking. Each request shows its own error if it
                // fails.
                SrvPtzAutoTask ptzStopAutoPanTask = new SrvPtzAutoTask();
                SrvPtzAutoTask ptzStopObjTrackingTask = new SrvPtzAutoTask();
                ptzStopAutoPanTask.setCameraId(mCameraModel.getId())
                        .setMoveMethod(SrvPtzAutoTask.MoveMethod.AutoPan)
                        .setMoveType(SrvPtzAutoTask.MoveType.Stop)
                        .setOnExceptionListener(new NetworkTask.OnExceptionListener() {
                            @Override
                            public void onException(Exception exception) {
                                showExceptionMsg(exception, R.string.str_stop_lens_ctrl);
                            }
                        });
                ptzStopObjTrackingTask.setCameraId(mCameraModel.getId())
                        .setMoveMethod(SrvPtzAutoTask.MoveMethod.ObjectTracking)
                        .setMoveType(SrvPtzAutoTask.MoveType.Stop)
                        .setOnExceptionListener(new NetworkTask.OnExceptionListener() {
                            @Override
                            public void onException(Exception exception) {
                                showExceptionMsg(exception, R.string.str_stop_lens_ctrl);
                            }
                        });
                ptzStopAutoPanTask.execute();
                ptzStopObjTrackingTask.execute();
                break;
            }
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;

        // Only key-up events are handled here; anything else goes straight to the superclass.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            handled = super.onKeyUp(keyCode, event);
            return handled;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (mMenu != null) {
                    // The hardware Menu key opens the options submenu directly, since
                    // getOverflowMenu hides the system's own menu-key handling.
                    mMenu.performIdentifierAction(R.id.options, 0);
                }
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the view's players. It also clears the singleton preset and patrol lists so the
        // next camera opened does not show this camera's entries.
        mView.destroy();
        PtzPresetListModel.getInstance().resetPresetList();
        PtzPatrolListModel.getInstance().resetPatrolList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This applies only when debug playback through external VLC is on and that launch's
        // request code comes back. The result code is ignored and the screen closes with a refresh
        // request.
        if (DebugUtility.isPlayByExternalVLC() && 532 == requestCode) {
            // ignore external VLC error code
            this.finishAndRefresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Requests the camera's capabilities. On success it either shows the camera's non-normal
     * status and starts polling, or sets up the menus and starts playback. On failure it reports
     * the error and still tries to stream with the information already in the camera model.
     */
    private void fetchCameraInfo() {
        if (mCameraInfoTask != null && !mCameraInfoTask.isComplete()) {
            mCameraInfoTask.abort();
        }

        mCameraInfoTask = new SrvCameraCapabilityTask();
        mCameraInfoTask.setCameraModel(mCameraModel);
        mCameraInfoTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Void result) {
                // The completion handler reads the status from mCameraModel and the PTZ and lens
                // capabilities from the CameraInfoModel singleton.
                if (mCameraModel.getStatus() != Common.CameraStatus.NORMAL) {
                    // Showing a dialog on an activity that is being finished would fail, so the
                    // dialog is skipped then.
                    if (!isFinishing()) {
                        new AlertDialog.Builder(SingleLiveviewActivity.this)
                                .setTitle(R.string.setting_liveview)
                                .setMessage(mCameraModel.getStatus().getResId())
                                .setPositiveButton(R.string.str_ok, null)
                                .show();
                    }

                    mModel.setLoading(false);

                    if (mSnapshotMenuItem != null) {
                        mSnapshotMenuItem.setEnabled(false);
                        mSnapshotMenuItem.setIcon(R.drawable.bt_camera_disabled);
                    }

                    if (mRecordingMenuItem != null) {
                        mRecordingMenuItem.setEnabled(false);
                        mRecordingMenuItem.setIcon(R.drawable.bt_rec_disabled);
                    }

                    if (mSubmenuRecordingMenuItem != null) {
                        mSubmenuRecordingMenuItem.setEnabled(false);
                    }

                    // Starting the poll here lets fetchCameraStatus notice when the camera returns
                    // to NORMAL. That path calls fetchCameraInfo again and starts playback.
                    if (!mIsStatusQuerying) {
                        mPeriodicQueryTask.run();
                    }
                } else {
                    // Order matters among the three menu setters that follow. setPtzControlMenu
                    // may hide the options item, while the lens and intercom setters can only make
                    // it visible again.
                    mView.updatePtzLayout();

                    setPtzControlMenu();

                    setLensControlMenu();

                    setIntercomControlMenu();

                    if (mOptionsMenuItem != null && mOptionsMenuItem.isVisible()) {
                        // On devices without the large_screen flag, a visible options submenu
                        // replaces the toolbar recording item. The item is removed from the menu,
                        // and the field is nulled so that later updates use only the submenu item.
                        boolean blLargeScreen = getResources().getBoolean(R.bool.large_screen);
                        if (!blLargeScreen) {
                            if (mMenu != null) {
                                mMenu.removeItem(R.id.external_rec);
                            }
                            mRecordingMenuItem = null;
                        }
                    }

                    // check external recording status
                    if (!mCameraModel.isStartExternalRec()) {  // no error handler here,
                        updateRecStatus();                     // since it will be handled by fetchCameraStatus.
                    }

                    // start stream
                    if (isVLCPlayerNeeded()) {
                        playStreamByVlcPlayer();
                    } else {
                        playStreamByNativePlayer();
                    }
                }
            }

            private boolean isVLCPlayerNeeded() {
                // VLC is used only when the stream can go over plain HTTP, the server supports
                // RTSP streaming and the CPU is compatible with VLC. For example, an HTTPS session
                // without the HTTP fallback always uses the native player.
                return (!NetworkUtils.isConnectWithHttps() || NetworkUtils.isHttpsButPlayStreamByHttp() ) &&
                        PackageVersionUtils.supportRtspStreaming() && VLCUtil.hasCompatibleCPU(SingleLiveviewActivity.this);
            }

            // Preset and patrol items depend only on the preset count. A camera with zero presets
            // hides both, even if it has patrols.
            private void setPtzControlMenu() {
                boolean visible;
                CameraInfoModel cameraInfoModel = CameraInfoModel.getInstance();

                if (cameraInfoModel.getPresetNumber() > 0 ) {
                    visible = true;
                } else {
                    visible = false;
                }

                if (mOptionsMenuItem != null) {
                    mOptionsMenuItem.setVisible(visible);
                }

                if (mPtzPresetMenuItem != null) {
                    mPtzPresetMenuItem.setVisible(visible);
                }

                if (mPtzPatrolMenuItem != null) {
                    mPtzPatrolMenuItem.setVisible(visible);
                }
            }

            private void setLensControlMenu() {
                CameraInfoModel cameraInfoModel = CameraInfoModel.getInstance();
                boolean autoFocus = cameraInfoModel.getPtzAutoFocus();
                boolean objTracking = cameraInfoModel.getPtzObjectTracking();
                // A pan type above zero means automatic panning is supported.
                boolean autoPan = (cameraInfoModel.getPtzAutoPanType() > 0) ? true : false;

                if (autoFocus || objTracking || autoPan) {
                    if (mOptionsMenuItem != null) {
                        mOptionsMenuItem.setVisible(true);
                    }

                    if (mStartLensMenuItem != null) {
                        mStartLensMenuItem.setVisible(true);
                    }

                    if (mStopLensMenuItem != null) {
                        // Stop is offered only for movements that keep running: tracking or
                        // panning. Example: with autofocus only, Start is shown, Stop is hidden,
                        // and the submenu lists just autofocus.
                        if (objTracking || autoPan) {
                            mStopLensMenuItem.setVisible(true);
                        } else {
                            mStopLensMenuItem.setVisible(false);
                        }
                    }

                    if (mAutofocusMenuItem != null) {
                        mAutofocusMenuItem.setVisible(autoFocus);
                        mAutofocusMenuItem.setEnabled(autoFocus);
                    }

                    if (mObjTrackingMenuItem != null) {
                        mObjTrackingMenuItem.setVisible(objTracking);
                        mObjTrackingMenuItem.setEnabled(objTracking);
                    }

                    if (mAutopanMenuItem != null) {
                        mAutopanMenuItem.setVisible(autoPan);
                        mAutopanMenuItem.setEnabled(autoPan);
                    }
                }
                else {
                    if (mStartLensMenuItem != null) {
                        mStartLensMenuItem.setVisible(false);
                    }

                    if (mStopLensMenuItem != null) {
                        mStopLensMenuItem.setVisible(false);
                    }
                }
            }

            private void setIntercomControlMenu() {
                // The manual door access item appears only for cameras linked to at least one
                // doorbell, and it also forces the options item to be visible.
                boolean visible = mCameraModel.getDoorbellNum() > 0;
                if (mManualAccessMenuItem != null) {
                    mManualAccessMenuItem.setVisible(visible);
                    if (visible && mOptionsMenuItem != null) {
                        mOptionsMenuItem.setVisible(true);
                    }
                }
            }
        });
        mCameraInfoTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                // A failed capability query still leads to playback. The native path is used
                // without choosing a video type, so doStreaming uses whatever type the shared
                // model already holds. Audio goes first when the camera has an audio codec and the
                // audio privilege bit is set.
                showExceptionMsg(e, R.string.str_ptz);

                CameraModel.VideoInfo videoInfo = mCameraModel.getVideoInfo();
                // privilege bit 8: audio
                if (videoInfo != null &&
                    !TextUtils.isEmpty(videoInfo.getAudioCodec()) &&
                    (mCameraModel.getPrivilege() & 8) != 0) {

                    doAudioStreaming();
                } else {
                    doStreaming();
                }
            }
        });
        mCameraInfoTask.execute();
    }

    public void finishAndRefresh() {
        // The caller receives RESULT_OK with REFRESH set to YES in the extras, so it can reload
        // its camera list after this screen closes.
        Bundle conData = new Bundle();
        conData.putString("REFRESH", "YES");
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showPrivilegeChange() {
        AlertDialog errorDialog = new AlertDialog.Builder(SingleLiveviewActivity.this)
                .setTitle(R.string.setting_liveview)
                .setMessage(this.getString(R.string.error_no_privilege))
                .setPositiveButton(R.string.str_ok, null)
                .create();

        // The screen closes however the dialog is dismissed, not only through its OK button.
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Turn back to previous screen.
                SingleLiveviewActivity.this.finishAndRefresh();
            }
        });
        errorDialog.show();
    }

    /**
     * One status poll. A previous poll still pending is aborted. The status from before the
     * request is kept so the completion handler can detect transitions to or from NORMAL.
     */
    private void fetchCameraStatus() {
        if (mCameraStatusTask != null && !mCameraStatusTask.isComplete()) {
            mCameraStatusTask.abort();
        }

        mCameraStatusTask = new SrvCameraStatusTask();
        mCameraStatusTask.setCameraModel(mCameraModel);
        final Common.CameraStatus statusBefore = mCameraModel.getStatus();
        mCameraStatusTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Boolean changed) {
                // The task has set the camera's new status: the checks below compare it with the one before.
                Common.CameraStatus result = mCameraModel.getStatus();
                // The model is put back to its previous status, and only a transition writes the
                // new status back. Example: the status was NORMAL and the task reports a
                // disconnected status. The first branch below fires, stops the streams and stores
                // the new status. If both the old and new status are non-normal, the old one
                // stays.
                mCameraModel.setStatus(statusBefore);
                if (result != null) {
                    // Update camera's recording status
                    updateRecStatus();

                    // If the liveview privilege (bit 1) is gone, pop up an alert dialog and
                    // finish current activity with refresh.
                    if ((mCameraModel.getPrivilege() & 1) == 0) {
                        showPrivilegeChange();
                        // After the privilege loss the streams stop and transitions are skipped.
                        // Closing the dialog leaves the screen.
                        mCameraModel.setStatus(Common.CameraStatus.UNAUTHORIZED);
                        mIsStatusQuerying = false;
                        mView.stopVideoStream();
                        mView.stopAudioStream();
                        return;
                    }

                    // Restart streaming if it was paused after a failed status query
                    if (mIsStreamPaused) {
                        // Restarting after a pause picks audio whenever the audio privilege bit is
                        // set. Unlike the initial start, it does not check for an audio codec.
                        if ((mCameraModel.getPrivilege() & 8) != 0) {
                            doAudioStreaming();
                        } else {
                            doStreaming();
                        }

                        mIsStreamPaused = false;
                    }

                    if (mCameraModel.getStatus() == Common.CameraStatus.NORMAL && result != Common.CameraStatus.NORMAL) {
                        mCameraModel.setStatus(result);

                        mView.stopVideoStream();
                        mView.stopAudioStream();

                        // Snapshot and both recording items are disabled while the camera is
                        // unavailable. The alert shows the string tied to the new status.
                        if (mSnapshotMenuItem != null) {
                            mSnapshotMenuItem.setEnabled(false);
                            mSnapshotMenuItem.setIcon(R.drawable.bt_camera_disabled);
                        }

                        if (mRecordingMenuItem != null) {
                            mRecordingMenuItem.setEnabled(false);
                            mRecordingMenuItem.setIcon(R.drawable.bt_rec_disabled);
                        }

                        if (mSubmenuRecordingMenuItem != null) {
                            mSubmenuRecordingMenuItem.setEnabled(false);
                        }

                        if (!isFinishing()) {
                            new AlertDialog.Builder(SingleLiveviewActivity.this)
                                .setTitle(R.string.setting_liveview)
                                .setMessage(result.getResId())
                                .setPositiveButton(R.string.str_ok, null)
                                .show();
                        }

                        mView.showHideLayout(false);

                    } else if (mCameraModel.getStatus() != Common.CameraStatus.NORMAL && result == Common.CameraStatus.NORMAL) {
                        // Back to NORMAL: snapshot is re-enabled and the live layout is shown.
                        // fetchCameraInfo then rebuilds the menus, refreshes the recording items
                        // and restarts playback.
                        mCameraModel.setStatus(result);

                        if (mSnapshotMenuItem != null) {
                            mSnapshotMenuItem.setEnabled(true);
                            mSnapshotMenuItem.setIcon(R.drawable.bt_camera);
                        }

                        mView.showHideLayout(true);

                        fetchCameraInfo();
                    }
                } else {
                    // Pause streaming when no status was received
                    mView.stopVideoStream();
                    mView.stopAudioStream();
                    mIsStreamPaused = true;
                }
            }
        });
        mCameraStatusTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                Log.e(TAG, "fetchCameraStatus exception: ", e);
            }
        });
        mCameraStatusTask.setOnFinishListener(new NetworkTask.OnFinishListener() {
            @Override
            public void onFinish() {
                // The finish listener runs after success and after failure alike. The next poll is
                // always scheduled, so polling continues until onPause removes it.
                mIsStatusQuerying = !mIsStatusQuerying;
                mPeriodicQueryHandler.postDelayed(mPeriodicQueryTask, FIVE_SECONDS);
            }
        });
        mCameraStatusTask.execute();
    }

    /**
     * Syncs the recording menu items, and the camera model's started-externally flag, with the
     * camera's recording state, but only while the camera is NORMAL. Not recording: start is
     * enabled. External recording: stop is enabled with the checked icon. Any other recording
     * state: the items are disabled. doExternalRec reads the flag to choose START or STOP. The
     * flag is only written when one of the menu items exists.
     */
    private void updateRecStatus() {
        Common.CameraStatus camStatus = this.mCameraModel.getStatus();
        Common.CameraRecStatus recStatus = mCameraModel.getRecStatus();
        if (camStatus == Common.CameraStatus.NORMAL) {
            if (recStatus == Common.CameraRecStatus.NOT_REC_NOW) {
                mModel.setRecording(false);
                if (mRecordingMenuItem != null) {
                    mCameraModel.setStartExternalRec(false);
                    mRecordingMenuItem.setEnabled(true);
                    mRecordingMenuItem.setIcon(R.drawable.bt_rec);
                    mRecordingMenuItem.setTitle(R.string.str_start_recording);
                }

                if (mSubmenuRecordingMenuItem != null) {
                    mCameraModel.setStartExternalRec(false);
                    mSubmenuRecordingMenuItem.setEnabled(true);
                    mSubmenuRecordingMenuItem.setTitle(R.string.str_start_recording);
                }
            } else {
                mModel.setRecording(true);

                if (mRecordingMenuItem != null) {
                    if (recStatus == Common.CameraRecStatus.EXTERNAL_REC) {
                        mCameraModel.setStartExternalRec(true);
                        mRecordingMenuItem.setEnabled(true);
                        mRecordingMenuItem.setIcon(R.drawable.bt_rec_checked);
                        mRecordingMenuItem.setTitle(R.string.str_stop_recording);
                    } else {
                        mCameraModel.setStartExternalRec(false);
                        mRecordingMenuItem.setEnabled(false);
                        mRecordingMenuItem.setIcon(R.drawable.bt_rec_disabled);
                        mRecordingMenuItem.setTitle(R.string.str_stop_recording);
                    }
                }

                if (mSubmenuRecordingMenuItem != null) {
                    if (recStatus == Common.CameraRecStatus.EXTERNAL_REC) {
                        mCameraModel.setStartExternalRec(true);
                        mSubmenuRecordingMenuItem.setEnabled(true);
                        mSubmenuRecordingMenuItem.setTitle(R.string.str_stop_recording);
                    } else {
                        mCameraModel.setStartExternalRec(false);
                        mSubmenuRecordingMenuItem.setEnabled(false);
                        mSubmenuRecordingMenuItem.setTitle(R.string.str_stop_recording);
                    }
                }
            }
        }
    }

    private void doStreaming() {
        if (mVideoOpenTask != null && !mVideoOpenTask.isComplete()) {
            mVideoOpenTask.abort();
        }

        // The request format follows the video type set by playStreamByNativePlayer. H264 is
        // opened as HLS; MJPEG, MPEG4 and H265 are all opened as MJPEG.
        mVideoOpenTask = new SrvVideoStreamOpenTask();
        mVideoOpenTask.setCameraId(mCameraModel.getId());
        switch (mModel.getVideoType()) {
            case MJPEG:
            case MPEG4:
            case H265:
                mVideoOpenTask.setFormat("mjpeg");
                break;
            case H264:
                mVideoOpenTask.setFormat("hls");
                break;
        }
        mVideoOpenTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Void result) {
                String strStreamUrl = "";
                switch (mModel.getVideoType()) {
                    case MJPEG:
                    case MPEG4:
                    case H265:
                        // The URL uses the same type-to-format mapping as the open request. When
                        // the session is HTTPS but streams are set to go over HTTP, the URL is
                        // rewritten to HTTP on the configured HTTP port.
                        strStreamUrl = SrvVideoStreamOpenTask.buildStreamUrl(mCameraModel.getId(), "mjpeg");
                        break;
                    case H264:
                        strStreamUrl = SrvVideoStreamOpenTask.buildStreamUrl(mCameraModel.getId(), "hls");
                        break;
                }
                if (NetworkUtils.isHttpsButPlayStreamByHttp()) {
                    strStreamUrl = NetworkUtils.cvtToHttpUrl(strStreamUrl, PreferenceUtils.HttpPort() );
                }
                mModel.setVideoUrl(strStreamUrl);
                // Polling starts once the first video URL is set, unless a chain is already
                // running.
                if (!mIsStatusQuerying) {
                    mPeriodicQueryTask.run();
                }
            }
        });
        mVideoOpenTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                mModel.setLoading(false);
                Log.e(TAG, "streamOpenTask exception: ", e);
                // A failed open clears loading and shows an error whose OK button closes the
                // screen with a refresh request.
                showExceptionMsg(e, R.string.setting_liveview, true);
            }
        });
        mVideoOpenTask.execute();
    }

    /**
     * Opens audio first and always continues to doStreaming, whether it succeeds or fails, so a
     * missing audio stream never blocks video.
     */
    private void doAudioStreaming() {
        if (mAudioOpenTask != null && !mAudioOpenTask.isComplete()) {
            mAudioOpenTask.abort();
        }

        mAudioOpenTask = new SrvAudioStreamOpenTask();
        mAudioOpenTask.setCameraModel(mCameraModel);
        mAudioOpenTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<String>() {
            @Override
            public void onComplete(String format) {
                if (!TextUtils.isEmpty(format)) {
                    // This second task object is only used to build the URL for the format the
                    // server returned. It is never executed. An empty format leaves the audio URL
                    // unset.
                    SrvAudioStreamOpenTask streamTask = new SrvAudioStreamOpenTask();
                    streamTask.setCameraModel(mCameraModel);
                    streamTask.setFormat(format);
                    mModel.setAudioUrl(streamTask.buildStreamUrl());
                }

                doStreaming();
            }
        });
        mAudioOpenTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                Log.e(TAG, "doAudioStreaming exception: ", e);
                showExceptionMsg(e, R.string.str_audio);
                doStreaming();
            }
        });
        mAudioOpenTask.execute();
    }

    public void showSnapshotTip1() {
        TipDialogFragment dialogFragment = TipDialogFragment.newInstance("BundleValueTipStage1");
        dialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    public void showSnapshotTip2() {
        TipDialogFragment dialogFragment = TipDialogFragment.newInstance("BundleValueTipStage2");
        dialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    private void doSnapshotSS7() {
        // The snapshot tip is shown only the first time. The preference is cleared before the
        // dialog opens, so it never shows twice even if the snapshot fails.
        SharedPreferences settings = getSharedPreferences("settings", 0);
        boolean isFirstSnapshot = settings.getBoolean("firstSnapshot", true);
        if ( isFirstSnapshot ) {
            settings.edit().putBoolean("firstSnapshot", false).apply();
            showSnapshotTip1();
        }

        SrvSnapshotTakeTask task = new SrvSnapshotTakeTask();
        task.setDsId(mCameraModel.getOwnerDsId());
        // Cameras with owner DS id 0 are addressed by their own id. Cameras on another recording
        // server are addressed by their id on that server.
        if ( mCameraModel.getOwnerDsId() == 0) {
            task.setCamId(mCameraModel.getId());
        }
        else {
            task.setCamId(mCameraModel.getCamIdOnRecServer());
        }

        task.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception exception) {
                Toast.makeText(SingleLiveviewActivity.this, SingleLiveviewActivity.this.getResources().getString(R.string.error_operation_failed), Toast.LENGTH_SHORT).show();
            }
        });
        task.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                Toast.makeText(SingleLiveviewActivity.this, SingleLiveviewActivity.this.getResources().getString(R.string.note_snapshot_saved), Toast.LENGTH_SHORT).show();
            }
        });
        task.execute();
    }

    private void doSnapshot() {
        // MJPEG-type streams (MJPEG, MPEG4, H265) are grabbed from the view, which returns the
        // frame through the listener's finishSnapshot. HLS streams instead fetch a server snapshot
        // image through Glide, with the request headers added by NetworkUtils.
        switch (mModel.getVideoType()) {
            case MJPEG:
            case MPEG4:
            case H265:
                mView.doSnapshot();
                break;
            case H264:
                String strSnapshotUrl = ApiSrvCamera.makeCamSnapshotUrl(mCameraModel.getId());
                mSnapshotGlideTarget = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        finishSnapshot(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        new AlertDialog.Builder(SingleLiveviewActivity.this)
                                .setTitle(R.string.str_snapshots)
                                .setMessage(R.string.error_operation_failed)
                                .setPositiveButton(R.string.str_ok, null)
                                .show();
                    }
                };
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(NetworkUtils.getGlideUrlWithHeader(strSnapshotUrl))
                        .into(mSnapshotGlideTarget);
                break;
        }
    }

    private void doExternalRec() {
        if (mExternalRecTask != null && !mExternalRecTask.isComplete()) {
            mExternalRecTask.abort();
        }
        mExternalRecTask = new SrvExternalRecordingTask();
        // The action comes from the camera model's started flag, so START or STOP follows the last
        // state set by updateRecStatus or by a successful toggle here.
        if (mCameraModel.isStartExternalRec()) {
            mExternalRecTask.setAction(SrvExternalRecordingTask.ExtRecAction.STOP);
        } else {
            mExternalRecTask.setAction(SrvExternalRecordingTask.ExtRecAction.START);
        }
        mExternalRecTask.setCameraId(mCameraModel.getId());
        mExternalRecTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<SrvExtRecVo>() {
            @Override
            public void onComplete(SrvExtRecVo vo) {
                // Only a response marked successful flips the flag in both models and the item
                // labels.
                if (vo != null && vo.isSuccess()) {
                    boolean toggle = !mCameraModel.isStartExternalRec();
                    mCameraModel.setStartExternalRec(toggle);
                    mModel.setStartExternalRec(toggle);

                    if (mRecordingMenuItem != null) {
                        mRecordingMenuItem.setIcon(toggle ? R.drawable.bt_rec_checked : R.drawable.bt_rec);
                        mRecordingMenuItem.setTitle(toggle ? R.string.str_stop_recording : R.string.str_start_recording);
                    }

                    if (mSubmenuRecordingMenuItem != null) {
                        mSubmenuRecordingMenuItem.setTitle(toggle ? R.string.str_stop_recording : R.string.str_start_recording);
                    }
                }
            }
        });
        mExternalRecTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                Log.e(TAG, "doExternalRec exception: ", e);

                if (mRecordingMenuItem != null) {
                    // On error the icon is put back to match the recorded state, undoing the early
                    // icon change made after execute.
                    mRecordingMenuItem.setIcon(mCameraModel.isStartExternalRec() ? R.drawable.bt_rec_checked : R.drawable.bt_rec);
                }

                showExceptionMsg(e, R.string.camera_external_recording);
            }
        });
        mExternalRecTask.execute();

        if (mRecordingMenuItem != null) {
            // Right after the request is sent, the icon already shows the expected new state.
            // Example: not recording, so START is sent and the checked icon appears at once.
            // Success then changes the title to stop, while an exception puts the plain icon back.
            mRecordingMenuItem.setIcon(!mCameraModel.isStartExternalRec() ? R.drawable.bt_rec_checked : R.drawable.bt_rec);
        }
    }

    private void showExceptionMsg(Exception e, int titleResId) {
        showExceptionMsg(e, titleResId, false);
    }

    /**
     * ErrorCodeException carries its own error info. Any other exception is mapped by
     * ConnectionException. Nothing is shown, and no logout or finish happens, if the activity is
     * already finishing.
     */
    private void showExceptionMsg(Exception e, int titleResId, boolean finishActivity) {
        Common.ErrInfo errInfo;
        if (e instanceof ErrorCodeException) {
            errInfo = ((ErrorCodeException) e).getErrInfo();
        } else {
            errInfo = ConnectionException.getErrInfo(e);
        }

        if (!isFinishing()) {
            final Common.ErrInfo info = errInfo;
            final boolean toFinish = finishActivity;
            new AlertDialog.Builder(this)
                    .setTitle(titleResId)
                    .setMessage(errInfo.getStringResId())
                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing OK logs out for errors that SynoUtils says require it. When
                            // asked to, it then closes the screen with a refresh request.
                            if (SynoUtils.shouldLogout(info)) {
                                SynoUtils.logout(SingleLiveviewActivity.this, null);
                            }
                            if (toFinish) {
                                SingleLiveviewActivity.this.finishAndRefresh();
                            }
                        }
                    })
                    .show();
        }
    }

    private void fetchPresetList() {
        // Opens the preset picker for this camera. The chosen preset comes back through
        // onPresetListFinish.
        FragmentManager fm = getSupportFragmentManager();
        PtzPresetListDialogFragment presetDialogFragment = new PtzPresetListDialogFragment();
        Bundle args = new Bundle();
        args.putInt("cameraId", mCameraModel.getId());
        presetDialogFragment.setArguments(args);
        presetDialogFragment.show(fm, PtzPresetListDialogFragment.class.getSimpleName());
    }

    /**
     * Opens a raw socket to the same host and port as the web API and writes a hand-built POST
     * carrying the session cookie and the start of a multipart file part. It returns the stream,
     * so the caller's encoded audio becomes the upload body. The caller must close the stream,
     * which also closes the socket.
     */
    private OutputStream getAudioSocketOutputStream() throws IOException, NoSuchAlgorithmException, KeyManagementException {
        WebAPI webapi = WebAPI.getInstance();
        URL webapiUrl = webapi.getRealURL().url();

        // A URL without an explicit port falls back to its scheme's default, e.g. 443 for an https
        // address.
        int port = webapiUrl.getPort() != -1 ? webapiUrl.getPort() : webapiUrl.getDefaultPort();
        String strHost = webapiUrl.getHost();
        String strCookie = webapi.getSessionId();
        String strPost;

        // Cameras with owner DS id 0 call the AudioOut SetupChannel method directly. Cameras on
        // another server are reached through CMS RedirectUpload, which carries the same call as a
        // JSON webAPI parameter along with the target dsId.
        if (mCameraModel.getOwnerDsId() == 0) {
            strPost = new Uri.Builder()
                    .appendPath("webapi")
                    .appendPath("entry.cgi")
                    .appendQueryParameter("api", "SYNO.SurveillanceStation.AudioOut")
                    .appendQueryParameter("method", "SetupChannel")
                    .appendQueryParameter("version", Integer.toString(1))
                    .appendQueryParameter("camId", Integer.toString(mCameraModel.getId()))
                    .build().toString();
        }
        else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("api", "SYNO.SurveillanceStation.AudioOut");
            jsonObject.addProperty("method", "SetupChannel");
            jsonObject.addProperty("version", 1);
            jsonObject.addProperty("camId", mCameraModel.getCamIdOnRecServer());
            strPost = new Uri.Builder()
                    .appendPath("webapi")
                    .appendPath("entry.cgi")
                    .appendQueryParameter("api", "SYNO.SurveillanceStation.CMS")
                    .appendQueryParameter("method", "RedirectUpload")
                    .appendQueryParameter("version", Integer.toString(1))
                    .appendQueryParameter("dsId", Integer.toString(mCameraModel.getOwnerDsId()))
                    .appendQueryParameter("isUpload", "true")
                    .appendQueryParameter("webAPI", new Gson().toJson(jsonObject))
                    .build().toString();
        }


        // Everything up to the part's own headers is sent at once. No closing boundary follows,
        // since the body is the open-ended audio written later.
        String strHeader = String.format("POST %s HTTP/1.1\n" +
                "Host: %s:%d\r\n" +
                "Cookie: id=%s\r\n" +
                "Content-Type: multipart/form-data; boundary=-----------SYNOMULTIPART_BOUNDARY-----------\r\n" +
                "Content-Length: 4294967296\r\n" +
                "Cache-Control: no-cache\r\n" +
                "Connection: keep-alive\r\n\r\n" +
                "-------------SYNOMULTIPART_BOUNDARY-----------\r\n" +
                "Content-Disposition: form-data; name=\"file1\"; filename=\"fake.txt\"\r\n" +
                "Content-Type: application/octet-stream\r\n\r\n",
                strPost, strHost, port, strCookie);

        OutputStream os;
        // HTTPS sessions use a TLS socket built with the library's CertificateTrustManager. The
        // handshake listener only logs.
        if(NetworkUtils.isConnectWithHttps()){
            // Use SSLSocket
            SSLContext context = SSLContext.getInstance("TLS");
            TrustManager[] trustAllCerts = new TrustManager[] {new CertificateTrustManager()};
            context.init( null, trustAllCerts, new SecureRandom() );
            SSLSocketFactory sslSocketFactory = context.getSocketFactory();
            SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(strHost, port);
            ssl.addHandshakeCompletedListener(new HandshakeCompletedListener(){
                @Override
                public void handshakeCompleted(HandshakeCompletedEvent event) {
                    Log.d(TAG, "SSLSocket Handshake completed");
                }
            });


            os = ssl.getOutputStream();
            os.write(strHeader.getBytes());

        }else {
            // Use normal socket
            Socket s = new Socket(strHost, port);
            os = s.getOutputStream();
            os.write(strHeader.getBytes());
        }

        return os;
    }

    /**
     * Starting sets the flag before the recording thread exists, so its loop sees true from the
     * start. Stopping only clears the flag, and the thread then releases the recorder and closes
     * the socket. The return value is the flag at return time. A connection failure clears it
     * later, from the thread.
     */
    public boolean startStopTwoWayAudioCall() {
        if (!mTwowayAudio) {
            try {
                mTwowayAudio = true;
                startTwoWayAudio();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            mTwowayAudio = false;
        }

        return mTwowayAudio;
    }

    /**
     * Records 8000 Hz mono samples into a buffer of the device's minimum size. The recorder is
     * created on the calling thread, while the network connection and the read-encode-send loop
     * run on a new thread, since Android forbids network access on the main thread.
     */
    private void startTwoWayAudio() throws FileNotFoundException {
        final int SAMPLERATE = 8000;
        final int AUDIO_SOURCE = 6;   // VOICE_RECOGNITION
        final int CHANNEL  = AudioFormat.CHANNEL_IN_MONO;
        final int FORMAT = 2;         // 16-bit PCM

        // Get a minimum buffer size
        final int recBufSize = AudioRecord.getMinBufferSize(SAMPLERATE, CHANNEL, FORMAT);  // in Bytes
        final AudioRecord audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLERATE, CHANNEL, FORMAT, recBufSize);

        Thread recordThread = new Thread(){
            @Override
            public void run() {
                OutputStream os;
                try {
                    // If the connection cannot be set up, the recorder is released and the flag is
                    // cleared, so the next toggle starts over.
                    os = getAudioSocketOutputStream();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    audioRecord.release();
                    mTwowayAudio = false;
                    return;
                } catch (NoSuchAlgorithmException | KeyManagementException e) {
                    audioRecord.release();
                    mTwowayAudio = false;
                    return;
                }

                short[] buffer = new short[recBufSize];

                audioRecord.startRecording();

                G711UCodec g711 = new G711UCodec();
                while (mTwowayAudio) {
                    // The read returns the number of samples read, and the encoder turns each
                    // sample into one byte. For example, 320 samples become 320 bytes. The copy
                    // into a new array keeps the encoder from seeing stale samples past the count.
                    int bufferReadResult = audioRecord.read(buffer, 0, recBufSize);
                    short[] tmpBuf = new short[bufferReadResult];
                    byte []outBuf = new byte[bufferReadResult];

                    System.arraycopy(buffer, 0, tmpBuf, 0, bufferReadResult );

                    g711.encode(tmpBuf, bufferReadResult, outBuf, 0);
                    try {
                        // A failed write ends the loop. The recorder is then released and the
                        // stream closed, just as when the flag is cleared.
                        os.write(outBuf);
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }

                audioRecord.release();

                try {
                    // Errors while closing are ignored, since the call is already over.
                    os.close();
                } catch (Exception e) {}
            }
        };

        recordThread.start();
    }

    private void fetchPatrolList() {
        // Opens the patrol picker for this camera. The chosen patrol comes back through
        // onPatrolListFinish.
        FragmentManager fm = getSupportFragmentManager();
        PtzPatrolListDialogFragment patrolDialogFragment = new PtzPatrolListDialogFragment();
        Bundle args = new Bundle();
        args.putInt("cameraId", mCameraModel.getId());
        patrolDialogFragment.setArguments(args);
        patrolDialogFragment.show(fm, PtzPatrolListDialogFragment.class.getSimpleName());
    }

    @Override
    public void onPresetListFinish(int presetId) {
        doPreset(presetId);
    }

    @Override
    public void onPatrolListFinish(int patrolId) {
        runPatrol(patrolId);
    }

    private void doPreset(int presetId) {
        // A preset request still pending is aborted, so only the latest choice is sent. Errors
        // show a dialog under the PTZ title.
        if (mPtzPresetTask != null && !mPtzPresetTask.isComplete()) {
            mPtzPresetTask.abort();
        }
        mPtzPresetTask = new SrvPtzPresetTask();
        mPtzPresetTask.setMethod("GoPreset")
                .setCameraId(mCameraModel.getId())
                .setPresetId(presetId);
        mPtzPresetTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Void result) {
            }
        });
        mPtzPresetTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                showExceptionMsg(e, R.string.str_ptz);
                Log.e(TAG, "doPreset: ", e);
            }
        });
        mPtzPresetTask.execute();
    }

    private void runPatrol(int patrolId) {
        // Same pattern as doPreset, but it sends RunPatrol with the chosen patrol id.
        if (mPtzPatrolTask != null && !mPtzPatrolTask.isComplete()) {
            mPtzPatrolTask.abort();
        }
        mPtzPatrolTask = new SrvPtzPatrolTask();
        mPtzPatrolTask.setMethod("RunPatrol")
                .setCameraId(mCameraModel.getId())
                .setPatrolId(patrolId);
        mPtzPatrolTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Void result) {
            }
        });
        mPtzPatrolTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                showExceptionMsg(e, R.string.str_ptz);
                Log.e(TAG, "runPatrol: ", e);
            }
        });
        mPtzPatrolTask.execute();
    }

    /**
     * A null bitmap is ignored. A valid one is saved as <camera name>_<yyyy_MM_dd_HH_mm_ss>.jpg
     * under DScam/<camera name> on external storage, and the view then shows the snapshot-done
     * feedback.
     */
    private void finishSnapshot(Bitmap snapshot) {
        if (snapshot != null) {

            {
                if (!ImageManager.hasStorage()) {
                    Log.e(TAG, "no storage to save snapshot!");
                } else {
                    long timestamp = System.currentTimeMillis();
                    String date = SynoUtils.convertTimestampToDateFmtString(timestamp, "yyyy_MM_dd_HH_mm_ss");
                    String title = mCameraModel.getName() + "_" + date + ".jpg";
                    String sdcardPath = Environment.getExternalStorageDirectory().getPath();
                    String dirPath = sdcardPath + "/DScam";
                    File fileDir = new File(dirPath);
                    // The two folders are created one level at a time, so the DScam folder must
                    // exist before the camera's folder inside it is made.
                    if (!fileDir.exists()) {
                        fileDir.mkdir();
                    }
                    dirPath = dirPath + "/" + mCameraModel.getName();
                    fileDir = new File(dirPath);
                    if (!fileDir.exists()) {
                        fileDir.mkdir();
                    }
                    ImageManager.addImage(getContentResolver(), title, timestamp, dirPath, title, snapshot);
                    mView.showSnapshotDone();
                }
            }
        }
    }

    /**
     * Uses reflection to set ViewConfiguration's hidden sHasPermanentMenuKey to false. This makes
     * the action bar show its overflow menu on devices with a hardware menu key. Any failure is
     * only printed, leaving the default behaviour.
     */
    private void getOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playStreamByNativePlayer() {
        CameraModel.VideoInfo videoInfo = mCameraModel.getVideoInfo();

        // Check the setting of whether to force video type to MJPEG.
        SharedPreferences settingsPref = getSharedPreferences("settings", 0);
        boolean blForceMjpeg = settingsPref.getBoolean("forceMjpeg", false);

        // video stream way will decide by force MJPEG setting.
        if (blForceMjpeg) {
            mModel.setVideoType(CamDefine.VideoType.MJPEG);
        } else {
            final String strVideoCodec = (videoInfo != null)? videoInfo.getVideoCodec() :
                    CamDefine.VideoType.MJPEG.toString();


            if (strVideoCodec.equalsIgnoreCase(CamDefine.VideoType.MJPEG.toString()) ||
                strVideoCodec.equalsIgnoreCase(CamDefine.VideoType.MPEG4.toString())) { // mode: MJPEG / MPEG4
                mModel.setVideoType(CamDefine.VideoType.MJPEG);
            } else if (strVideoCodec.equalsIgnoreCase(CamDefine.VideoType.H264.toString())) {
                mModel.setVideoType(CamDefine.VideoType.H264);
            } else if ( strVideoCodec.equalsIgnoreCase(CamDefine.VideoType.H265.toString())){
                mModel.setVideoType(CamDefine.VideoType.H265);
            } else {
                // For an unknown codec, no stream is opened and polling is not started. Pressing
                // OK closes the screen without a refresh result.
                new AlertDialog.Builder(this)
                    .setTitle(R.string.setting_liveview)
                    .setMessage(R.string.format_not_supported)
                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SingleLiveviewActivity.this.finish();
                        }
                    })
                    .show();

                return;
            }
        }

        // Only H264 uses the HLS player. H265 shares the MJPEG player, matching the mjpeg format
        // that doStreaming requests for it.
        if (CamDefine.VideoType.H264 == mModel.getVideoType()){
            mView.setStreamType( SingleLiveView.StreamType.HLS_PLAYER );
        }
        else {
            mView.setStreamType(SingleLiveView.StreamType.MJPEG_PLAYER);
        }

        // Audio opens first only when the camera reports an audio codec and the user holds the
        // audio privilege bit. doAudioStreaming then goes on to video.
        if (videoInfo != null &&
                !TextUtils.isEmpty(videoInfo.getAudioCodec()) &&
                (mCameraModel.getPrivilege() & 8) != 0) {
            doAudioStreaming();
        } else {
            doStreaming();
        }
    }

    private void playStreamByVlcPlayer() {
        // The VLC path hands the camera model straight to the view and sends no stream-open
        // request, so only polling needs to be started here.
        mView.setStreamType( SingleLiveView.StreamType.VLC_PLAYER );
        mView.playStreamByVLC(mCameraModel);
        if (!mIsStatusQuerying) {
            mPeriodicQueryTask.run();
        }

    }
}

/*
 * Plays one recorded event at a time and lets the user step through the shared event list, sending
 * every player call either to an MJPEG player or to a libVLC player according to the event's video
 * codec. Lifecycle callbacks and UI actions post messages to a main-looper handler, which runs the
 * spinner, the control panel's show, hide and fade, the once-a-second panel refresh and the start
 * of playback in posting order. onResume starts playback, onPause only pauses, and onStop saves a
 * resume position before stopping, so the next start picks up there. Touch input is split between
 * a tap and scroll detector, a pinch detector for zoom and pan, and a horizontal swipe that seeks.
 * Player callbacks drive the spinner, the error dialog, the stopped state and continuous playback
 * into the next event.
 */
package com.zalvono.dscam.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.core.view.GestureDetectorCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ViewStubCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.media.MjpegPlayer;
import com.zalvono.dscam.media.VLCPlayer;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.EventListModel;
import com.zalvono.dscam.models.EventModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.utils.RecordingUtils;
import com.zalvono.dscam.utils.SynoUtils;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.AndroidUtil;

public class RecordingPlayerActivity extends ToolbarActivity implements VLCPlayer.Callback,
        IVLCVout.OnNewVideoLayoutListener, MjpegPlayer.Callback, View.OnClickListener {

    /**
     * Intent extra holding the id of the event to open; onCreate looks that id up in the shared
     * event list.
     */
    public static final String EXTRA_DATA_KEY_EVENT_ID = "EventId";

    public static final String TAG = RecordingPlayerActivity.class.getSimpleName();

    // preference keys
    private static final String PREF_KEY_RELATIVE_TIME_DISPLAY = "rec_relative_time_display";

    // handler messages
    private static final int MSG_SHOW_LOADING_SPINNER = 1;
    /**
     * Posted by onResume, doPlayPause, previous and next; handled by startPlayback on the main
     * thread after any spinner and panel messages queued before it.
     */
    private static final int MSG_START_PLAYBACK = 2;
    private static final int MSG_SHOW_CTRL = 3;
    private static final int MSG_HIDE_CTRL = 4;
    private static final int MSG_FADE_OUT_CTRL = 5;
    private static final int MSG_UPDATE_CTRL_PANEL = 6;
    /**
     * Posted by showInfo with the overlay's display time; showInfo removes any pending one first,
     * so only the latest text's timer counts.
     */
    private static final int MSG_FADE_OUT_INFO = 7;

    // touch action
    private static final int TOUCH_NONE = 0;
    /**
     * Set by doSeekTouch once a horizontal swipe is recognised and cleared on the next
     * ACTION_DOWN.
     */
    private static final int TOUCH_SEEK = 1;

    /**
     * Sentinel for mCtrlPanelDisplayTimeout meaning the panel stays until hidden; 0 in that field
     * means no timeout chosen yet, and any other value is a fade-out delay in milliseconds.
     */
    private static final int CTRL_PANEL_DISPLAY_TIMEOUT_INFINITE = -1;
    private static final int CTRL_PANEL_DISPLAY_TIMEOUT_DEFAULT_MS = 5000;

    private VLCPlayer mVLCPlayer;
    private MjpegPlayer mMjpegPlayer;
    /**
     * Set by onStopStatus after the end of a recording or an error, cleared by startPlayback.
     * While set, gestures are swallowed and the play button restarts playback instead of resuming.
     */
    private boolean mBlStoppedStatus;
    /**
     * Chosen per event by updateMjpegPlayerInfo. Time, length, seek, pause and view attachment all
     * branch on it, so it must be updated before startPlayback runs.
     */
    private boolean mBlPlayByMjpegPlayer;
    private boolean mBlDisplayRelativeTime;
    private boolean mBlContiPlayback;
    private boolean mBlCtrlPanelShowing;
    /**
     * Resume offset in milliseconds; -1 or 0 means start from the beginning. saveLastPlayTime
     * fills it in onStop, and the play methods read it once and then reset it to 0.
     */
    private long mSavedTime = -1;
    /**
     * Position the user picked on the seek bar during a drag, or -1 outside a drag;
     * updateCtrlPanel shows it instead of the player time so the thumb does not jump back.
     */
    private long mSeekBarProgressFromUser = -1;
    /**
     * 0 until showCtrlPanelWithTimeout chooses a value, then either a delay in milliseconds or
     * CTRL_PANEL_DISPLAY_TIMEOUT_INFINITE; showCtrlPanel(true) resets it to 0 so the value is
     * chosen again.
     */
    private int mCtrlPanelDisplayTimeout = 0;
    private RelativeLayout mRootLayout;
    private SurfaceView mSurfaceView;
    private FrameLayout mSurfaceFrame;
    private ImageView mPlayPauseImgView;
    private ImageView mPrevImgView;
    private ImageView mNextImgView;
    private ProgressBar mLoadingSpinner;
    private TextView mTimeTextView;
    private TextView mLengthTextView;
    private SeekBar mSeekbar;
    private EventListModel mEventListModel;
    private EventModel mCurrEventModel;
    private String mStrCurEventId;
    private String mStrUrl;
    private SharedPreferences mSettings;
    private Toolbar mToolBar;
    private AlertDialog mAlertDialog;
    private View mCtrlPanel;
    private DisplayMetrics mScreen = new DisplayMetrics();
    private int mTouchAction = TOUCH_NONE;
    private float mTouchYInit;
    /**
     * Raw screen coordinates of the swipe's reference point, both -1 while no finger is down;
     * onTouchEvent measures movement from here.
     */
    private float mTouchY = -1;
    private float mTouchX = -1;
    private int mSurfaceXDisplayRange;
    /**
     * Shorter screen side in pixels, used to judge vertical drift as a fraction of the screen in
     * onTouchEvent.
     */
    private int mSurfaceYDisplayRange;
    private TextView mInfoTextView; // lazy put
    private View mInfoView; // lazy put
    private GestureDetectorCompat mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Current zoom, clamped to the range 1 to 4 by updateScaleFactorAndCurPanPoint; 1 means
     * unzoomed.
     */
    private float mScaleFactor = 1.0f;
    private PointF mScalePanStartPoint = new PointF(0.0f, 0.0f);
    /**
     * Offset in pixels of the zoomed surface from its unzoomed position, applied as its left and
     * top margins.
     */
    private PointF mCurPanPoint = new PointF(0.0f, 0.0f);
    /**
     * Toggles between 0 and 1 on every pan or zoom layout, adding one pixel to the left margin on
     * alternate calls.
     */
    private int mPanJitter = 0;
    private boolean mBlSeekBarDragging;
    private android.view.View.OnLayoutChangeListener mOnLayoutChangeListener;

    /**
     * Runs on the main looper, so every message is handled on the UI thread in the order it was
     * posted.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LOADING_SPINNER:
                    showLoading();
                    break;
                case MSG_START_PLAYBACK:
                    startPlayback();
                    break;
                case MSG_SHOW_CTRL:
                    showCtrlPanel();
                    break;
                case MSG_HIDE_CTRL:
                    hideCtrlPanel(false);
                    break;
                case MSG_FADE_OUT_CTRL:
                    hideCtrlPanel(true);
                    break;
                case MSG_FADE_OUT_INFO:
                    fadeOutInfo();
                    break;
                case MSG_UPDATE_CTRL_PANEL:
                    int pos = updateCtrlPanel();
                    if(needUpdateCtrlPanel()) {
                        msg = mHandler.obtainMessage(MSG_UPDATE_CTRL_PANEL);
                        // Re-posts itself to land on the next whole second of playback: at
                        // position 12345 ms the delay is 1000 - 345 = 655 ms. The loop ends once
                        // the panel hides, a drag starts or playback stops.
                        mHandler.sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    private GestureDetector.SimpleOnGestureListener mGestureListener
            = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Delayed 200 ms because the first tap of a double tap also arrives here; onDoubleTap
            // removes this pending message so a double tap does not toggle the panel.
            mHandler.sendEmptyMessageDelayed(mBlCtrlPanelShowing ?
                    MSG_HIDE_CTRL : MSG_SHOW_CTRL, 200);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mBlStoppedStatus) {
                return true;
            }
            mHandler.removeMessages(MSG_HIDE_CTRL);
            mHandler.removeMessages(MSG_SHOW_CTRL);
            // A double tap toggles between no zoom and 2x zoom around the tapped point.
            if (isZoomed()) {
                mScaleFactor = 1.0f;
                mCurPanPoint = new PointF(0.0f, 0.0f);
            } else {
                // zoom into the tapped point
                float oldScaleFactor = mScaleFactor;
                PointF zoomCenter = new PointF(e.getX(), e.getY());
                updateScaleFactorAndCurPanPoint(oldScaleFactor, 2.0f, zoomCenter);
            }
            onPanZoomChanged();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (DebugUtility.isShowRecUrlToast()) {
                if (mBlPlayByMjpegPlayer) {
                    showInfo(mMjpegPlayer.streamUrl(), 5000);
                } else {
                    showInfo(mStrUrl, 5000);
                }
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (mBlStoppedStatus) {
                return true;
            }
            mScalePanStartPoint.set(e.getX(), e.getY());
            // While zoomed, returning true makes the gesture detector consume the down event, so
            // onTouchEvent skips its swipe-seek branch and the drag becomes a pan.
            return isZoomed();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mBlStoppedStatus) {
                return true;
            }
            if (isZoomed()) {
                // Pans by the movement since the previous scroll event, then moves the reference
                // point so the next event adds only its own delta.
                doPan(e2.getX() - mScalePanStartPoint.x, e2.getY() - mScalePanStartPoint.y);
                mScalePanStartPoint.set(e2.getX(), e2.getY());
                return true;
            }
            // Returning false while unzoomed leaves the move to the swipe-seek code in
            // onTouchEvent.
            return false;
        }

        private void doPan(float panX, float panY) {
            mCurPanPoint.x += panX;
            mCurPanPoint.y += panY;
            onPanZoomChanged();
        }

        private boolean isZoomed() {
            // Compared with a tolerance because mScaleFactor comes from multiplied floats and may
            // not be exactly 1.
            return Math.abs(mScaleFactor - 1.0f) >= 0.00000001;
        }
    };

    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener
            = new ScaleGestureDetector.OnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The zoom centre is the midpoint between the current focus and the focus recorded
            // when the pinch began. Only the scale and pan values change during the pinch; the
            // surface is laid out again when it ends.
            float x = detector.getFocusX() + mScalePanStartPoint.x;
            float y = detector.getFocusY() + mScalePanStartPoint.y;
            doZoom(detector, new PointF(x / 2.0f, y / 2.0f));
            return true;
        }

        private void doZoom(ScaleGestureDetector detector, PointF zoomCenter) {
            float oldScaleFactor = mScaleFactor;
            float newScaleFactor = mScaleFactor * detector.getScaleFactor();
            updateScaleFactorAndCurPanPoint(oldScaleFactor, newScaleFactor, zoomCenter);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mScalePanStartPoint.x = detector.getFocusX();
            mScalePanStartPoint.y = detector.getFocusY();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Applies the accumulated zoom to the layout, then records the final focus so a scroll
            // that follows pans from where the fingers lifted.
            onPanZoomChanged();
            mScalePanStartPoint.x = detector.getFocusX();
            mScalePanStartPoint.y = detector.getFocusY();
        }
    };

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStartTrackingTouch(SeekBar seekBar) {
            // The infinite timeout keeps the panel up for the whole drag, and the dragging flag
            // stops the periodic refresh from moving the thumb.
            mBlSeekBarDragging = true;
            showCtrlPanelWithTimeout(CTRL_PANEL_DISPLAY_TIMEOUT_INFINITE);
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            mBlSeekBarDragging = false;
            // Seeks once, on release, to the last dragged position rather than on every progress
            // change. showCtrlPanel(true) then drops the infinite timeout so the panel can fade
            // again.
            seek(mSeekBarProgressFromUser);
            mSeekBarProgressFromUser = -1;
            showCtrlPanel(true);
            mHandler.sendEmptyMessage(MSG_SHOW_LOADING_SPINNER);
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress calls from updateCtrlPanel also land here with fromUser false; ignoring
            // them means only real drags set a seek target.
            if (isFinishing() || !fromUser) {
                return;
            }
            mSeekBarProgressFromUser = progress;
            // Runs while mBlSeekBarDragging is set, so updateCtrlPanel takes the dragged position
            // instead of the player's time.
            updateCtrlPanel();
            String strProgress = getDisplayTime(progress);
            mTimeTextView.setText(strProgress);
            showInfo(strProgress, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording_player);

        setToolBar(R.id.toolbar);
        setSupportActionBar(findViewById(R.id.toolbar));
        setDisplayHomeAsUpEnabled(true);

        mVLCPlayer = new VLCPlayer();
        mRootLayout = findViewById(R.id.view_root);
        mSurfaceView = findViewById(R.id.player_surface);
        mSurfaceFrame = findViewById(R.id.player_surface_frame);
        mToolBar = getToolBar();

        mEventListModel = EventListModel.getInstance();
        // Picks the event to show and, through updateMjpegPlayerInfo, which player will play it;
        // the toolbar title below depends on the result.
        updateCurEventModel(getIntent().getStringExtra(EXTRA_DATA_KEY_EVENT_ID));

        // update toolbar title
        updateToolBarTitle();

        // The short and long screen sides are stored whatever the orientation, so the ranges mean
        // the same after rotation.
        getWindowManager().getDefaultDisplay().getMetrics(mScreen);
        mSurfaceYDisplayRange = Math.min(mScreen.widthPixels, mScreen.heightPixels);
        mSurfaceXDisplayRange = Math.max(mScreen.widthPixels, mScreen.heightPixels);

        mSavedTime = -1;

        mSettings = getSharedPreferences("settings", MODE_PRIVATE);
        // Relative time display and continuous playback both default to on when never set.
        mBlDisplayRelativeTime = mSettings.getBoolean(PREF_KEY_RELATIVE_TIME_DISPLAY, true);
        mBlContiPlayback = mSettings.getBoolean("contiPlayback", true);

        mLoadingSpinner = findViewById(R.id.loading_spinner);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the control views are still null, so nothing is bound here;
        // initCtrlPanel binds them when the panel is first shown.
        setCtrlPanelClickListeners(true);

        // Handled in this order: the spinner, then the panel (whose setup looks up the control
        // views), then playback.
        mHandler.sendEmptyMessage(MSG_SHOW_LOADING_SPINNER);
        mHandler.sendEmptyMessage(MSG_SHOW_CTRL);
        mHandler.sendEmptyMessage(MSG_START_PLAYBACK);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideCtrlPanel(false);
        setCtrlPanelClickListeners(false);

        // Only pauses here and keeps the stream open; onStop does the full stop.
        if (mBlPlayByMjpegPlayer) {
            if (mMjpegPlayer.isPlaying()) {
                mMjpegPlayer.pause();
            }
        } else {
            if (mVLCPlayer.isPlaying()) {
                mVLCPlayer.pause();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        resetGestureDetector();
        // Saves the position before stopPlayback, while the player can still report its time and
        // length.
        saveLastPlayTime();
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MJPEG player exists only once an MJPEG event has been loaded, hence the null check.
        if(mMjpegPlayer != null) {
            mMjpegPlayer.destroy();
        }
        if(mVLCPlayer != null) {
            mVLCPlayer.destroy();
        }
    }

    /**
     * The title is the name of the camera whose id matches the event's camera id, or empty if none
     * matches. The subtitle is the event start, stored in seconds, formatted as date and time.
     */
    private void updateToolBarTitle() {
        String strPlayerTitle = "";
        String strPlayerSubTitle = "";

        if (mCurrEventModel != null) {
            List<CamModel> cameraList = CameraDataManager.getInstance().getCameraList();
            for (CamModel cameraModel : cameraList) {
                if (cameraModel.getId() == mCurrEventModel.getCameraId()) {
                    strPlayerTitle = cameraModel.getName();
                    break;
                }
            }

            String strStartTime = SynoUtils.convertTimestampToDateFmtString(
                    mCurrEventModel.getStartTime() * 1000L, "yyyy-MM-dd HH:mm:ss");
            strPlayerSubTitle = strStartTime;
            mToolBar.setTitle(strPlayerTitle);
            mToolBar.setSubtitle(strPlayerSubTitle);
        } else {
            Log.w(TAG, "Current event model should not be null.");
        }
    }

    /**
     * Takes the event with the given id from the shared list. If none matches, mCurrEventModel
     * keeps its earlier value while mStrCurEventId still takes the new id; the player choice is
     * then made again either way.
     */
    private void updateCurEventModel(String nextEventId) {
        List<EventModel> eventList = mEventListModel.getEventList();

        mStrCurEventId = nextEventId;
        for(EventModel eventModel : eventList) {
            if (TextUtils.equals(eventModel.getId(), mStrCurEventId)) {
                mCurrEventModel = eventModel;
                Log.i(TAG, "Update current event model. eventID=" + mCurrEventModel.getId());
                break;
            }
        }
        updateMjpegPlayerInfo();
    }

    /**
     * An MJPEG player is created on first need and reused for later events; when libVLC is chosen
     * instead, the MJPEG player's event is cleared.
     */
    private void updateMjpegPlayerInfo() {
        String strCodec = mCurrEventModel.getVideoCodec();
        mBlPlayByMjpegPlayer = RecordingUtils.isMjpegPlayerNeeded(strCodec);

        if (mBlPlayByMjpegPlayer) {
            if (null == mMjpegPlayer) {
                mMjpegPlayer = new MjpegPlayer();
            }
            mMjpegPlayer.setEventModel(mCurrEventModel);
        } else {
            if (null != mMjpegPlayer) {
                mMjpegPlayer.setEventModel(null);
            }
        }
    }

    /**
     * Registers this activity as the listener of each control, or removes it; views not yet looked
     * up are skipped.
     */
    private void setCtrlPanelClickListeners(boolean blActivate) {
        if (mSeekbar != null) {
            mSeekbar.setOnSeekBarChangeListener(blActivate ? mSeekListener : null);
        }
        if (mPlayPauseImgView != null) {
            mPlayPauseImgView.setOnClickListener(blActivate
                    ? this : null);
        }
        if (mPrevImgView != null) {
            mPrevImgView.setOnClickListener(blActivate ? this : null);
        }
        if (mNextImgView != null) {
            mNextImgView.setOnClickListener(blActivate ? this : null);
        }
        if (mTimeTextView != null) {
            mTimeTextView.setOnClickListener(blActivate ? this : null);
        }
        if (mLengthTextView != null) {
            mLengthTextView.setOnClickListener(blActivate ? this : null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Screen ranges are re-read and zoom and pan reset, since the old values belong to the
        // previous screen size.
        getWindowManager().getDefaultDisplay().getMetrics(mScreen);
        mSurfaceYDisplayRange = Math.min(mScreen.widthPixels, mScreen.heightPixels);
        mSurfaceXDisplayRange = Math.max(mScreen.widthPixels, mScreen.heightPixels);
        mScaleFactor = 1.0f;
        mCurPanPoint = new PointF(0.0f, 0.0f);
        // reset the surface layout for the new screen size
        if(mBlPlayByMjpegPlayer) {
            // Only MJPEG playback resets the layout here; for libVLC the frame's layout listener
            // calls resetSurfaceLayout when the frame size changes.
            resetSurfaceLayout();
        }

        if (mBlStoppedStatus) {
            // After a stop the surface would keep its last frame; toggling it clears that.
            clearSurfaceView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Idempotent: a call that matches the current registration state returns at once.
     */
    private void surfaceFrameAddLayoutListener(boolean blAdd) {
        if (blAdd == (mOnLayoutChangeListener != null)) {
            return; // already in desired register state
        }

        if(blAdd) {
            mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                private final Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        resetSurfaceLayout();
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        // Removing the pending runnable before posting merges several layout
                        // changes in one pass into a single resetSurfaceLayout.
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.post(mRunnable);
                    }
                }
            };

            mSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);
            // Applies the current size right away instead of waiting for the first layout change.
            resetSurfaceLayout();
        } else {
            mSurfaceFrame.removeOnLayoutChangeListener(mOnLayoutChangeListener);
            mOnLayoutChangeListener = null;
        }
    }

    /**
     * Attaches the surface to the active player, resets zoom, then plays from mSavedTime.
     * Preconditions: mBlPlayByMjpegPlayer and mCurrEventModel already describe the event to play.
     */
    private void startPlayback() {
        mBlStoppedStatus = false;
        resetGestureDetector();
        updateVideoView();
        resetScaleSetting();
        if(mVLCPlayer.hasMedia()) {
            // The libVLC player is stopped even when the next event plays through MJPEG, so it
            // lets go of the previous stream.
            mVLCPlayer.stop();
        }

        if(mBlPlayByMjpegPlayer) {
            playByMjpegPlayer();
        } else {
            playByVLCPlayer();
        }
        updatePlayPauseBtn();
    }

    private void stopPlayback() {
        // Drops every pending message, including a queued start, fade-out or refresh tick, so none
        // of them fires after the stop.
        mHandler.removeCallbacksAndMessages(null);

        if(mBlPlayByMjpegPlayer) {
            mMjpegPlayer.removeCallback();
            mMjpegPlayer.stop();
        } else {
            // For libVLC the layout listener, callback and view attachment are undone in this
            // order before the stop; updateVideoView sets them up again on the next start.
            surfaceFrameAddLayoutListener(false);
            mVLCPlayer.removeCallback(this);
            IVLCVout vlcVout = mVLCPlayer.getVLCVout();
            vlcVout.detachViews();
            mVLCPlayer.stop();
        }
    }

    /**
     * The detectors are rebuilt on the next touch, so gesture state from before a stop or start
     * does not carry over.
     */
    private void resetGestureDetector() {
        if (mGestureDetector != null) {
            mGestureDetector.setOnDoubleTapListener(null);
            mGestureDetector = null;
        }
        if (null != mScaleGestureDetector) {
            mScaleGestureDetector = null;
        }
    }

    /**
     * The once-a-second refresh continues only while the panel is visible, no seek bar drag is
     * running and the player is playing.
     */
    private boolean needUpdateCtrlPanel() {
        return mBlCtrlPanelShowing && !mBlSeekBarDragging && isPlayerPlaying();
    }

    /**
     * Shared by both players' Playing callbacks: enables seeking, refreshes the buttons and
     * restarts the panel timer with the 5 s fade now that playback runs.
     */
    private void onPlaying() {
        Log.i(TAG, "onPlaying. eventID=" + mCurrEventModel.getId());
        mSeekbar.setEnabled(true);
        updatePlayPauseBtn();
        updatePrevNextBtn();
        showCtrlPanel(true);
    }

    /**
     * Both OK and cancelling the dialog lead to onStopStatus; no dialog is shown while the
     * activity is finishing, and onStop dismisses one still showing.
     */
    private void onEncounteredError() {
        if (!isFinishing()) {
            mAlertDialog = new AlertDialog.Builder(RecordingPlayerActivity.this)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            onStopStatus();
                        }
                    }).setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onStopStatus();
                        }
                    }).setTitle(R.string.str_event_playback)
                            .setMessage(R.string.error_item_cannot_played).create();
            mAlertDialog.show();
        }
    }

    /**
     * Puts the UI into the stopped state: spinner off, times shown as "--:--", seek bar at 0 and
     * disabled. The play button then restarts playback through doPlayPause.
     */
    private void onStopStatus() {
        mBlStoppedStatus = true;
        stopLoading();
        if (mTimeTextView != null) {
            mTimeTextView.setText("--:--");
            mTimeTextView.setOnLongClickListener(null);
        }
        if (mLengthTextView != null) {
            mLengthTextView.setText("--:--");
            mLengthTextView.setOnLongClickListener(null);
        }
        if (mSeekbar != null) {
            mSeekbar.setProgress(0);
            mSeekbar.setEnabled(false);
        }
        updatePlayPauseBtn();
    }

    private void resetSurfaceLayout() {
        // Uses the decor view's size, which is the whole window rather than the frame.
        int winWidth = getWindow().getDecorView().getWidth();
        int winHeight = getWindow().getDecorView().getHeight();

        // The product is zero while either dimension is zero, as before the first layout; nothing
        // is changed then.
        if (winWidth * winHeight == 0) {
            return;
        }

        // set video screen size for vlcPlayer use only
        if (!mBlPlayByMjpegPlayer) {
            // Hands libVLC the window size with no forced aspect ratio and scale 0 before the
            // surface is stretched to fill its frame.
            if (mVLCPlayer != null) {
                IVLCVout vlcVout = mVLCPlayer.getVLCVout();
                vlcVout.setWindowSize(winWidth, winHeight);
                mVLCPlayer.setVideoAspectRatio(null);
                mVLCPlayer.setVideoScale(0);
            }
        }

        FrameLayout surfaceFrame = mSurfaceFrame;
        SurfaceView surfaceView = mSurfaceView;
        // get surfaceView's params
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) surfaceView.getLayoutParams();
        // MATCH_PARENT and zero margins undo any pan or zoom layout; mScaleFactor itself is not
        // changed here.
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        surfaceView.setLayoutParams(lp);

        // get frame's params
        lp = (ViewGroup.MarginLayoutParams) surfaceFrame.getLayoutParams();
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        surfaceFrame.setLayoutParams(lp);
    }

    /**
     * Splits touches between pinch zoom, the tap and scroll detector, and a horizontal swipe that
     * seeks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mVLCPlayer == null && mMjpegPlayer == null) {
            return false;
        }

        boolean retval = false;
        float touchCoef, yChanged, xChanged;

        // Detectors are created lazily here because resetGestureDetector drops them on every start
        // and stop.
        if(null == mGestureDetector) {
            mGestureDetector = new GestureDetectorCompat(this, mGestureListener);
            mGestureDetector.setOnDoubleTapListener(mGestureListener);
        }

        if(null == mScaleGestureDetector) {
            mScaleGestureDetector = new ScaleGestureDetector(this, mScaleGestureListener);
        }
        // Pinches are not fed to the detector while stopped.
        if(mScaleGestureDetector != null && !mBlStoppedStatus) {
            mScaleGestureDetector.onTouchEvent(event);
        }

        // The conditions short-circuit: during a pinch the tap and scroll detector does not get
        // the event. While stopped, every event is consumed here and the swipe code never runs.
        if((mScaleGestureDetector != null && mScaleGestureDetector.isInProgress())
                || (mGestureDetector != null && mGestureDetector.onTouchEvent(event))
                || mBlStoppedStatus) {
            retval = true;
        } else {
            // movement since the last recorded touch position
            if(mTouchX != -1 && mTouchY != -1) {
                yChanged = event.getRawY() - mTouchY;
                xChanged = event.getRawX() - mTouchX;
            } else {
                yChanged = xChanged = 0f;
            }
            // coef is the gradient's move to determine a neutral zone
            touchCoef = Math.abs(yChanged / xChanged);

            // Pixels divided by dpi give inches, times 2.54 gives centimetres of horizontal
            // travel. deltaY is at least 1 and grows with vertical drift from the touch-down
            // point; doSeekTouch divides the jump by it, so a slanted swipe jumps less. With no
            // drift it is (0 + 0.5) * 2 = 1.
            float gestureSizeX = xChanged / mScreen.xdpi * 2.54f;
            float deltaY = Math.max(1, (Math.abs(mTouchYInit - event.getRawY()) /
                    mScreen.xdpi + 0.5f) * 2);

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Lifting the finger after a recognised swipe commits the seek; earlier moves
                    // only previewed it.
                    if (mTouchAction == TOUCH_SEEK) {
                        doSeekTouch(Math.round(deltaY), gestureSizeX, true);
                    }

                    mTouchX = mTouchY = -1f;
                    break;
                case MotionEvent.ACTION_DOWN:
                    mTouchX = event.getRawX();
                    // The initial Y is kept separately for deltaY, while mTouchY may move on
                    // later.
                    mTouchYInit = mTouchY = event.getRawY();
                    mTouchAction = TOUCH_NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A ratio of at most 2 means the swipe is no more than twice as steep as it is
                    // wide. With no horizontal change the ratio is NaN or infinite and the test
                    // fails. During a seek the reference point stays at touch-down, so xChanged is
                    // the total travel and the jump grows with the swipe.
                    if (TOUCH_SEEK == mTouchAction || touchCoef <= 2.0f) {
                        doSeekTouch(Math.round(deltaY), gestureSizeX, false);
                    } else {
                        // Vertical movement under 5% of the short screen side returns without
                        // moving the reference point, so small drifts add up until they pass the
                        // threshold.
                        if (Math.abs(yChanged / mSurfaceYDisplayRange) < 0.05) {
                            return false;
                        }
                        mTouchY = event.getRawY();
                        mTouchX = event.getRawX();
                    }
                    break;
            }
        }
        // Once a swipe seek has started, every later event of the gesture is reported as consumed.
        retval = retval || mTouchAction != TOUCH_NONE;
        return retval;
    }

    /**
     * With seek false only the info overlay shows the planned jump; with seek true the player also
     * jumps. Swipes under 1 cm are ignored, and a coef of 0 is raised to 1 before dividing.
     */
    private void doSeekTouch(int coef, float gesturesize, boolean seek) {
        if (coef == 0) {
            coef = 1;
        }
        if (Math.abs(gesturesize) < 1 || !(mTouchAction == TOUCH_NONE || TOUCH_SEEK == mTouchAction)) {
            return;
        }

        mTouchAction = TOUCH_SEEK;

        // A 2 cm swipe with coef 1 gives 600000 * (2 / 8)^4 + 3000 = 2343.75 + 3000, so a jump of
        // 5343 ms; a 8 cm swipe gives 603000 ms. The sign follows the swipe direction.
        long recLength = getLength();
        long currTime = getTime();

        // Size of the jump, growing with the fourth power of the gesture size.
        int jump = (int)((Math.signum(gesturesize) * ((600000 * Math.pow((gesturesize / 8), 4))
                + 3000)) / coef);

        // Adjust the jump
        if ((jump > 0) && ((jump + currTime) > recLength)) {
            // Clamped so the target stays in the recording: at 58000 ms in a 60000 ms recording a
            // jump of 5343 becomes 2000.
            jump = (int)(recLength - currTime);
        }
        if ((jump < 0) && ((jump + currTime) < 0)) {
            // Backwards the same way: at 1500 ms a jump of -5343 becomes -1500, landing on 0.
            jump = (int)(-currTime);
        }

        // Jump !
        if (seek && recLength > 0) {
            // Nothing is sought while the length is still 0, since the clamping above would have
            // no range to work with.
            mHandler.sendEmptyMessage(MSG_SHOW_LOADING_SPINNER);
            seek(currTime + jump);
        }

        // Show the jump's size
        if (recLength > 0) {
            // Shows the signed jump and, in parentheses, the target in the current relative or
            // absolute format; 50 ms means the overlay vanishes soon after moves stop coming.
            String strMsg = String.format("%s%s (%s)", jump >= 0 ? "+" : "", RecordingUtils.millisToString(jump), getDisplayTime(currTime + jump));
            showInfo(strMsg, 50);
        }
    }

    /**
     * Each call replaces the text and restarts the fade timer, so repeated calls keep the overlay
     * up.
     */
    private void showInfo(String strText, int duration) {
        initInfo();
        mInfoView.setVisibility(View.VISIBLE);
        mInfoTextView.setText(strText);
        mHandler.removeMessages(MSG_FADE_OUT_INFO);
        mHandler.sendEmptyMessageDelayed(MSG_FADE_OUT_INFO, duration);
    }

    private void initInfo() {
        // The stub is found only before its first inflate, since inflating replaces it in the view
        // tree; later calls reuse the fields found the first time.
        ViewStubCompat viewStubCompat = findViewById(R.id.player_info_stub);
        if(viewStubCompat != null) {
            viewStubCompat.inflate();
            mInfoTextView = findViewById(R.id.player_overlay_textinfo);
            mInfoView = findViewById(R.id.player_overlay_info);
        }
    }

    private void fadeOutInfo() {
        if (mInfoView != null && mInfoView.getVisibility() == View.VISIBLE) {
            mInfoView.startAnimation(AnimationUtils.loadAnimation(this,
                    android.R.anim.fade_out));
            mInfoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * While stopped, queues the same three messages as onResume so playback restarts from the
     * start of the event; otherwise pauses or resumes the active player.
     */
    private void doPlayPause() {
        if (mBlStoppedStatus){
            mHandler.sendEmptyMessage(MSG_SHOW_LOADING_SPINNER);
            mHandler.sendEmptyMessage(MSG_SHOW_CTRL);
            mHandler.sendEmptyMessage(MSG_START_PLAYBACK);
        } else {
            if (isPlayerPlaying()) {
                if(mBlPlayByMjpegPlayer) {
                    mMjpegPlayer.pause();
                } else {
                    mVLCPlayer.pause();
                }
            } else {
                if(mBlPlayByMjpegPlayer) {
                    mMjpegPlayer.resume();
                    // The spinner is shown on MJPEG resume and hidden by that player's Playing
                    // callback; libVLC drives the spinner through Buffering events instead.
                    mHandler.sendEmptyMessage(MSG_SHOW_LOADING_SPINNER);
                } else {
                    mVLCPlayer.play();
                }
            }
        }
    }

    /**
     * Stops a playing stream, moves to the event before the current one and starts it. mSavedTime
     * is set to 0 so the new event starts at its beginning.
     */
    private void previous() {
        if(hasPrev()) {
            if (isPlayerPlaying()) {
                stopPlayback();
            }

            List<EventModel> eventList = mEventListModel.getEventList();
            int prevEventIndex = eventList.indexOf(mCurrEventModel) - 1;
            mSavedTime = 0;
            updateCurEventModel(eventList.get(prevEventIndex).getId());
            updateToolBarTitle();
            mHandler.sendEmptyMessage(MSG_SHOW_LOADING_SPINNER);
            mHandler.sendEmptyMessage(MSG_START_PLAYBACK);
        }
    }

    /**
     * Same as previous, one index forward; also called on end of playback when continuous playback
     * is on.
     */
    private void next() {
        if(hasNext()) {
            if (isPlayerPlaying()) {
                stopPlayback();
            }

            List<EventModel> eventList = mEventListModel.getEventList();
            int nextEventIndex = eventList.indexOf(mCurrEventModel) + 1;
            mSavedTime = 0;
            updateCurEventModel(eventList.get(nextEventIndex).getId());
            updateToolBarTitle();
            mHandler.sendEmptyMessage(MSG_SHOW_LOADING_SPINNER);
            mHandler.sendEmptyMessage(MSG_START_PLAYBACK);
        }
    }

    /**
     * Both accessors route to the active player; the rest of the file treats their values as
     * milliseconds.
     */
    private long getTime() {
        return mBlPlayByMjpegPlayer ? mMjpegPlayer.getTime() : mVLCPlayer.getTime();
    }

    private long getLength() {
        return mBlPlayByMjpegPlayer ? mMjpegPlayer.getLength() : mVLCPlayer.getLength();
    }

    private void seek(long position) {
        if(mBlPlayByMjpegPlayer) {
            mMjpegPlayer.seek(position);
        } else {
            // libVLC's seek is given the current length along with the target.
            mVLCPlayer.seek(position, mVLCPlayer.getLength());
        }
    }

    /**
     * Moves by delta milliseconds from the current time, clamped at 0, then shows the whole
     * seconds moved and the resulting time. Nothing happens while the libVLC length is not above
     * 0.
     */
    private void seekDelta(int delta) {
        if (mVLCPlayer.getLength() > 0) {
            long position = getTime() + delta;
            if (0 > position) {
                position = 0;
            }
            seek(position);

            // update ui
            StringBuilder stringBuilder = new StringBuilder();
            if (delta > 0) {
                stringBuilder.append('+');
            }
            stringBuilder.append((int)(delta / 1000f)).append("s (").append(RecordingUtils.millisToString(mVLCPlayer.getTime())).append(')');
            showInfo(stringBuilder.toString(), 1000);
        }
    }

    /**
     * Passing true clears the stored timeout so it is chosen again from the play state; passing
     * false keeps a timeout set earlier, such as the infinite one during a drag.
     */
    private void showCtrlPanel(boolean blForceCheckOverlayTimeout) {
        if (blForceCheckOverlayTimeout) {
            mCtrlPanelDisplayTimeout = 0;
        }

        showCtrlPanelWithTimeout(0);
    }

    private void showCtrlPanel() {
        showCtrlPanel(false);
    }

    /**
     * A timeout of 0 keeps the stored value; any other value replaces it.
     */
    private void showCtrlPanelWithTimeout(int timeout) {
        initCtrlPanel();

        if (timeout != 0) {
            mCtrlPanelDisplayTimeout = timeout;
        }

        if (mCtrlPanelDisplayTimeout == 0) {
            // Playing gives a 5000 ms fade; paused or stopped gives no fade, so the panel stays
            // until tapped.
            mCtrlPanelDisplayTimeout = isPlayerPlaying() ? CTRL_PANEL_DISPLAY_TIMEOUT_DEFAULT_MS : CTRL_PANEL_DISPLAY_TIMEOUT_INFINITE;
        }
        mHandler.sendEmptyMessage(MSG_UPDATE_CTRL_PANEL);
        // The refresh tick is queued even when the panel is already visible, so its text is
        // brought up to date at once.
        if (!mBlCtrlPanelShowing) {
            mBlCtrlPanelShowing = true;
            mCtrlPanel.setVisibility(View.VISIBLE);
            setStatusBarVisibility(true);
        }

        // restart the fade-out timer
        mHandler.removeMessages(MSG_FADE_OUT_CTRL);
        // The fade-out is queued again on every call, so each show restarts the countdown.
        if (mCtrlPanelDisplayTimeout != CTRL_PANEL_DISPLAY_TIMEOUT_INFINITE) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_FADE_OUT_CTRL), mCtrlPanelDisplayTimeout);
        }
        updatePlayPauseBtn();
        updatePrevNextBtn();
    }

    /**
     * Shown: the fullscreen flag is cleared but the layout flags stay, so content remains laid out
     * behind the bars. Hidden: status and navigation bars are hidden, in immersive mode where the
     * platform supports it.
     */
    private void setStatusBarVisibility(boolean blShown) {
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int navbar = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (blShown) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            navbar |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (AndroidUtil.isKitKatOrLater) {
                visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
        }
        visibility |= navbar;
        getWindow().getDecorView().setSystemUiVisibility(visibility);

        if (blShown) {
            mToolBar.setVisibility(View.VISIBLE);
        } else {
            mToolBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up each control view once and keeps it, then refreshes the previous and next buttons
     * and binds the listeners.
     */
    private void initCtrlPanel() {

        if (mCtrlPanel == null) {
            mCtrlPanel = findViewById(R.id.control_panel);
        }

        if (mPlayPauseImgView == null) {
            mPlayPauseImgView = findViewById(R.id.play_pause);
        }

        if (mPrevImgView == null) {
            mPrevImgView = findViewById(R.id.btn_previous);
        }

        if (mNextImgView == null) {
            mNextImgView = findViewById(R.id.btn_next);
        }

        if (mTimeTextView == null) {
            mTimeTextView = findViewById(R.id.textview_play_time);
        }

        if (mLengthTextView == null) {
            mLengthTextView = findViewById(R.id.textview_duration);
        }

        if (mSeekbar == null) {
            mSeekbar = findViewById(R.id.seekbar);
        }

        updatePrevNextBtn();

        setCtrlPanelClickListeners(true);
    }

    /**
     * Stops the fade and refresh messages before hiding so neither runs on a hidden panel.
     * MSG_HIDE_CTRL hides at once, while MSG_FADE_OUT_CTRL plays a fade-out on the panel and
     * toolbar first.
     */
    private void hideCtrlPanel(boolean blHideByFadeout) {
        if (mBlCtrlPanelShowing) {
            mHandler.removeMessages(MSG_FADE_OUT_CTRL);
            mHandler.removeMessages(MSG_UPDATE_CTRL_PANEL);
            if (blHideByFadeout) {
                mCtrlPanel.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_out));
                mToolBar.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_out));
            }
            mCtrlPanel.setVisibility(View.INVISIBLE);
            mToolBar.setVisibility(View.INVISIBLE);
            mBlCtrlPanelShowing = false;
            setStatusBarVisibility(false);
        }
    }

    /**
     * The button shows pause while playing and play otherwise, including in the stopped state.
     */
    private void updatePlayPauseBtn() {
        if (mPlayPauseImgView != null) {
            mPlayPauseImgView.setImageResource(isPlayerPlaying() ? R.drawable.bt_pause : R.drawable.bt_playing);
        }
    }

    /**
     * Changes nothing until both buttons have been looked up by initCtrlPanel.
     */
    private void updatePrevNextBtn() {
        if (mPrevImgView != null && mNextImgView != null) {
            mPrevImgView.setEnabled(hasPrev());
            mNextImgView.setEnabled(hasNext());
        }
    }

    /**
     * Both neighbour checks use indexOf on the shared list. If the current event is not in the
     * list, indexOf gives -1, so hasPrev is false and hasNext is true for any non-empty list,
     * pointing at index 0.
     */
    private boolean hasPrev(){
        List<EventModel> eventList = mEventListModel.getEventList();
        int prevEventIndex = eventList.indexOf(mCurrEventModel) - 1;
        return !(prevEventIndex < 0 || prevEventIndex >= eventList.size());
    }

    private boolean hasNext(){
        List<EventModel> eventList = mEventListModel.getEventList();
        int nextEventIndex = eventList.indexOf(mCurrEventModel) + 1;
        return !(nextEventIndex < 0 || nextEventIndex >= eventList.size());
    }

    /**
     * Returns the time it displayed, which the refresh tick uses to align its next run to a whole
     * second.
     */
    private int updateCtrlPanel() {
        int length = (int) getLength();
        int time  = (int) getTime();

        // During a drag the user's chosen position replaces the player time.
        if (mBlSeekBarDragging) {
            time = (int) mSeekBarProgressFromUser;
        }

        // A length of 0 (not yet known) or the stopped state shows "--:--" and an empty bar.
        if (length == 0 || mBlStoppedStatus) {
            mTimeTextView.setText("--:--");
            mLengthTextView.setText("--:--");
            time = 0;
            mSeekbar.setProgress(0);
        } else {
            if (mSeekbar != null) {
                // The bar's max is the length, so its progress is in the same milliseconds as the
                // player time and can be passed straight to seek.
                mSeekbar.setMax(length);
                mSeekbar.setProgress(time);
            }

            if (mTimeTextView != null && time >= 0) {
                mTimeTextView.setText(getDisplayTime(time));
            }

            if (mLengthTextView != null && length >= 0) {
                mLengthTextView.setText(getDisplayTime(length));
            }

            Log.d(TAG, "Update control panel with time=" + time + " length=" + length + " eventID=" + mCurrEventModel.getId());
        }

        return time;
    }

    /**
     * Starts the MJPEG stream at mSavedTime when that is positive, else at 0, then clears it so
     * later starts begin at 0 unless onStop saves again.
     */
    private void playByMjpegPlayer() {
        long startTime;

        if (mSavedTime > 0) {
            startTime = mSavedTime;
        } else {
            startTime = 0L;
        }

        mMjpegPlayer.addCallback(this);
        mMjpegPlayer.play(startTime);
        mSavedTime = 0L;
    }

    private void playByVLCPlayer() {
        long startTime;

        if (mSavedTime > 0) {
            startTime = mSavedTime;
        } else {
            startTime = 0L;
        }


        // The media is set before the callback is added and before play.
        mVLCPlayer.setMedia(curEventUrl(), vlcMediaOptions());
        mVLCPlayer.addCallback(this);
        // A positive start offset is handed to the player before play rather than sought
        // afterwards.
        if (0L < startTime && !mVLCPlayer.isPlaying()) {
            mVLCPlayer.saveTimeToSeek(startTime);
        }
        mVLCPlayer.play();
        mSavedTime = 0L;
    }

    /**
     * Builds the streaming request for the current event and keeps it in mStrUrl for the
     * long-press info and the Stopped log.
     */
    private String curEventUrl() {
        return mStrUrl = RecordingUtils.makeStreamingApiRequest(
                mCurrEventModel.getId(),
                mCurrEventModel.getIdOnRecServer(),
                mCurrEventModel.getMountId(),
                0,
                mCurrEventModel.getDsId(),
                false);
    }

    /**
     * The session id is sent as an HTTP cookie named id with the stream requests; audio is turned
     * off when the camera lacks the audio privilege.
     */
    private ArrayList<String> vlcMediaOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add(":http-external-cookies=id=" + WebAPI.getInstance().getSessionId());
        if (!hasAudioPrivilege()) {
            options.add(":no-audio");
        }
        return options;
    }

    private boolean hasAudioPrivilege() {
        // Defaults to allowing audio when the event's camera is not in the camera list.
        boolean hasPrivilege = true;

        List<CamModel> cameraList = CameraDataManager.getInstance().getCameraList();
        for (CamModel cm : cameraList) {
            if (cm.getId() == mCurrEventModel.getCameraId()) {
                // bit 8 of the camera privilege grants audio
                hasPrivilege = (cm.getPrivilege() & 8) != 0;
                break;
            }
        }
        return hasPrivilege;
    }

    private void showLoading() {
        setLoadingSpinnerVisible(true);
    }

    /**
     * Removes a pending show message first, so a queued spinner cannot reappear after this hide.
     */
    private void stopLoading() {
        mHandler.removeMessages(MSG_SHOW_LOADING_SPINNER);
        setLoadingSpinnerVisible(false);
    }

    /**
     * Clamps the new scale to 1 to 4, then moves the pan so the zoom centre keeps its relative
     * place in the scaled image.
     */
    private void updateScaleFactorAndCurPanPoint(float oldScaleFactor, float newScaleFactor, PointF zoomCenter) {
        mScaleFactor = newScaleFactor;
        mScaleFactor = Math.max(1.0f, mScaleFactor);
        mScaleFactor = Math.min(4.0f, mScaleFactor);

        float width = mRootLayout.getWidth();
        float height = mRootLayout.getHeight();
        float oldScaledWidth = width * oldScaleFactor;
        float oldScaledHeight = height * oldScaleFactor;
        float newScaledWidth = width * mScaleFactor;
        float newScaledHeight = height * mScaleFactor;
        // Relative position of the centre before and after: width 1000, scale 1 to 2, centre x
        // 750, pan 0 gives req 750 / 1000 = 0.75 and actual (1000 * 0.5 + 750) / 2000 = 0.625. The
        // pan changes by (0.625 - 0.75) * 2000 = -250.
        float reqXPos = (oldScaledWidth - width) * 0.5f + zoomCenter.x - mCurPanPoint.x;
        reqXPos /= oldScaledWidth;
        float reqYPos = (oldScaledHeight - height) * 0.5f + zoomCenter.y - mCurPanPoint.y;
        reqYPos /= oldScaledHeight;
        float actualXPos = (newScaledWidth - width) * 0.5f + zoomCenter.x - mCurPanPoint.x;
        actualXPos /= newScaledWidth;
        float actualYPos = (newScaledHeight - height) * 0.5f + zoomCenter.y - mCurPanPoint.y;
        actualYPos /= newScaledHeight;

        mCurPanPoint.x += (actualXPos - reqXPos) * newScaledWidth;
        mCurPanPoint.y += (actualYPos - reqYPos) * newScaledHeight;
    }

    /**
     * For libVLC the video window size follows the surface's new zoomed size.
     */
    private void onPanZoomChanged() {
        onSurfaceViewPanZoomChanged(mSurfaceView, mSurfaceFrame);
        if (!mBlPlayByMjpegPlayer && mVLCPlayer != null) {
            IVLCVout vlcVout = mVLCPlayer.getVLCVout();
            vlcVout.setWindowSize(mSurfaceView.getLayoutParams().width, mSurfaceView.getLayoutParams().height);
        }
    }

    /**
     * Pan is limited to half the extra size on each side: at scale 2 and frame width 1000 the x
     * offset stays within ±500; at scale 1 it is forced to 0.
     */
    private void onSurfaceViewPanZoomChanged(SurfaceView view, FrameLayout layout) {
        if (1.0f >= mScaleFactor) {
            mCurPanPoint.x = 0.0f;
            mCurPanPoint.y = 0.0f;
        } else {
            float maxPanX = (mScaleFactor - 1.0f) * layout.getWidth() * 0.5f;
            float maxPanY = (mScaleFactor - 1.0f) * layout.getHeight() * 0.5f;
            mCurPanPoint.x = Math.max(-maxPanX, Math.min(maxPanX, mCurPanPoint.x));
            mCurPanPoint.y = Math.max(-maxPanY, Math.min(maxPanY, mCurPanPoint.y));
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The jitter adds one pixel to the left margin on alternate calls, so consecutive calls
        // never set identical params.
        layoutParams.leftMargin = (int)(mCurPanPoint.x) + mPanJitter;
        layoutParams.topMargin = (int)(mCurPanPoint.y);
        layoutParams.width = (int)(layout.getWidth() * mScaleFactor);
        layoutParams.height = (int)(layout.getHeight() * mScaleFactor);
        mPanJitter ^= 1;
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // The button image is refreshed right away; the Paused and Playing callbacks refresh it
        // again once the player's state changes.
        if (view == mPlayPauseImgView) {
            doPlayPause();
            updatePlayPauseBtn();
        } else if (view == mPrevImgView) {
            previous();
        } else if (view == mNextImgView) {
            next();
        } else if (view == mTimeTextView || view == mLengthTextView) {
            // Switches between time within the recording and wall-clock time, repaints through
            // showCtrlPanel's refresh tick, and saves the choice.
            mBlDisplayRelativeTime = !mBlDisplayRelativeTime;
            showCtrlPanel();
            mSettings.edit()
                    .putBoolean(PREF_KEY_RELATIVE_TIME_DISPLAY, mBlDisplayRelativeTime)
                    .apply();
        }
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Any new video layout from libVLC resets the surface to fill its frame.
        resetSurfaceLayout();
    }

    @Override
    public void onMediaEvent(Media.Event event) {
        // No media event type is handled.
        switch (event.type) {
            default:
                break;
        }
    }

    @Override
    public void onMediaPlayerEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Playing:
                onPlaying();
                break;
            case MediaPlayer.Event.Paused:
                updatePlayPauseBtn();
                break;
            case MediaPlayer.Event.Stopped:
                Log.d(TAG, "VLC player finished playing URL=" + mStrUrl);
                break;
            case MediaPlayer.Event.EndReached:
                // At the end, continuous playback moves to the next event if there is one;
                // otherwise the UI goes to the stopped state.
                if(mBlContiPlayback && hasNext()) {
                    next();
                } else {
                    onStopStatus();
                }
                break;
            case MediaPlayer.Event.EncounteredError:
                onEncounteredError();
                break;
            case MediaPlayer.Event.Buffering:
                // Full buffering hides the spinner. Partial buffering shows it unless a show is
                // already queued or the user is seeking.
                if (100.0f == event.getBuffering()) {
                    stopLoading();
                } else if(!mHandler.hasMessages(MSG_SHOW_LOADING_SPINNER)
                        && (TOUCH_SEEK != mTouchAction)
                        && !mBlSeekBarDragging) {
                    // no spinner while the user is seeking by touch or seek bar
                    mHandler.sendEmptyMessage(MSG_SHOW_LOADING_SPINNER);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMjpegPlayerEvent(MjpegPlayer.Callback.Event event) {
        switch (event) {
            case Playing:
                // The MJPEG player hides the spinner on Playing, since it reports no buffering
                // progress here.
                stopLoading();
                onPlaying();
                break;
            case Stopped:
                Log.d(TAG, "Mjpeg player finished playing URL=" + mMjpegPlayer.streamUrl());
                break;
            case EndReached:
                Log.d(TAG, "Mjpeg player reached end URL=" + mMjpegPlayer.streamUrl());
                if(mBlContiPlayback && hasNext()) {
                    next();
                } else {
                    onStopStatus();
                }
                break;
            case ErrorEncountered:
                onEncounteredError();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the surface view's visibility so that its surface is recreated
     * and the displayed content is cleared.
     */
    private void clearSurfaceView() {
        mSurfaceView.setVisibility(View.GONE);
        mSurfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Relative mode formats the offset itself; absolute mode adds it to the event start. Start
     * 1000 s and time 5000 ms give 1005000 ms since the epoch, formatted as HH:mm:ss.
     */
    private String getDisplayTime(long time) {
        return mBlDisplayRelativeTime ? RecordingUtils.millisToString(time) :
                SynoUtils.convertTimestampToDateFmtString(
                        time + (mCurrEventModel.getStartTime() * 1000L), "HH:mm:ss");
    }

    private boolean isPlayerPlaying() {
        // Reports false when the active player has not been created.
        return mBlPlayByMjpegPlayer ? (mMjpegPlayer != null && mMjpegPlayer.isPlaying()) : (mVLCPlayer != null && mVLCPlayer.isPlaying());
    }

    private void setLoadingSpinnerVisible(boolean blVisible) {
        if(blVisible) {
            mLoadingSpinner.setVisibility(View.VISIBLE);
            // Brought to the front so the spinner draws above the video surface.
            mLoadingSpinner.bringToFront();
        } else {
            mLoadingSpinner.setVisibility(View.INVISIBLE);
        }
    }

    private void updateVideoView() {

        // Detaches libVLC's views first so only the active player owns the surface.
        IVLCVout vlcVout = mVLCPlayer.getVLCVout();
        if (vlcVout.areViewsAttached()) {
            vlcVout.detachViews();
        }

        if (mBlPlayByMjpegPlayer){
            mMjpegPlayer.attachView(mSurfaceView);
        } else {
            if (mMjpegPlayer != null && mMjpegPlayer.isViewAttached()){
                mMjpegPlayer.detachView();
            }

            // The surface is cleared before libVLC attaches, after any MJPEG view is detached, and
            // the frame listener is registered afterwards to keep its layout in step.
            clearSurfaceView();
            vlcVout.setVideoView(mSurfaceView);
            vlcVout.attachViews(this);
            surfaceFrameAddLayoutListener(true);
        }
    }

    private void saveLastPlayTime() {
        long length = getLength();
        mSavedTime = getTime();
        // Within 5 s of the end nothing is saved: at 57000 ms of 60000 the gap is 3000 and the
        // offset is 0. Otherwise it rewinds 2 s, so 30000 becomes 28000. A length of 0 also gives
        // 0.
        if (length - mSavedTime < 5000) {
            // Don't save it if it's too close to the end
            mSavedTime = 0L;
        } else {
            // Rewind two seconds
            mSavedTime -= 2000;
        }
    }

    /**
     * Resets zoom and pan and lays the surface out again before each new playback.
     */
    private void resetScaleSetting() {
        mScaleFactor = 1.0f;
        mCurPanPoint = new PointF(0.0f, 0.0f);
        resetSurfaceLayout();
    }
}

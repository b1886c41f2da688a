/*
 * Shows one camera's live stream and its controls, picking one of three renderers by StreamType:
 * an embedded libVLC player on a SurfaceView, a VideoView for HLS, or an MJPEG image view.
 * SingleLiveviewModel events drive most of it: a new video URL starts HLS or MJPEG playback, and
 * an audio URL starts a separate FFmpegMediaPlayer. Loading and recording flags toggle a progress
 * dialog and a recording icon. VLC playback is instead started by a direct playStreamByVLC call
 * and then kept alive by libVLC callbacks, a fallback timer and reconnects. Pinch, drag and
 * double-tap gestures update one shared zoom factor and pan offset, which become the size and
 * margins of whichever video view is active. PTZ pad and zoom buttons send camera commands through
 * the ViewListener, either repeated every two seconds or as start/stop pairs, depending on what
 * the camera reports.
 */
package com.zalvono.dscam.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.ActionBar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.otto.Subscribe;
import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.SingleLiveviewActivity;
import com.zalvono.dscam.activities.ToolbarActivity;
import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.media.AbstractMediaPlayer;
import com.zalvono.dscam.media.VLCConfiguration;
import com.zalvono.dscam.media.VLCOptions;
import com.zalvono.dscam.media.VLCPlayer;
import android.view.ScaleGestureDetector;
import com.zalvono.dscam.models.CameraInfoModel;
import com.zalvono.dscam.models.CameraModel;
import com.zalvono.dscam.models.SingleLiveviewModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.tasks.SrvPtzMoveTask.PtzMoveDirection;
import com.zalvono.dscam.tasks.SrvPtzZoomTask.PtzZoomControl;
import com.zalvono.dscam.utils.SynoUtils;

import java.io.IOException;
import java.util.HashMap;

import net.sourceforge.servestream.media.FFmpegMediaPlayer;

import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.Media;

/**
 * Registers itself as a VLCPlayer callback in playStreamByVLC and as the libVLC video-output
 * layout listener through attachViews; stopVLCPlayback undoes both.
 */
public class SingleLiveView extends RelativeLayout implements VLCPlayer.Callback, IVLCVout.OnNewVideoLayoutListener {
    private final static String TAG = SingleLiveView.class.getSimpleName();
    /**
     * Non-null exactly while it is registered on mVLCLayout; vlcSurfaceFrameAddLayoutListener uses
     * its nullness as the "registered" flag, so add and remove calls can be repeated safely.
     */
    private OnLayoutChangeListener mOnLayoutChangeListener = null;

    private Context mContext;
    /**
     * Stays null until setActivity is called; the two-way audio button and the external-player
     * debug path dereference it, so it must be set before either is used.
     */
    private SingleLiveviewActivity mActivity;
    private SingleLiveviewModel mSingleLiveviewModel;
    private CameraInfoModel mCameraInfoModel;
    private ViewListener mViewListener;

    /**
     * Null until setStreamType; resizeView returns early while it is null, but onPanZoomChanged
     * and onModelChanged switch on it directly, so a null value there throws NullPointerException.
     */
    private StreamType mStreamType;

    private LinearLayout mCtrlPanel;
    private ImageView mRecording;
    private RelativeLayout mRootLayout;

    private FrameLayout mVLCLayout;
    private SurfaceView mVLCView;
    /**
     * Rebuilt from the camera model on every playStreamByVLC call; it supplies the stream URL,
     * media options and fallback decisions. stopVideoStream clears it, after which playbackByVLC
     * returns without doing anything.
     */
    private VLCConfiguration mVLCConf;
    private VLCPlayer mVLCPlayer = null;
    /**
     * Always refreshed by VLC playback, but for HLS and MJPEG only when the stream-URL debug toast
     * is enabled; the debug long-click toast reads it.
     */
    private String mStrStreamUrl;
    private String mStrVLCOptions;

    /**
     * Bound to the main looper, so posted runnables touch views on the UI thread; the fallback
     * timer and the layout-change runnable share it, and stopVLCPlayback clears both at once with
     * removeCallbacksAndMessages(null).
     */
    private final Handler mVlcHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs once, after the delay set in playStreamByVLC; a player that is already playing is left
     * alone, and only a stream that still has not started triggers a fallback attempt.
     */
    private final Runnable mRtspFallbackRunnable = new Runnable() {
        @Override
        public void run() {
            if (null == mVLCPlayer) return;
            if (!mVLCPlayer.isPlaying()) {
                checkRtspFallback();
            }
        }
    };

    private FrameLayout mjpegLayout;
    private MjpegImageView mjpegView;

    private FrameLayout mH264Layout;
    private VideoView mH264View;

    private RelativeLayout mLayoutPtzCtrl;
    private ImageButton mImgBtnPtzHome;
    private ImageButton mImgBtnZoomIn;
    private ImageButton mImgBtnZoomOut;
    private ImageButton mImgBtnAudioOut;
    private RelativeLayout mSnapshotDone;

    private ProgressDialog mProgressDialog;
    /**
     * Plays the camera's audio URL independently of the video renderer; AUDIO_URL always releases
     * the previous instance before creating a new one, so at most one exists.
     */
    private FFmpegMediaPlayer mAudioStreamPlayer;

    /**
     * Snapshot bitmaps and every PTZ move or zoom command leave this view only through this
     * interface; the PTZ runnables call it without a null check, so it must be set before any
     * control is touched.
     */
    public interface ViewListener{
        void finishSnapshot(Bitmap byteArray);
        void doPtzMove(final PtzMoveDirection direction);
        void doPtzZoom(final PtzZoomControl direction);
    }

    // PTZ Direct
    private PtzMoveDirection mPtzStartedDirect = PtzMoveDirection.RIGHT;
    /**
     * Step-mode repeat: each runnable in this group sends one command, then reposts itself on its
     * handler 2000 ms later, so holding the pad sends a command at 0 s, 2 s, 4 s and so on until
     * the matching stop method removes the pending callback.
     */
    private Handler mPtzDirectUpHandler = new Handler();
    private Runnable mPtzDirectUpRunnable = new Runnable(){
        @Override
        public void run() {
            mViewListener.doPtzMove(PtzMoveDirection.UP);
            mPtzDirectUpHandler.postDelayed(mPtzDirectUpRunnable, 2000);
        }
    };

    private Handler mPtzDirectDownHandler = new Handler();
    private Runnable mPtzDirectDownRunnable = new Runnable(){
        @Override
        public void run() {
            mViewListener.doPtzMove(PtzMoveDirection.DOWN);
            mPtzDirectDownHandler.postDelayed(mPtzDirectDownRunnable, 2000);
        }
    };

    private Handler mPtzDirectLeftHandler = new Handler();
    private Runnable mPtzDirectLeftRunnable = new Runnable(){
        @Override
        public void run() {
            mViewListener.doPtzMove(PtzMoveDirection.LEFT);
            mPtzDirectLeftHandler.postDelayed(mPtzDirectLeftRunnable, 2000);
        }
    };

    private Handler mPtzDirectRightHandler = new Handler();
    private Runnable mPtzDirectRightRunnable = new Runnable(){
        @Override
        public void run() {
            mViewListener.doPtzMove(PtzMoveDirection.RIGHT);
            mPtzDirectRightHandler.postDelayed(mPtzDirectRightRunnable, 2000);
        }
    };

    // PTZ Zoom
    private Handler mPtzZoomInHandler = new Handler();
    /**
     * Same self-reposting pattern as the direction runnables, but it issues zoom steps through
     * doPtzZoom instead of moves.
     */
    private Runnable mPtzZoomInRunnable = new Runnable(){
        @Override
        public void run() {
            mViewListener.doPtzZoom(PtzZoomControl.IN);
            mPtzZoomInHandler.postDelayed(mPtzZoomInRunnable, 2000);
        }
    };

    private Handler mPtzZoomOutHandler = new Handler();
    private Runnable mPtzZoomOutRunnable = new Runnable(){
        @Override
        public void run() {
            mViewListener.doPtzZoom(PtzZoomControl.OUT);
            mPtzZoomOutHandler.postDelayed(mPtzZoomOutRunnable, 2000);
        }
    };

    // For zooming
    private float mScaleFactor = 1.f;
    /**
     * Last touch or pinch focus point, in view coordinates. The scale and pan listeners share it,
     * so a drag that follows a pinch measures its delta from where the pinch ended.
     */
    private PointF start = new PointF();
    /**
     * Scratch point that onScale overwrites on every event with the zoom centre it passes to
     * doZoom.
     */
    private PointF mid = new PointF();

    /**
     * Pixel offset applied as the active video view's left and top margins; together with
     * mScaleFactor (kept between 1 and 4 by doZoom) it is the whole pan/zoom state. resizeView and
     * onDoubleTap reset it, and the per-renderer layout methods clamp it.
     */
    private PointF currentPan;

    // For Panning
    private GestureDetector mPanGestureDetector;
    /**
     * Both detectors are fed every event from the root layout's touch listener set up in
     * onFinishInflate.
     */
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * Selects which of the three layouts the play methods make visible and which branch
     * onPanZoomChanged and resizeView take.
     */
    public enum StreamType {
        VLC_PLAYER, HLS_PLAYER, MJPEG_PLAYER
    }

    /**
     * The models are shared instances from getInstance; child views do not exist yet at this point
     * and are looked up in onFinishInflate.
     */
    public SingleLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mSingleLiveviewModel = SingleLiveviewModel.getInstance();
        mCameraInfoModel = CameraInfoModel.getInstance();
        currentPan = new PointF(0, 0);
    }

    public void setViewListener(ViewListener viewListener){
        mViewListener = viewListener;
    }

    /**
     * Has to be called before any model event or gesture arrives, because those paths switch on
     * this value.
     */
    public void setStreamType(StreamType streamType) {
        mStreamType = streamType;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change, such as rotation, discards the current zoom and pan and fits the
        // active view to its new container size.
        resizeView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation, so they are resolved here; every later method
        // assumes these fields are non-null.
        mRootLayout = this.findViewById(R.id.root);
        mVLCLayout = this.findViewById(R.id.vlc_framelayout);
        mVLCView = findViewById(R.id.vlc_surface_view);
        mjpegLayout = this.findViewById(R.id.view_layout_mjpeg);
        mjpegView = this.findViewById(R.id.view_mjpeg);
        mH264Layout = this.findViewById(R.id.view_layout_h264);
        mH264View = this.findViewById(R.id.surface_view);
        mCtrlPanel= this.findViewById(R.id.control_panel);
        mLayoutPtzCtrl = this.findViewById(R.id.layout_ptz_ctrl);
        mImgBtnPtzHome = this.findViewById(R.id.ptz_home);
        mImgBtnZoomIn = this.findViewById(R.id.zoom_in);
        mImgBtnZoomOut = this.findViewById(R.id.zoom_out);
        mImgBtnAudioOut = findViewById(R.id.img_twoway);
        mSnapshotDone = this.findViewById(R.id.layout_snapshot_done);
        mRecording = this.findViewById(R.id.img_rec);

        mProgressDialog = new ProgressDialog(mContext);
        // The back key can cancel the dialog, but a touch outside it cannot; cancelling is treated
        // as giving up on the stream.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(mContext.getString(R.string.loading));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Loading is cleared before backing out, so the model no longer reports a pending
                // load once the activity handles the back press.
                mSingleLiveviewModel.setLoading(false);
                ((Activity)mContext).onBackPressed();
            }
        });

        mScaleGestureDetector = new ScaleGestureDetector(mContext, new ScaleListener());
        mPanGestureDetector = new GestureDetector(mContext, new GestureDetectorListener());
        mRootLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                try{
                    // Every event goes to both detectors; exceptions either one throws on odd
                    // pointer data are printed and the event is left unconsumed instead of
                    // crashing.
                    SingleLiveView.this.mScaleGestureDetector.onTouchEvent(event);
                    SingleLiveView.this.mPanGestureDetector.onTouchEvent(event);
                } catch(IllegalArgumentException e){
                    e.printStackTrace();
                    return result;
                } catch(ArrayIndexOutOfBoundsException e){
                    e.printStackTrace();
                    return result;
                }

                // While the stream-URL toast debug flag is on, the event is not consumed here, so
                // it can still reach the long-click listener registered on this view.
                if (false == DebugUtility.isShowStreamUrlToast()) {
                    result = true;
                }

                return result;
            }
        });

        mLayoutPtzCtrl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Treats the pad as a square of side getWidth() and splits it along its two
                // diagonals into four triangles, one per direction.
                int diameter = v.getWidth();
                float xPos = event.getX();
                float yPos = event.getY();

                // Get Direction
                PtzMoveDirection direct;
                // Example with width 200: a touch at (100,20) has x>y and x+y=120<200, so it is
                // UP; a touch at (180,100) fails the first three tests and becomes RIGHT. Points
                // that lie exactly on a diagonal also fall through to RIGHT.
                if (xPos>yPos && xPos+yPos<diameter) {
                    direct = PtzMoveDirection.UP;
                    v.setBackgroundResource(R.drawable.bt_direction_up);
                }else if (xPos<yPos && xPos+yPos>diameter) {
                    direct = PtzMoveDirection.DOWN;
                    v.setBackgroundResource(R.drawable.bt_direction_down);
                }else if (xPos<yPos && xPos+yPos<diameter) {
                    direct = PtzMoveDirection.LEFT;
                    v.setBackgroundResource(R.drawable.bt_direction_left);
                }else{
                    direct = PtzMoveDirection.RIGHT;
                    v.setBackgroundResource(R.drawable.bt_direction_right);
                }

                // The direction is recomputed for every event, but ACTION_UP and ACTION_CANCEL
                // stop the direction started at ACTION_DOWN, and other actions only change the
                // background.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remembers the direction chosen at press time, so release stops that same
                        // motion even if the finger has drifted into another triangle.
                        mPtzStartedDirect = direct;
                        switch(direct){
                            case UP:
                                startPtzDirectUp();
                                break;
                            case DOWN:
                                startPtzDirectDown();
                                break;
                            case LEFT:
                                startPtzDirectLeft();
                                break;
                            case RIGHT:
                                startPtzDirectRight();
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        switch(mPtzStartedDirect){
                            case UP:
                                stopPtzDirectUp();
                                break;
                            case DOWN:
                                stopPtzDirectDown();
                                break;
                            case LEFT:
                                stopPtzDirectLeft();
                                break;
                            case RIGHT:
                                stopPtzDirectRight();
                                break;
                        }
                        // Restores the neutral pad image once the motion ends; during a drag the
                        // background only follows the finger's current triangle.
                        v.setBackgroundResource(R.drawable.bt_direction);
                        break;
                    default:
                        break;
                }

                return true;
            }
        });

        mImgBtnPtzHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home is a single command per click, unlike the press-and-hold directions.
                mViewListener.doPtzMove(PtzMoveDirection.HOME);
            }
        });

        mImgBtnZoomIn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press starts zooming and release stops it; the background swaps between pressed
                // and normal images to match.
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.drawable.bt_zoomin_click);
                        startPtzZoomIn();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.drawable.bt_zoomin);
                        stopPtzZoomIn();
                        break;
                }
                return true;
            }
        });

        mImgBtnZoomOut.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.drawable.bt_zoomout_click);
                        startPtzZoomOut();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.drawable.bt_zoomout);
                        stopPtzZoomOut();
                        break;
                }
                return true;
            }
        });

        // Subscribes this view to model events delivered to onModelChanged; the debug long-click
        // is registered only when a debug flag was already on when inflation finished.
        mSingleLiveviewModel.addListener(this);
        if (DebugUtility.isShowStreamUrlToast() || DebugUtility.isShowVLCOptionsToast()) {
            setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    StringBuilder sb = new StringBuilder();
                    // Builds the toast from whichever debug flags are on: the last stream URL
                    // and/or the VLC options collected by debugByShowVLCInfo.
                    sb.append(DebugUtility.isShowStreamUrlToast() ? mStrStreamUrl : "");
                    sb.append(DebugUtility.isShowVLCOptionsToast() ? "\n\n==vlc options==" + mStrVLCOptions : "");
                    Toast.makeText(mContext, sb.toString(), Toast.LENGTH_LONG).show();
                    return true;
                }
            });
        }
    }

    /**
     * STEP runs the runnable directly, so the first move is sent immediately and then repeats
     * every 2 s; CONTINUOUS sends a single UP_START and relies on a later UP_STOP. Any other
     * capability value does nothing. The other direction and zoom start methods follow this same
     * scheme.
     */
    private void startPtzDirectUp(){
        switch(mCameraInfoModel.getPtzDir()){
            case STEP:
                mPtzDirectUpRunnable.run();
                break;
            case CONTINUOUS:
                mViewListener.doPtzMove(PtzMoveDirection.UP_START);
                break;
        }
    }

    /**
     * The mode is read again at release time; STEP cancels the pending repeat, and CONTINUOUS
     * sends the matching stop command.
     */
    private void stopPtzDirectUp(){
        switch(mCameraInfoModel.getPtzDir()){
            case STEP:
                mPtzDirectUpHandler.removeCallbacks(mPtzDirectUpRunnable);
                break;
            case CONTINUOUS:
                mViewListener.doPtzMove(PtzMoveDirection.UP_STOP);
                break;
        }
    }

    private void startPtzDirectDown(){
        switch(mCameraInfoModel.getPtzDir()){
            case STEP:
                mPtzDirectDownRunnable.run();
                break;
            case CONTINUOUS:
                mViewListener.doPtzMove(PtzMoveDirection.DOWN_START);
                break;
        }
    }

    private void stopPtzDirectDown(){
        switch(mCameraInfoModel.getPtzDir()){
            case STEP:
                mPtzDirectDownHandler.removeCallbacks(mPtzDirectDownRunnable);
                break;
            case CONTINUOUS:
                mViewListener.doPtzMove(PtzMoveDirection.DOWN_STOP);
                break;
        }
    }

    private void startPtzDirectLeft(){
        switch(mCameraInfoModel.getPtzDir()){
            case STEP:
                mPtzDirectLeftRunnable.run();
                break;
            case CONTINUOUS:
                mViewListener.doPtzMove(PtzMoveDirection.LEFT_START);
                break;
        }
    }

    private void stopPtzDirectLeft(){
        switch(mCameraInfoModel.getPtzDir()){
            case STEP:
                mPtzDirectLeftHandler.removeCallbacks(mPtzDirectLeftRunnable);
                break;
            case CONTINUOUS:
                mViewListener.doPtzMove(PtzMoveDirection.LEFT_STOP);
                break;
        }
    }

    private void startPtzDirectRight(){
        switch(mCameraInfoModel.getPtzDir()){
            case STEP:
                mPtzDirectRightRunnable.run();
                break;
            case CONTINUOUS:
                mViewListener.doPtzMove(PtzMoveDirection.RIGHT_START);
                break;
        }
    }

    private void stopPtzDirectRight(){
        switch(mCameraInfoModel.getPtzDir()){
            case STEP:
                mPtzDirectRightHandler.removeCallbacks(mPtzDirectRightRunnable);
                break;
            case CONTINUOUS:
                mViewListener.doPtzMove(PtzMoveDirection.RIGHT_STOP);
                break;
        }
    }

    /**
     * Zoom capability comes from getPtzZoom rather than getPtzDir, so a camera can step its zoom
     * while moving continuously, or the other way round.
     */
    private void startPtzZoomIn(){
        switch(mCameraInfoModel.getPtzZoom()){
            case STEP:
                mPtzZoomInRunnable.run();
                break;
            case CONTINUOUS:
                mViewListener.doPtzZoom(PtzZoomControl.IN_START);
                break;
        }
    }

    private void stopPtzZoomIn(){
        switch(mCameraInfoModel.getPtzZoom()){
            case STEP:
                mPtzZoomInHandler.removeCallbacks(mPtzZoomInRunnable);
                break;
            case CONTINUOUS:
                mViewListener.doPtzZoom(PtzZoomControl.IN_STOP);
                break;
        }
    }

    private void startPtzZoomOut(){
        switch(mCameraInfoModel.getPtzZoom()){
            case STEP:
                mPtzZoomOutRunnable.run();
                break;
            case CONTINUOUS:
                mViewListener.doPtzZoom(PtzZoomControl.OUT_START);
                break;
        }
    }

    private void stopPtzZoomOut(){
        switch(mCameraInfoModel.getPtzZoom()){
            case STEP:
                mPtzZoomOutHandler.removeCallbacks(mPtzZoomOutRunnable);
                break;
            case CONTINUOUS:
                mViewListener.doPtzZoom(PtzZoomControl.OUT_STOP);
                break;
        }
    }

    /**
     * Pinch zoom: it updates mScaleFactor and compensates currentPan so the point under the
     * fingers stays roughly in place.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The focus at the start of the pinch becomes the reference used by every following
            // onScale.
            start.x = detector.getFocusX();
            start.y = detector.getFocusY();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The zoom centre is the midpoint between the starting focus and the current focus;
            // for example, a start of (100,100) and a current focus of (300,200) give (200,150).
            float x = detector.getFocusX() + start.x;
            float y = detector.getFocusY() + start.y;
            mid.set(x / 2, y / 2);
            doZoom(detector, mid);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // For VLC the new size is applied only once, when the pinch ends, because applying it
            // also resizes libVLC's output window; the other renderers update on every step inside
            // doZoom.
            if (StreamType.VLC_PLAYER == mStreamType) {
                onPanZoomChanged();
            }
            // Resetting start to the final focus keeps the first scroll after the pinch from
            // jumping by the distance the fingers moved while pinching.
            start.x = detector.getFocusX();
            start.y = detector.getFocusY();
        }

        private void doZoom(ScaleGestureDetector detector, PointF zoomCenter) {
            float oldZoom = mScaleFactor;
            // Multiplies in the detector's incremental factor and then clamps, so the zoom stays
            // between 1x and 4x no matter how far the fingers spread.
            mScaleFactor *= detector.getScaleFactor();

            mScaleFactor = Math.max(1.0f, mScaleFactor);
            mScaleFactor = Math.min(4.0f, mScaleFactor);

            float width = mRootLayout.getWidth();
            float height = mRootLayout.getHeight();

            float oldScaledWidth = width * oldZoom;
            float oldScaledHeight = height * oldZoom;
            float newScaledWidth = width * mScaleFactor;
            float newScaledHeight = height * mScaleFactor;

            //reference to where the user is trying to zoom
            float reqXPos = ((oldScaledWidth - width) * 0.5f + zoomCenter.x - currentPan.x) / oldScaledWidth;
            float reqYPos = ((oldScaledHeight - height) * 0.5f + zoomCenter.y - currentPan.y) / oldScaledHeight;
            float actualXPos = ((newScaledWidth - width) * 0.5f + zoomCenter.x - currentPan.x) / newScaledWidth;
            float actualYPos = ((newScaledHeight - height) * 0.5f + zoomCenter.y - currentPan.y) / newScaledHeight;

            // Shifts the pan by how far the zoom centre's relative position moved; for example,
            // with width 1000, a centre x of 750, a pan of 0 and a zoom from 1 to 2, req is 0.75,
            // actual is 0.625, and the pan becomes -0.125*2000 = -250. A centre of 500 gives no
            // shift.
            currentPan.x += (actualXPos - reqXPos) * newScaledWidth;
            currentPan.y += (actualYPos - reqYPos) * newScaledHeight;

            // VLC views wait for onScaleEnd; the other renderers are re-laid out on every scale
            // step.
            if (StreamType.VLC_PLAYER != mStreamType) {
                onPanZoomChanged();
            }
        }
    }

    private class GestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Taps during a pinch must not move the pan reference, so start is recorded only when
            // no scale is in progress.
            if (!mScaleGestureDetector.isInProgress()) {
                start.set(e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Uses the position delta from start rather than distanceX/distanceY, which have the
            // opposite sign; a finger moving from (100,100) to (130,90) pans by (30,-10). Scrolls
            // are ignored while pinching.
            if (!mScaleGestureDetector.isInProgress()) {
                doPan(e2.getX() - start.x, e2.getY() - start.y);
                start.set(e2.getX(), e2.getY());
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!mScaleGestureDetector.isInProgress()) {
                // Double-tap returns to 1x with no offset and applies it at once for every
                // renderer, VLC included.
                mScaleFactor = 1.0f;
                currentPan = new PointF(0, 0);

                onPanZoomChanged();
            }

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Shows or hides the toolbar and the control panel together; mContext must be a
            // ToolbarActivity for this cast to succeed.
            ActionBar toolBar = ((ToolbarActivity)mContext).getSupportActionBar();
            if (toolBar.isShowing()) {
                toolBar.hide();
                mCtrlPanel.setVisibility(INVISIBLE);
            } else {
                toolBar.show();
                mCtrlPanel.setVisibility(VISIBLE);
            }
            return true;
        }

    }

    public void doPan(float x, float y) {
        // Adds the raw delta without bounds; onPanZoomChanged clamps it for the current renderer.
        currentPan.x += x;
        currentPan.y += y;
        onPanZoomChanged();
    }

    /**
     * Applies mScaleFactor and currentPan to the renderer selected by mStreamType; the
     * per-renderer methods may clamp or zero currentPan while doing so.
     */
    public void onPanZoomChanged() {
        switch (mStreamType) {
            case VLC_PLAYER:
                onSurfaceViewPanZoomChanged(mVLCView, mVLCLayout);
                if (null != mVLCPlayer) {
                    IVLCVout vlcVout = mVLCPlayer.getVLCVout();
                    // After the surface is resized, libVLC is given the same width and height, so
                    // it renders at the enlarged size instead of the previous one.
                    vlcVout.setWindowSize(mVLCView.getLayoutParams().width, mVLCView.getLayoutParams().height);
                }
                break;
            case HLS_PLAYER:
                onSurfaceViewPanZoomChanged(mH264View, mH264Layout);
                break;
            case MJPEG_PLAYER:
                onMjpegViewPanZoomChanged();
                break;
        }
    }
    /**
     * Alternates between 0 and 1 on each layout update; all three layout paths share it and add it
     * only to the left margin.
     */
    int panJitter = 0;

    private void onMjpegViewPanZoomChanged() {
        MarginLayoutParams lp = (MarginLayoutParams) mjpegView.getLayoutParams();
        // At 1x there is nothing to pan, so any accumulated offset is dropped.
        if (mScaleFactor <= 1) {
            currentPan.x = 0;
            currentPan.y = 0;
        }
        // Default size, used when no frame has arrived yet: the container scaled by the zoom
        // factor.
        lp.width = (int) (mjpegLayout.getWidth() * mScaleFactor);
        lp.height = (int) (mjpegLayout.getHeight() * mScaleFactor);

        Drawable d = mjpegView.getDrawable();
        if (d != null) {
            Rect rect = d.getBounds();
            if (rect != null) {
                // When the container is wider than it is tall, the frame is fitted to the
                // container height and its width follows the frame's aspect; otherwise it is
                // fitted to the width. For example, a 1600x900 container with a 640x480 frame at
                // 2x gives 2400x1800, so pan is limited to ±400 in x and ±450 in y.
                if (mjpegLayout.getWidth() > mjpegLayout.getHeight()) {
                    float scaledHeight = mjpegLayout.getHeight() * mScaleFactor;
                    // The width and height products and the division are done in integer
                    // arithmetic before the float zoom is applied, so the fitted width is
                    // truncated first.
                    float scaledWidth = (rect.width() * mjpegLayout.getHeight() / rect.height()) * mScaleFactor;

                    float maxPanY = (scaledHeight - mjpegLayout.getHeight()) * 0.5f;
                    float maxPanX = (scaledWidth - mjpegLayout.getWidth()) * 0.5f;

                    // A non-positive limit means the fitted frame is no wider than the container
                    // (at 1x in the example, 1200 < 1600), so horizontal pan is forced to 0.
                    if(maxPanX > 0) {
                        currentPan.x = Math.max(-maxPanX, Math.min(maxPanX, currentPan.x));
                    } else {
                        currentPan.x = 0;
                    }
                    currentPan.y = Math.max(-maxPanY, Math.min(maxPanY, currentPan.y));
                    lp.height = (int) (mjpegLayout.getHeight() * mScaleFactor);
                    lp.width = (int) (rect.width()*mjpegLayout.getHeight()/rect.height() * mScaleFactor);

                } else {
                    float scaledWidth = mjpegLayout.getWidth() * mScaleFactor;
                    float scaledHeight = (rect.height() * mjpegLayout.getWidth() / rect.width()) * mScaleFactor;

                    float maxPanX = (scaledWidth - mjpegLayout.getWidth()) * 0.5f;
                    float maxPanY = (scaledHeight - mjpegLayout.getHeight()) * 0.5f;

                    currentPan.x = Math.max(-maxPanX, Math.min(maxPanX, currentPan.x));
                    if(maxPanY > 0) {
                        currentPan.y = Math.max(-maxPanY, Math.min(maxPanY, currentPan.y));
                    } else {
                        currentPan.y = 0;
                    }
                    lp.width = (int) (mjpegLayout.getWidth() * mScaleFactor);
                    lp.height = (int) (rect.height()*mjpegLayout.getWidth()/rect.width() * mScaleFactor);
                }
            }
        }

        // The clamped pan becomes the margins; the layout params are written back even when the
        // size is unchanged.
        lp.leftMargin = (int) currentPan.x + panJitter;
        lp.topMargin = (int) currentPan.y;
        panJitter ^= 1; // toggle a 1px offset so the margins always change

        mjpegView.setLayoutParams(lp);
    }

    private void onSurfaceViewPanZoomChanged(SurfaceView view, FrameLayout layout) {
        if (mScaleFactor <= 1) {
            currentPan.x = 0;
            currentPan.y = 0;
        } else {
            // Limits the pan to half the overflow on each axis; for example, at 2x in a 1000-wide
            // layout the horizontal pan stays within ±500.
            float maxPanX = (mScaleFactor - 1) * layout.getWidth() * 0.5f;
            float maxPanY = (mScaleFactor - 1) * layout.getHeight() * 0.5f;

            currentPan.x = Math.max(-maxPanX, Math.min(maxPanX, currentPan.x));
            currentPan.y = Math.max(-maxPanY, Math.min(maxPanY, currentPan.y));
        }

        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        lp.leftMargin = (int) currentPan.x + panJitter;
        lp.topMargin = (int) currentPan.y;
        // Surface views always fill the container times the zoom factor, without regard to the
        // video's aspect ratio.
        lp.width = (int) (layout.getWidth() * mScaleFactor);
        lp.height = (int) (layout.getHeight() * mScaleFactor);

        panJitter ^= 1; // toggle a 1px offset so the margins always change
        view.setLayoutParams(lp);
    }

    public void destroy() {
        // The model listener is removed first, so no event can restart playback while the players
        // are being torn down.
        mSingleLiveviewModel.removeListener(this);
        stopVideoStream();
        stopAudioStream();
        if (null != mVLCPlayer) {
            // After destroy the player is null, so later VLC calls such as playbackByVLC and
            // checkRtspReconnect return without acting.
            mVLCPlayer.destroy();
            mVLCPlayer = null;
        }
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Stops every renderer that exists, not only the one that is active, so switching stream types
     * leaves no stale playback behind.
     */
    public void stopVideoStream() {
        if (null != mjpegView) {
            mjpegView.abort();
        }

        if (null != mH264View) {
            mH264View.stopPlayback();
        }

        if (null != mVLCPlayer) {
            stopVLCPlayback();
            mVLCConf = null; // wait for playing to stop before clear configuration
        }
    }

    public void stopAudioStream() {
        if (mAudioStreamPlayer != null) {
            try {
                // Pausing or stopping a player that is in the wrong state can throw
                // IllegalStateException; it is ignored so that release and clearing the field
                // still happen.
                mAudioStreamPlayer.pause();
                mAudioStreamPlayer.stop();
            } catch (IllegalStateException e) {
            }
            mAudioStreamPlayer.release();
            mAudioStreamPlayer = null;
        }
    }

    public void ToggleTwoWayAudioBtn() {
        // Triggers the listener set in updatePtzLayout; when the camera has no audio out, no
        // listener is attached and nothing starts.
        mImgBtnAudioOut.performClick();
    }

    public void updatePtzLayout(){
        // Maps each camera capability to control visibility; the PTZ and zoom controls use
        // INVISIBLE, which keeps their space, while the audio button uses GONE.
        switch(mCameraInfoModel.getPtzDir()){
            case STEP:
            case CONTINUOUS:
                mLayoutPtzCtrl.setVisibility(View.VISIBLE);
                break;
            case DONT_SUPPORT:
                mLayoutPtzCtrl.setVisibility(View.INVISIBLE);
                break;
        }

        switch(mCameraInfoModel.getPtzZoom()){
            case STEP:
            case CONTINUOUS:
                mImgBtnZoomIn.setVisibility(View.VISIBLE);
                mImgBtnZoomOut.setVisibility(View.VISIBLE);
                break;
            case DONT_SUPPORT:
                mImgBtnZoomIn.setVisibility(View.INVISIBLE);
                mImgBtnZoomOut.setVisibility(View.INVISIBLE);
                break;
        }

        switch(mCameraInfoModel.getPtzHome()){
            case STEP:
            case CONTINUOUS:
                mImgBtnPtzHome.setVisibility(View.VISIBLE);
                break;
            case DONT_SUPPORT:
                mImgBtnPtzHome.setVisibility(View.INVISIBLE);
                break;
        }

        if (false == mCameraInfoModel.getAudioOut()) {
            mImgBtnAudioOut.setVisibility(View.GONE);
            // Dropping the listener keeps ToggleTwoWayAudioBtn from starting a call on a camera
            // without audio out.
            mImgBtnAudioOut.setOnClickListener(null);
        } else {
            mImgBtnAudioOut.setVisibility(View.VISIBLE);
            mImgBtnAudioOut.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity starts or stops the call, and its return value picks the icon:
                    // the on-image when it returns true, the pressed image otherwise.
                    final boolean blStopped = mActivity.startStopTwoWayAudioCall();
                    if (true == blStopped) {
                        mImgBtnAudioOut.setImageResource(R.drawable.bt_mic_on_2);
                    } else {
                        mImgBtnAudioOut.setImageResource(R.drawable.bt_mic_click);
                    }
                }
            });
        }
    }

    public void setActivity(SingleLiveviewActivity activity) {
        mActivity = activity;
    }

    public void showHideLayout(boolean isShown) {
        // Hides the whole content layout with INVISIBLE, so the view keeps its size and layout
        // while hidden.
        mRootLayout.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
    }

    public void resizeView() {
        if (null == mStreamType) return;

        // Zoom and pan are reset before the renderer-specific refit, so the refit places the view
        // at the origin.
        mScaleFactor = 1;
        currentPan = new PointF(0, 0);

        switch (mStreamType) {
            case VLC_PLAYER:
                resetVLCSurfaceLayout();
                break;
            case HLS_PLAYER:
                resizeH264View();
                break;
            case MJPEG_PLAYER:
                resizeMpegView();
                break;
        }
    }

    /**
     * The container's size is known only after the next layout pass, so the refit runs in a global
     * layout listener that removes itself after its first run.
     */
    private void resizeMpegView(){
        ViewTreeObserver observer = mjpegLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                MarginLayoutParams lp = (MarginLayoutParams) mjpegView.getLayoutParams();
                lp.leftMargin = (int) currentPan.x + panJitter;
                lp.topMargin = (int) currentPan.y;
                lp.width = mjpegLayout.getWidth();
                lp.height = mjpegLayout.getHeight();

                panJitter ^= 1; // toggle a 1px offset so the margins always change
                mjpegView.setLayoutParams(lp);
                mjpegLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Same one-shot refit as the MJPEG path, applied to the HLS VideoView and its container.
     */
    private void resizeH264View(){
        ViewTreeObserver observer = mH264Layout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                MarginLayoutParams lp = (MarginLayoutParams) mH264View.getLayoutParams();

                lp.leftMargin = (int) currentPan.x + panJitter;
                lp.topMargin = (int) currentPan.y;
                lp.width = mH264Layout.getWidth();
                lp.height = mH264Layout.getHeight();

                panJitter ^= 1;
                mH264View.setLayoutParams(lp);
                mH264Layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public synchronized void doSnapshot() {
        // Only MJPEG and MPEG4 streams, both drawn by the MJPEG view, produce a snapshot here; any
        // other video type returns without doing anything.
        switch (mSingleLiveviewModel.getVideoType()) {
            case MJPEG:
            case MPEG4:
                Bitmap snapshot = mjpegView.getSnapshot();
                // A null frame means nothing could be captured, so an error dialog is shown
                // instead, and only while the activity is not finishing.
                if (null != snapshot) {
                    mViewListener.finishSnapshot(snapshot);
                } else {
                    // show error message
                    if (!((Activity) mContext).isFinishing()) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.str_snapshots)
                                .setMessage(R.string.error_operation_failed)
                                .setPositiveButton(R.string.str_ok, null)
                                .show();
                    }
                }
                break;
        }
    }

    public void showSnapshotDone() {
        // show snapshot done layout
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);

        mSnapshotDone.setVisibility(View.VISIBLE);
        mSnapshotDone.setAnimation(fadeIn);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(1500);

        mSnapshotDone.setVisibility(View.INVISIBLE);
        mSnapshotDone.setAnimation(fadeOut);
    }

    @Subscribe
    public void onModelChanged(SingleLiveviewModel.EventType eventType) {
        switch (eventType) {
            case VIDEO_URL: {
                // VLC is absent here on purpose: VLC playback begins only through playStreamByVLC,
                // so a new video URL restarts only HLS or MJPEG.
                switch (mStreamType) {
                    case HLS_PLAYER:
                        playStreamByHLS();
                        break;
                    case MJPEG_PLAYER:
                        playStreamByMjpeg();
                        break;
                }
                break;
            }
            case AUDIO_URL:
                // Any previous audio player is released first, so this field never holds more than
                // one player.
                stopAudioStream();

                mAudioStreamPlayer = new FFmpegMediaPlayer();
                mAudioStreamPlayer.reset();
                // Playback starts from the prepared callback rather than right after prepare
                // returns.
                mAudioStreamPlayer.setOnPreparedListener(new AbstractMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(AbstractMediaPlayer mp) {
                        mp.start();
                    }
                });

                mAudioStreamPlayer.setVolume(1.0f, 1.0f);
                mAudioStreamPlayer.setOnErrorListener(new AbstractMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(AbstractMediaPlayer mp, int what, int extra) {
                        Log.e(TAG, "AbstractMediaPlayer.OnErrorListener: " + what + "," + extra);
                        // show error message
                        if (!((Activity) mContext).isFinishing()) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.str_audio)
                                    .setMessage(R.string.error_operation_failed)
                                    .setPositiveButton(R.string.str_ok, null)
                                    .show();
                        }
                        // Returning true marks the error as handled by this listener, after it has
                        // been logged and possibly reported in a dialog.
                        return true;
                    }
                });

                try {
                    // An IOException from loading the URL shows the same audio error dialog; any
                    // other exception is only printed, and the player stays unstarted.
                    mAudioStreamPlayer.setDataSource(mSingleLiveviewModel.getAudioUrl());
                    mAudioStreamPlayer.prepare();
                } catch (IOException e) {
                    Log.e(TAG, "IOException: ", e);

                    // show error message
                    if (!((Activity) mContext).isFinishing()) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.str_audio)
                                .setMessage(R.string.error_operation_failed)
                                .setPositiveButton(R.string.str_ok, null)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case IS_LOADING:
                // The dialog is shown only when it is not already up and the activity is not
                // finishing; clearing the flag hides the dialog rather than dismissing it.
                if (mSingleLiveviewModel.isLoading()) {
                    if (!((Activity)getContext()).isFinishing() && !mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                } else {
                    mProgressDialog.hide();
                }
                break;
            case IS_RECORDING:
                // Internal and external recording share one icon; whichever event arrives last
                // decides whether it is visible.
                mRecording.setVisibility(mSingleLiveviewModel.isRecording() ? VISIBLE : INVISIBLE);
                break;
            case IS_START_EXTERNAL_REC:
                if (mSingleLiveviewModel.isStartExternalRec()) {
                    mRecording.setVisibility(VISIBLE);
                } else {
                    mRecording.setVisibility(INVISIBLE);
                }
                break;
        }
    }

    public void playStreamByVLC(CameraModel cameraModel) {
        // The configuration is built before the debug check, because the external-player path also
        // reads the stream URL from it.
        mVLCConf = new VLCConfiguration(cameraModel);
        // When the stream was handed to an external app, nothing is set up in-app and no fallback
        // timer is armed.
        if (debugByExternalPlayer()) return;

        mVLCLayout.setVisibility(VISIBLE);
        mjpegLayout.setVisibility(GONE);
        mH264Layout.setVisibility(GONE);

        // One player is reused across calls, and only the media changes in playbackByVLC; destroy
        // is what releases it.
        if(null == mVLCPlayer) {
            mVLCPlayer = new VLCPlayer();
        }
        mVLCPlayer.addCallback(this);

        // Starts following container size changes so the VLC surface is reset whenever its bounds
        // change.
        vlcSurfaceFrameAddLayoutListener(true);

        // Set the surface to render the video into.
        IVLCVout vlcVout = mVLCPlayer.getVLCVout();
        vlcVout.setVideoView(mVLCView);
        // Passing this view registers onNewVideoLayout, so the surface is refitted whenever libVLC
        // reports new video dimensions.
        vlcVout.attachViews(this);

        playbackByVLC();

        // Setup fallback (for the case of certain internal vlc errors).
        mVlcHandler.removeCallbacks(mRtspFallbackRunnable);
        // The timer restarts on each call, so only one is pending; the MXPEG codec gets 10 s
        // instead of 5 s before a stream that still is not playing triggers a fallback.
        mVlcHandler.postDelayed(mRtspFallbackRunnable, mVLCConf.isCodecMXPEG() ? 10000 : 5000);
    }

    private void playbackByVLC() {
        // Shared by the first start, fallbacks and reconnects; it does nothing after
        // stopVideoStream cleared the configuration or destroy dropped the player.
        if (null == mVLCPlayer || null == mVLCConf) return;

        // The loading flag set here is cleared by the Buffering event once buffering reaches 100.
        mSingleLiveviewModel.setLoading(true);
        // The URL is rebuilt each time, so a fallback picks up whatever the configuration now
        // produces.
        mStrStreamUrl = mVLCConf.createStreamUrl();
        // Stopping before setMedia replaces the current media cleanly on the same player.
        mVLCPlayer.stop();
        mVLCPlayer.setMedia(mStrStreamUrl, mVLCConf.makeMediaOptions());
        mVLCPlayer.play();
        debugByShowVLCInfo();
    }

    private void stopVLCPlayback() {
        if (null != mVLCPlayer) {
            // Drops the pending fallback timer and any queued layout reset in one call.
            mVlcHandler.removeCallbacksAndMessages(null);
            // Unregistering before stop() matters: onMediaPlayerEvent treats Stopped as an
            // unexpected drop and would restart playback.
            mVLCPlayer.removeCallback(this);

            vlcSurfaceFrameAddLayoutListener(false);

            IVLCVout vlcVout = mVLCPlayer.getVLCVout();
            // Views are detached only when attached, so calling stop twice is harmless.
            if(vlcVout.areViewsAttached())
                vlcVout.detachViews();

            mVLCPlayer.stop();
        }
    }

    private void checkRtspFallback() {
        // Called both from the startup timer and from EncounteredError; if the configuration
        // reports no further option, it only logs a warning and playback stays stopped.
        if (mVLCConf.checkFallback()) {
            if (DebugUtility.isShowStreamUrlToast()) {
                Toast.makeText(mContext, "Fallback", Toast.LENGTH_LONG).show();
            }
            playbackByVLC();
        } else {
            Log.w(TAG, "RTSP fallback is not available. Maybe already no case to try.");
        }
    }

    private void checkRtspReconnect() {
        // A Stopped event that arrives while the player still exists is treated as an unexpected
        // drop, and the same media configuration is played again.
        if (null != mVLCPlayer) {
            Log.w(TAG, "Reconnect stream due to unexpectedly stopped. camId=" + Integer.toString(mVLCConf.getCamId()));
            playbackByVLC();
        }
    }

    private void playStreamByHLS() {
        // Shows only the HLS container; the other two are GONE, so they take no space.
        mH264Layout.setVisibility(VISIBLE);
        mjpegLayout.setVisibility(GONE);
        mVLCLayout.setVisibility(GONE);

        mH264View.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try{
                    // Volume and start failures are printed but do not stop the loading flag from
                    // being cleared.
                    mp.setVolume(1.0f, 1.0f);
                    mp.start();
                }catch(Exception e){
                    e.printStackTrace();
                }

                mSingleLiveviewModel.setLoading(false);
            }
        });

        // The suffix begins with "&", so the model's video URL is expected to already carry a
        // query string.
        final Uri streamUri = Uri.parse(mSingleLiveviewModel.getVideoUrl() + "&_ext=.m3u8");
        // From API 21 the session id is sent as a Cookie header through the header-taking
        // setVideoURI overload; on older versions the URI is set without that header.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mH264View.setVideoURI(streamUri);
        } else {
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Cookie", "id=" + WebAPI.getInstance().getSessionId());
            mH264View.setVideoURI(streamUri, headerMap);
        }

        mH264View.requestFocus();

        if (DebugUtility.isShowStreamUrlToast()) {
            // Concatenating the parsed Uri uses its string form, so the text matches the URL that
            // was passed to the VideoView.
            final String strPath = Uri.parse(mSingleLiveviewModel.getVideoUrl()) + "&_ext=.m3u8";
            mStrStreamUrl = strPath;
            Toast.makeText(mContext, mStrStreamUrl, Toast.LENGTH_LONG).show();
        }
    }

    private void playStreamByMjpeg() {
        mjpegLayout.setVisibility(VISIBLE);
        mVLCLayout.setVisibility(GONE);
        mH264Layout.setVisibility(GONE);

        // The MJPEG view fetches the frames itself from the model's URL.
        mjpegView.setSource(mSingleLiveviewModel.getVideoUrl());
        // Loading is cleared as soon as the source is set, without waiting for a first frame.
        mSingleLiveviewModel.setLoading(false);

        if (DebugUtility.isShowStreamUrlToast()) {
            mStrStreamUrl = mSingleLiveviewModel.getVideoUrl();
            Toast.makeText(mContext, mStrStreamUrl, Toast.LENGTH_LONG).show();
        }
    }

    //
    // VLC Player Relative Sections
    // - Callback implement
    // - Handler
    //--------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // New video dimensions from libVLC undo any surface pan and zoom and refit the output to
        // the window, though mScaleFactor and currentPan keep their values.
        resetVLCSurfaceLayout();
    }

    @Override
    public void onMediaEvent(Media.Event event) {
    }

    @Override
    public void onMediaPlayerEvent(org.videolan.libvlc.MediaPlayer.Event event) {
        switch (event.type) {
            case org.videolan.libvlc.MediaPlayer.Event.Buffering: {
                // The exact comparison with 100 clears loading only on a fully buffered event;
                // intermediate buffering events leave the dialog up.
                if (100.f == event.getBuffering()) {
                    mSingleLiveviewModel.setLoading(false);
                }
                break;
            }
            case org.videolan.libvlc.MediaPlayer.Event.Stopped:
                // libVLC reporting a stop while this view is still registered leads to a reconnect
                // attempt.
                checkRtspReconnect();
                break;
            case org.videolan.libvlc.MediaPlayer.Event.EncounteredError:
                // A playback error goes through the same fallback check as the startup timer.
                checkRtspFallback();
                break;
        }
    }

    private void resetVLCSurfaceLayout() {
        int winWidth = getWidth();
        int winHeight = getHeight();

        // A zero width or height means the view has not been laid out yet; the method returns and
        // waits for the layout listener to call it again.
        if (winWidth * winHeight == 0) return;

        if (null != mVLCPlayer) {
            IVLCVout vlcVout = mVLCPlayer.getVLCVout();
            vlcVout.setWindowSize(winWidth, winHeight);
            // A null aspect ratio and a scale of 0 let libVLC fit the video to the window size
            // given just above.
            mVLCPlayer.setVideoAspectRatio(null);
            mVLCPlayer.setVideoScale(0.0f);
        }

        // Both the surface and its container go back to MATCH_PARENT with zero margins, undoing
        // any pan/zoom layout applied earlier.
        MarginLayoutParams lp = (MarginLayoutParams) mVLCView.getLayoutParams();
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        mVLCView.setLayoutParams(lp);

        lp = (MarginLayoutParams) mVLCLayout.getLayoutParams();
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        mVLCLayout.setLayoutParams(lp);
    }

    private void vlcSurfaceFrameAddLayoutListener(boolean blAdd) {
        // Returns when the request matches the current state, so repeated add or remove calls
        // never register twice or remove an absent listener.
        if (blAdd == (null != mOnLayoutChangeListener)) return;
        if (blAdd) {
            mOnLayoutChangeListener = new OnLayoutChangeListener() {
                // coalesce repeated layout changes into a single reset
                private final Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        resetVLCSurfaceLayout();
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only real bound changes count; layout passes that leave the bounds unchanged
                    // are ignored.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        // Removing and then re-posting collapses several changes from one pass
                        // into a single reset, which runs after the pass; the reset itself calls
                        // setLayoutParams.
                        mVlcHandler.removeCallbacks(mRunnable);
                        mVlcHandler.post(mRunnable);
                    }
                }
            };
            mVLCLayout.addOnLayoutChangeListener(mOnLayoutChangeListener);

            // Applies an initial fit at once, in case the container already has its final size and
            // will not report a change.
            resetVLCSurfaceLayout();
        } else {
            mVLCLayout.removeOnLayoutChangeListener(mOnLayoutChangeListener);
            mOnLayoutChangeListener = null;
        }
    }

    //
    // Debug
    //--------------------------------------------------------------------------------------------------------------------------------
    private boolean debugByExternalPlayer() {
        boolean blRet = false;
        // Only when the debug flag asks for an external player does this return true and so skip
        // in-app VLC playback.
        if (!DebugUtility.isPlayByExternalVLC()) {
            return blRet;
        }

        String strVlcAppUri = "";
        // The release package is preferred over the debug one; when neither is installed, a toast
        // appears and the in-app player is used.
        if (SynoUtils.isAppInstalled("org.videolan.vlc")) {
            strVlcAppUri = "org.videolan.vlc";
        } else if (SynoUtils.isAppInstalled("org.videolan.vlc.debug")) {
            strVlcAppUri = "org.videolan.vlc.debug";
        } else {
            Toast.makeText(mContext, "VLC is not available. ToT", Toast.LENGTH_LONG).show();
            return blRet;
        }

        String strStreamUrl = mVLCConf.createStreamUrl();
        Uri uri = Uri.parse(strStreamUrl);
        Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
        vlcIntent.setPackage(strVlcAppUri);
        // Pins the intent to the chosen package and sets the stream URL as data with a video type,
        // so only that app handles it.
        vlcIntent.setDataAndTypeAndNormalize(uri, "video/*");
        vlcIntent.putExtra("title", strStreamUrl);
        // The URL doubles as the title extra, and the activity is started for a result under the
        // request code given here.
        mActivity.startActivityForResult(vlcIntent, 532);
        blRet = true;

        return blRet;
    }

    private void debugByShowVLCInfo() {
        if (DebugUtility.isShowStreamUrlToast()) {
            Toast.makeText(mContext, mStrStreamUrl, Toast.LENGTH_LONG).show();
        }

        if (DebugUtility.isShowVLCOptionsToast()) {
            // Rebuilt from scratch each time: global options first, then this stream's media
            // options, each on its own line, for the debug long-click toast.
            mStrVLCOptions = "";
            for (String str : VLCOptions.getGlobalOptions()) {
                mStrVLCOptions += "\n" + str;
            }
            for (String str : mVLCConf.makeMediaOptions()) {
                mStrVLCOptions += "\n" + str;
            }
        }
    }
}

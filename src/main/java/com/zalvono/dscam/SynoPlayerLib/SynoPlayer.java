/*
 * A SurfaceView that plays a camera stream or recording through a SynoPlayerWrapper, or through an
 * MjpegPlayerProcessor for non-live MJPEG URLs. Media setup, stop and parameter updates run in
 * order on one background HandlerThread, and status events from the wrapper are moved to the main
 * thread before they update mCurPlayerStatus. A call to play posts setMedia, then the start, then
 * checkFallBack. That check waits 20 seconds and then either starts a self-repeating retry loop or
 * switches the config to its next play mode. mConfig, mCurPlayerStatus and the mProcessing flag
 * are shared between the main thread and the background thread.
 */
package com.zalvono.dscam.SynoPlayerLib;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zalvono.svs.synoplayer.SynoPlayerConfig;
import com.zalvono.svslib.core.util.LogUtility;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class SynoPlayer extends SurfaceView {
    private static final String TAG = "SynoPlayer";

    /** player status events */
    public static final int PLAY = 0;
    public static final int PAUSE = 1;
    public static final int STOP = 2;
    public static final int BUFFERING = 3;
    public static final int EOF = 4;
    public static final int ERROR = 5;
    public static final int RESOLUTION_CHANGED = 6;

    /** workaround types for HW decoder init */
    public static final int NONE = -1;
    public static final int WITH_RESOLUTION = 1;
    public static final int WITHOUT_RESOLUTION = 2;
    public static final int BY_DEFAULT = 0;

    /**
     * 20 * 1000 ms = 20 s. It serves as both the fallback check delay and the interval of the
     * retry loop.
     */
    public static final int PLAYER_RETRY_PERIOD = 20 * 1000;

    /**
     * Static, so one setting applies to every player instance. It starts at 0 (BY_DEFAULT) until
     * setWorkaroundType is called.
     */
    private static int sWorkaroundType;
    /**
     * True when Build.MODEL appears in the last list given to updateWorkaroundModels.
     */
    private static boolean sIsWorkaroundDevice;

    /** decides whether a retry may be scheduled. */
    public RetryChecker retryChecker = null;

    /** for size adjustment. */
    public AdjustSizeListener adjustSizeListener = null;
    /**
     * Set when beforeAdjust has been called and cleared once afterAdjust is posted, so each
     * beforeAdjust gets at most one afterAdjust from the layout listener.
     */
    private boolean adjusted = false;

    private SynoPlayerWrapper mPlayerWrapper = null;
    private EventListener mEventListener = null;
    private RetryListener mRetryListener = null;
    private SynoPlayerConfig mConfig;

    /** fixed aspect ratio when adjust size */
    private boolean mblFixedAspectRatio = false;

    /** reverse playback direction */
    private boolean mIsReverse = false;

    private boolean mDebugInfoEnabled = false;
    private boolean mHWDecodeEnabled = true;
    /**
     * Written only on the main thread by the event subscriber, but also read from the background
     * thread by the retry loop and updateWebSocketParam.
     */
    private int mCurPlayerStatus = STOP;
    /**
     * Both handlers share this thread's looper, so retry runs and setup tasks never overlap. They
     * are kept separate so that clearBGTask and clearRetry each drop only their own queue.
     */
    private HandlerThread mBGHandlerThread;
    private Handler mBGHandler;
    private Handler mRetryHandler;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = null;
    private MjpegPlayerProcessor mMjpegProcessor = null;
    /**
     * True while a play or parameter-update task is running, so the retry loop does not start a
     * replay in the middle of setup.
     */
    private AtomicBoolean mProcessing = new AtomicBoolean(false);
    /**
     * Frame captured on PAUSE and dropped on PLAY. getSnapshotImg returns it instead of asking the
     * wrapper again.
     */
    private Bitmap mPauseSnapshot = null;

    public interface EventListener {
        /**
         * @param player
         *            Calling object
         * @param event
         *            Could be one of the event defined in {@link SynoPlayer}
         */
        void onEvent(SynoPlayer player, int event);
    }

    /**
     * Every constructor goes through init, so each view instance starts its own background thread,
     * which runs until stopBGThread.
     */
    public SynoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SynoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SynoPlayer(Context context) {
        super(context);
        init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtility.d(TAG, "Configuration changed");
        if (adjustSizeListener != null) {
            adjustSizeListener.beforeAdjust();
            adjusted = true;
        }

        if (mLayoutListener == null) {
            mLayoutListener = () -> {
                // The listener unregisters itself first, so it runs for one layout pass only.
                getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
                mLayoutListener = null;
                adjustSize();
                if (adjusted && null != adjustSizeListener) {
                    adjusted = false;
                    post(adjustSizeListener::afterAdjust);
                }
            };
            getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        }
    }

    /**
     * Posts afterAdjust even when no adjustment is pending. A still-registered layout listener
     * will resize later, but it will not post afterAdjust again because adjusted is now false.
     */
    public void cancelPlayerPendingAdjustListener(){
        adjusted = false;
        if (adjustSizeListener != null) {
            post(adjustSizeListener::afterAdjust);
        }
    }

    public boolean isFixedAspectRatio() {
        return mblFixedAspectRatio;
    }

    /**
     * true: player keeps video aspect ratio
     * false: player follow parent size
     */
    public void setFixedAspectRatio(boolean mblFixedAspectRatio) {
        this.mblFixedAspectRatio = mblFixedAspectRatio;
        adjustSize();
    }

    /**
     * In websocket mode the start= and flushTo= parameters are removed before comparing, so URLs
     * that differ only in position count as the same. Example: "x?start=100&a=1" and
     * "x?start=250&a=1" both become "x?&a=1". The websocket check uses the current config, not
     * newConfig. If either config is null, the result is false.
     */
    public boolean isSameMediaUrl(SynoPlayerConfig newConfig) {
        if (mConfig != null && newConfig != null) {
            String newUrl = newConfig.getUrl();
            String oldUrl = mConfig.getUrl();

            if (isPlayWithWebSocket()) {
                newUrl = newUrl.replaceAll("start=[0-9]*", "").replaceAll("flushTo=[0-9]*", "");
                oldUrl = oldUrl.replaceAll("start=[0-9]*", "").replaceAll("flushTo=[0-9]*", "");
            }

            return TextUtils.equals(newUrl, oldUrl);
        }
        return false;
    }

    public boolean isLiveView() {
        return mConfig != null && mConfig.isLiveView();
    }

    public boolean isPlayWithWebSocket() {
        return mConfig != null && mConfig.isUseWebSocket();
    }

    /**
     * Reuses the current config with a new seek time and goes through the full play path. It does
     * nothing when no config is held.
     */
    public void replay(long timeMs) {
        if (mConfig != null) {
            mConfig.setSeekTimeMs(timeMs);
            play(mConfig);
        }
    }

    public void play(SynoPlayerConfig config) {
        // Drops queued background work, including a pending fallback check from an earlier play,
        // so only the newest request runs.
        clearBGTask();
        if (config == null) {
            LogUtility.e(TAG, "play with null config!");
            stop();
            mConfig = null;
            return;
        }

        // Inside this task, setMedia must run before isPlayWithWebSocket, because setMedia is what
        // assigns mConfig. In websocket mode the seek time reaches the wrapper only through
        // updateRecInfo in setMedia, so play() is called without it.
        mBGHandler.post(() -> {
            mProcessing.set(true);
            setMedia(config);
            if (null != mMjpegProcessor) {
                LogUtility.d(TAG, "mMjpegProcessor play seekTimeMS: " + config.getSeekTimeMs());
                mMjpegProcessor.play(config.getSeekTimeMs());
            } else {
                LogUtility.d(TAG, "mPlayerWrapper play seekTimeMS: " + config.getSeekTimeMs());
                if (isPlayWithWebSocket()) {
                    mPlayerWrapper.play();
                } else {
                    mPlayerWrapper.play(config.getSeekTimeMs());
                }
            }
            // Schedules the 20 s check that decides between the retry loop and the next play mode.
            checkFallBack();
            mProcessing.set(false);
        });
    }

    /**
     * Starts the wrapper with whatever media it already holds, without configuring it again.
     */
    void play() {
        if (null != mPlayerWrapper) {
            mPlayerWrapper.play();
        }
    }

    /**
     * The config gets the current reverse flag before it is stored. The surface, decoder and debug
     * settings are sent after setMedia. The MJPEG processor is chosen last, from the same URL and
     * cookie.
     */
    void setMedia(SynoPlayerConfig config) {
        LogUtility.d(TAG, "setMedia: [ live: " + config.isLiveView() + ", ws: " + isPlayWithWebSocket() + ", " + config.getUrl() + "]");
        if (null != mPlayerWrapper) {
            config.setReverse(isReverse());
            mConfig = config;
            mPlayerWrapper.setMedia(config.isLiveView(), config.getUrl(),
                    config.getCookie(), config.isG726LE());
            mPlayerWrapper.setSurface(getHolder().getSurface());
            mPlayerWrapper.setHWDecodeEnabled(mHWDecodeEnabled);
            mPlayerWrapper.setDebugInfoEnabled(mDebugInfoEnabled);
            // A zero in either dimension is replaced by 1x1. For example, 0x720 becomes 1x1.
            if (isNeedInitHwDecoderWithReso()) {
                Size resolution = config.getResolution();
                if (resolution.getWidth() == 0 || resolution.getHeight() == 0)
                    resolution = new Size(1, 1);
                mPlayerWrapper.setResolution(resolution);
            }
            initMjpegPlayerProcessor(config.isLiveView(), config.getUrl(), config.getCookie());
        }
        // This runs even when no wrapper exists, which is the case where mConfig is not assigned.
        updateRecInfo(config.getStartTime(), config.getStopTime(), config.getSeekTimeMs());
    }

    public int getPlayerStatus() {
        return mCurPlayerStatus;
    }

    public boolean isPlaying() {
        return mCurPlayerStatus == PLAY;
    }

    public boolean isPause() {
        return mCurPlayerStatus == PAUSE;
    }

    public boolean isRunning() {
        return isPlaying() || isPause();
    }

    public boolean isStop() {
        return mCurPlayerStatus == STOP;
    }

    public boolean isEOF() {
        return mCurPlayerStatus == EOF;
    }

    /**
     * Returns true whenever a config is held. stop keeps mConfig, so a stopped player still
     * reports media until clear is called.
     */
    public boolean hasMedia() {
        if (mConfig != null) {
            return true;
        }
        if (mPlayerWrapper != null) {
            return mPlayerWrapper.hasMedia();
        }
        return false;
    }

    public SynoPlayerConfig getConfig() {
        return mConfig;
    }

    /**
     * The quit is queued behind the pending tasks, so those still run first. After the thread
     * ends, postOnBG silently drops work.
     */
    public void stopBGThread() {
        postOnBG(() -> mBGHandlerThread.quit());
    }

    public void pauseResume() {
        if (null != mPlayerWrapper) {
            mPlayerWrapper.pauseResume();
        }
        if (null != mMjpegProcessor) {
            mMjpegProcessor.pauseResume();
        }
    }

    public void stop() {
        LogUtility.d(TAG, "Player stopAndFree");
        // Retries are cleared here and again on the background thread. A task that is already
        // running (for example updateWebSocketParam) can call startRetry after this first clear.
        clearBGTask();
        clearRetry();
        postOnBG(() -> {
            clearRetry();
            if (null != mPlayerWrapper) {
                mPlayerWrapper.stopAndFree();
            }
            if (null != mMjpegProcessor) {
                mMjpegProcessor.free();
                mMjpegProcessor = null;
                mPlayerWrapper.setMjpegProcessor(null);
            }
            if (mLayoutListener != null) {
                getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
                mLayoutListener = null;
            }
        });
    }

    /**
     * mConfig is nulled at once on the caller's thread, before the queued stop task actually runs.
     */
    public void clear() {
        stop();
        mConfig = null;
        clearTimeChangedListeners();
    }

    /**
     * In MJPEG mode the result is false even though the seek was issued. In websocket mode the
     * seek is sent as new stream parameters, and the result is true. Otherwise the wrapper's own
     * result is returned.
     */
    @Deprecated
    public boolean seekTime(long timeMs) {
        if (null != mMjpegProcessor) {
            mMjpegProcessor.seekTime(timeMs);
        } else if (mPlayerWrapper != null && mConfig != null) {
            if(isPlayWithWebSocket()) {
                mConfig.setSeekTimeMs(timeMs);
                updateWebSocketParam(mConfig);
                return true;
            } else {
                return mPlayerWrapper.seekTime(timeMs);
            }
        }

        return false;
    }

    /**
     * The listener is stored only when a wrapper exists. The wrapper may report from any thread,
     * so each status is moved to the main thread, where it updates mCurPlayerStatus and resizes
     * the view before the outside listener sees it.
     */
    public void setEventListener(EventListener l) {
        if (mPlayerWrapper != null) {
            mEventListener = l;
            mPlayerWrapper.setEventListener(status -> Observable.just(status)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(event -> {
                        LogUtility.d(TAG, "status changed: " + event);
                        mCurPlayerStatus = event;
                        switch (mCurPlayerStatus) {
                            case PLAY:
                                if (mConfig != null && !mConfig.isUseWebSocket()) {
                                    mConfig.forceDisableWebSocketIfNeeded();
                                }
                                if (null != mMjpegProcessor) {
                                    mMjpegProcessor.startPlay();
                                }
                                mPauseSnapshot = null;
                                break;
                            case PAUSE:
                                if (null != mMjpegProcessor) {
                                    mMjpegProcessor.pausePlay();
                                }
                                // getSnapshotImg() prefers an existing mPauseSnapshot. A second
                                // PAUSE without a PLAY in between therefore keeps the first
                                // captured frame.
                                mPauseSnapshot = getSnapshotImg();
                                break;
                            case STOP:
                                break;
                            case BUFFERING:
                                break;
                            case EOF:
                                break;
                            case ERROR:
                                break;
                            // The view is resized to the new video size and the stored status goes
                            // back to PLAY. The listener still receives the raw RESOLUTION_CHANGED
                            // event.
                            case RESOLUTION_CHANGED:
                                adjustSize();
                                mCurPlayerStatus = PLAY;
                                break;
                            default:
                                break;
                        }

                        if (mEventListener != null) {
                            mEventListener.onEvent(this, event);
                        }
                    }));
        }
    }

    public void setRetryListener(RetryListener l) {
        mRetryListener = l;
    }

    public interface RetryListener {
        /**
         * @return true will allow this retry to be done. Otherwise false.
         */
        boolean onRetry();
    }

    /**
     * Enable to display internal FPS, bitrate, etc.
     */
    public void setDebugInfoEnabled(boolean enabled) {
        mDebugInfoEnabled = enabled;
        if (mPlayerWrapper != null)	{
            mPlayerWrapper.setDebugInfoEnabled(enabled);
        }
    }

    /***
     * @return Index 0 is the width and index 1 is the height.
     */
    public int[] getResolution() {
        // Stays {0, 0} without a wrapper. Callers treat a zero as "size unknown".
        int[] resolution = {0, 0};
        if (mPlayerWrapper != null) {
            resolution = mPlayerWrapper.getResolution();
        }
        return resolution;
    }

    public int getDemuxFps() {
        if (mPlayerWrapper != null) {
            return mPlayerWrapper.getDemuxFps();
        }
        return 0;
    }

    public int getBitRate() {
        if (mPlayerWrapper != null) {
            return mPlayerWrapper.getBiteRate();
        }
        return 0;
    }

    public int getDisplayFps() {
        if (mPlayerWrapper != null) {
            return mPlayerWrapper.getDisplayFps();
        }
        return 0;
    }

    public String getCodecName() {
        return mPlayerWrapper != null ? mPlayerWrapper.getCodecName() : "";
    }

    public void setFocus(boolean bFocus) {
        if (mPlayerWrapper != null) {
            mPlayerWrapper.setFocus(bFocus);
        }
    }

    public void setAudioVolume(int volume) {
        if (mPlayerWrapper != null) {
            mPlayerWrapper.setAudioVolume(volume);
        }
    }

    /**
     * Set playing speed.
     */
    public void setRate(double speed) {
        if (mPlayerWrapper != null) {
            mPlayerWrapper.setRate(speed);
        }
    }

    /**
     * Enable or disable HW decode.
     */
    public void setHWDecodeEnabled(boolean enabled) {
        mHWDecodeEnabled = enabled;
        if (mPlayerWrapper != null) {
            mPlayerWrapper.setHWDecodeEnabled(enabled);
        }
    }

    /**
     * Static: the value applies to all players, at their next setMedia.
     */
    public static void setWorkaroundType(int workaroundType) {
        sWorkaroundType = workaroundType;
    }

    /**
     * The model must match an entry exactly.
     */
    public static void updateWorkaroundModels(List<String> modelsToMatch) {
        sIsWorkaroundDevice = modelsToMatch.contains(Build.MODEL);
    }

    /**
     * A missing start or stop date is sent as 0 ms.
     */
    private void updateRecInfo(Date startTime, Date endTime, long seekTime) {
        mPlayerWrapper.updateRecInfo(startTime == null ? 0 : startTime.getTime(),
                endTime == null ? 0 : endTime.getTime(),
                seekTime);
    }

    /**
     * A lighter path than play. If there is no current config, or the content differs, it falls
     * back to a full play. Otherwise only the stream parameters are changed on the open media, and
     * the retry loop is started instead of a fallback check.
     */
    public void updateWebSocketParam(SynoPlayerConfig config) {
        clearBGTask();
        if (config == null) {
            LogUtility.e(TAG, "play with null config!");
            stop();
            return;
        } else if (mConfig == null || mConfig.isContentDifferent(config)) {
            play(config);
            return;
        }

        mBGHandler.post(() -> {
            mProcessing.set(true);
            mConfig = config;
            mConfig.setReverse(isReverse());
            LogUtility.d(TAG, "updateWebSocketParam: [ live: " + config.isLiveView() + ", ws: " + isPlayWithWebSocket() + ", " + config.getUrl() + "]");
            updateRecInfo(config.getStartTime(), config.getStopTime(), config.getSeekTimeMs());
            // isPause reads the main-thread status from here on the background thread. A paused
            // player gets pauseResume before the new parameters are sent.
            if (isPause()) {
                mPlayerWrapper.pauseResume();
            }
            mPlayerWrapper.updateWebSocketParam(config.getMode(), config.getUrl());
            mPlayerWrapper.setReverse(isReverse());
            startRetry();

            mProcessing.set(false);
        });
    }

    public boolean isReverse() {
        return mIsReverse;
    }

    /**
     * Only stores the flag. It reaches the config at the next setMedia or updateWebSocketParam,
     * and reaches the wrapper in updateWebSocketParam.
     */
    public void setReverse(boolean isReverse) {
        mIsReverse = isReverse;
    }

    /**
     * Acts only when the direction actually changes and both a wrapper and a config exist. It
     * restarts from the current play time through the parameter-update path.
     */
    public void applyReverse(boolean isReverse) {
        if (mPlayerWrapper != null && mIsReverse != isReverse) {
            if (null != mConfig) {
                setReverse(isReverse);
                mConfig.setSeekTimeMs(getPlayTimeMs());
                updateWebSocketParam(mConfig);
            }
        }
    }

    public interface TimeChangedListener {
        void onTimeChanged(long elapsedTimeMs);
    }

    /**
     * These delegate to the wrapper without a null check, so they rely on init having obtained
     * one.
     */
    public void addTimeChangedListeners(TimeChangedListener l) {
        mPlayerWrapper.addTimeChangedListeners(l);
    }

    public void removeTimeChangedListener(TimeChangedListener l) {
        mPlayerWrapper.removeTimeChangedListener(l);
    }

    public void clearTimeChangedListeners() {
        mPlayerWrapper.clearTimeChangedListeners();
    }

    public boolean isVideoHWDecode() {
        if (mPlayerWrapper != null) {
            return mPlayerWrapper.isVideoHWDecode();
        }
        return false;
    }

    /**
     * The MJPEG processor takes precedence when present. The result is 0 when neither a processor
     * nor a wrapper exists.
     */
    public long getPlayTimeMs() {
        long time = 0;
        if (null != mMjpegProcessor) {
            time = mMjpegProcessor.getPlayTimeMs();
        } else if (mPlayerWrapper != null) {
            time = mPlayerWrapper.getPlayTimeMs();
        }
        return time;
    }

    public Bitmap getSnapshotImg() {
        return getSnapshotImg(true);
    }

    /**
     * The raw buffer is copied as ARGB_8888, 4 bytes per pixel, so 1280x720 needs 3,686,400 bytes.
     * A zero dimension or a missing buffer returns null. The same applies to any Throwable from
     * createBitmap or the copy, such as a buffer that is too short.
     */
    public Bitmap getSnapshotImg(boolean canUsePauseSnapshot) {
        if (null != mPauseSnapshot && canUsePauseSnapshot) {
            return mPauseSnapshot;
        } else {
            int[] resolution = getResolution();
            byte[] bRGB = (mPlayerWrapper == null) ? null : mPlayerWrapper.getSnapshotImg();
            if (resolution != null && resolution.length == 2 &&
                resolution[0] != 0 && resolution[1] != 0 &&
                bRGB != null) {
                try {
                    Bitmap bitmap = Bitmap.createBitmap(resolution[0], resolution[1], Bitmap.Config.ARGB_8888);
                    ByteBuffer byteBuffer = ByteBuffer.wrap(bRGB);
                    bitmap.copyPixelsFromBuffer(byteBuffer);
                    return bitmap;
                } catch (Throwable e) {
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Does nothing until the wrapper reports a non-zero width and height.
     */
    public void adjustSize() {
        int videoWidth = 0;
        int videoHeight = 0;
        int[] res = getResolution();
        if (res != null && 2 == res.length) {
            videoWidth = res[0];
            videoHeight = res[1];
        }
        if (0 != videoWidth && 0 != videoHeight) {
            adjustSurfaceResolution(videoWidth, videoHeight);
        }
    }

    /**
     * The thread and handlers are created before anything else, because play and stop post to
     * them. The surface is handed over again whenever it is recreated, so a wrapper configured
     * earlier draws on the new one.
     */
    private void init() {
        initThread();
        mPlayerWrapper = SynoPlayerWrapper.getPlayer();
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (null != mPlayerWrapper) {
                    mPlayerWrapper.setSurface(getHolder().getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
                // TODO: are we able to make player zoom to fit the measure
                // size if needed?
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    private void initThread() {
        // hashCode is added to the thread name to tell instances apart.
        mBGHandlerThread = new HandlerThread("SynoPlayer_" + hashCode());
        mBGHandlerThread.start();
        mBGHandler = new Handler(mBGHandlerThread.getLooper());
        mRetryHandler = new Handler(mBGHandlerThread.getLooper());
    }

    /**
     * Only non-live MJPEG URLs use the processor. An existing processor is kept when the recording
     * id matches. A URL that fails to parse discards it. The wrapper is always told which
     * processor, if any, is active.
     */
    private void initMjpegPlayerProcessor(boolean isLive, String url, String cookie) {
        if (!isLive && MjpegPlayerProcessor.isMjpegPlayer(url)) {
            if (null == mMjpegProcessor || !mMjpegProcessor.isSameRecId(url)) {
                mMjpegProcessor = new MjpegPlayerProcessor(this, cookie);
                mPlayerWrapper.setMjpegProcessor(mMjpegProcessor);
            }
            if (!mMjpegProcessor.parseUrl(url)) {
                mMjpegProcessor = null;
                mPlayerWrapper.setMjpegProcessor(null);
            }
        } else {
            mMjpegProcessor = null;
            mPlayerWrapper.setMjpegProcessor(null);
        }
    }

    /**
     * Fits the view inside the parent at a target ratio. With a fixed aspect ratio the target is
     * the video size; otherwise it is the parent's own size, which makes the view fill the parent.
     * Example: parent 1080x1920, video 1280x720, fixed: widthRatio 0.84375, heightRatio 2.667,
     * fitWidth 3413 > 1080, so the height becomes 607 and the result is 1080x607.
     */
    private void adjustSurfaceResolution(int videoWidth, int videoHeight) {
        int screenWidth;
        int screenHeight;
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        screenWidth = parent.getWidth();
        screenHeight = parent.getHeight();

        if (mblFixedAspectRatio) {
            screenWidth = videoWidth;
        }
        if (mblFixedAspectRatio) {
            screenHeight = videoHeight;
        }
        if (0 == screenWidth || 0 == screenHeight) {
            return;
        }

        int tempWidth = parent.getWidth();
        int tempHeight = parent.getHeight();
        float widthRatio =  (float) tempWidth / (float) screenWidth;
        float heightRatio = (float) tempHeight / (float) screenHeight;
        // fit inside the parent while keeping the screenWidth:screenHeight ratio
        int fitWidth = (int) ((float) screenWidth * heightRatio);

        if (fitWidth > tempWidth) {
            tempHeight = (int) ((float) screenHeight * widthRatio);
        } else {
            tempWidth = fitWidth;
        }

        LogUtility.d(TAG, "Surface new width: " + tempWidth + " height: " + tempHeight);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = tempWidth;
        layoutParams.height = tempHeight;
        setLayoutParams(layoutParams);
    }

    /**
     * Once the thread has quit, tasks are dropped instead of being posted to a dead looper.
     */
    private void postOnBG(Runnable runnable) {
        if (mBGHandlerThread.isAlive()) {
            mBGHandler.post(runnable);
        }
    }

    private void clearBGTask() {
        mBGHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Posted on mBGHandler, so a later play or updateWebSocketParam cancels it through
     * clearBGTask. After 20 s, a playing or paused player enters the retry loop; otherwise the
     * next play mode is tried.
     */
    private void checkFallBack() {
        clearRetry();
        mBGHandler.postDelayed(() -> {
            if (isRunning()) {
                startRetry();
            } else if (mConfig != null) {
                LogUtility.e(TAG, "Player cannot play: " + mConfig.getUrl() + ", going to try next play mode");
                tryNextPlayMode();
            } else {
                LogUtility.e(TAG, "Config is null!!");
            }
        }, PLAYER_RETRY_PERIOD);
    }

    /**
     * Runs on the background thread. play(mConfig) queues a new setup task that schedules its own
     * fallback check. If switching modes throws, the retry loop starts unless a retry listener
     * exists and returns false.
     */
    private void tryNextPlayMode() {
        try {
            if (mConfig.isUseWebSocket()) {
                // Websocket mode resets the reverse direction before switching modes.
                mIsReverse = false;
            }
            mConfig.trySetNextPlayMode();
            LogUtility.e(TAG, "Player set to next play url: " + mConfig.getUrl());
            play(mConfig);
            checkFallBack();
        } catch (Exception e) {
            LogUtility.e(TAG, "Play in next play mode failed Exception", e);
            if (mRetryListener == null || mRetryListener.onRetry()) {
                startRetry();
            }
        }
    }

    /**
     * Each run reschedules itself before checking, so the loop continues every 20 s until
     * clearRetry. It replays from the current time only when no setup task is running and the
     * player is neither playing, paused nor at EOF. That replay's setup task calls checkFallBack,
     * which clears this loop.
     */
    private void startRetry() {
        clearRetry();
        if (retryChecker == null || retryChecker.canDoRetry()) {
            mRetryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRetryHandler.postDelayed(this, PLAYER_RETRY_PERIOD);
                    if (!mProcessing.get() && !isRunning() && !isEOF()) {
                        LogUtility.e(TAG, "Player retry: do replay");
                        replay(getPlayTimeMs());
                    } else {
                        LogUtility.d(TAG, "Player retry: no need");
                    }
                }
            }, PLAYER_RETRY_PERIOD);
        }
    }

    private void clearRetry() {
        mRetryHandler.removeCallbacksAndMessages(null);
    }

    /* Return true if init HW decoder with resolution, false if without resolution. */
    private boolean isNeedInitHwDecoderWithReso(){
        switch(sWorkaroundType) {
            case NONE:
                return !sIsWorkaroundDevice; // need to init HW decoder with resolution.
            case WITH_RESOLUTION:
                return true;
            case WITHOUT_RESOLUTION:
                return false;
            default:
                return !sIsWorkaroundDevice; // need to init HW decoder with resolution.
        }
    }

    /**
     * beforeAdjust is called on a configuration change. afterAdjust is posted after the following
     * layout resize, or by cancelPlayerPendingAdjustListener.
     */
    public interface AdjustSizeListener {
        public void beforeAdjust();
        public void afterAdjust();
    }

}

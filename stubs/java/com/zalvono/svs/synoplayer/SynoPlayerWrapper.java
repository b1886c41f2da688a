package com.zalvono.svs.synoplayer;

import android.util.Size;
import android.view.Surface;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * STAND-IN for the native video player library ("playerlib" and its Qt libraries, reached over
 * JNI), which decodes RTSP/WebSocket/HTTP streams and renders them to the Surface. That renderer
 * cannot be had here, so this class plays nothing: it keeps the media the app hands it (URL,
 * cookie, user agent, resolution, recording times) and reports what a player would, through the
 * same callbacks the native code calls: status codes BUFFERING, RESOLUTION_CHANGED and PLAY after
 * play(), PAUSE on pauseResume(), EOF at the end of a recording, STOP on stopAndFree(), ERROR for
 * an empty URL; a play time (epoch ms) once a second that follows seek, rate and reverse; and a
 * plain black ARGB_8888 frame of the media's resolution for snapshots.
 */
public class SynoPlayerWrapper {
    // Status codes of the native player, as SynoPlayer.PlayerStatus reads them
    private static final int PLAY = 0;
    private static final int PAUSE = 1;
    private static final int STOP = 2;
    private static final int BUFFERING = 3;
    private static final int EOF = 4;
    private static final int ERROR = 5;
    private static final int RESOLUTION_CHANGED = 6;
    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 720;
    private static final long TICK_MS = 1000;

    private Function1<? super Integer, Unit> mEventListener;
    private final CopyOnWriteArrayList<Function1<? super Long, Unit>> mTimeChangedListeners = new CopyOnWriteArrayList<>();
    private MjpegPlayerProcessor mMjpegProcessor = null;

    private boolean mHasMedia = false;
    private boolean mIsLiveView = false;
    private String mUrl = "";
    private String mCookie = "";
    private String mUserAgent;
    private Surface mSurface;
    private int mWidth = 0;
    private int mHeight = 0;
    private boolean mHWDecode = true;
    private boolean mFocus = true;
    private int mVolume = 100;
    private double mRate = 1.0;
    private boolean mReverse = false;
    private long mRecStartMs = 0;
    private long mRecStopMs = 0;
    private int mStatus = STOP;
    // Position in ms from the start of the recording (or of the live play), as of mBaseClock
    private long mPositionMs = 0;
    private long mBaseClock = 0;
    private Timer mTimer;

    public SynoPlayerWrapper() {
    }

    /**
     * The native library takes its own path here; nothing to set up for the stand-in.
     */
    public static void init(String libPath) {
    }

    public synchronized void setMedia(boolean isLiveView, String url, String cookie, boolean isG726LE, String userAgent) {
        if (mHasMedia) {
            stopAndFree();
        }
        mIsLiveView = isLiveView;
        mUrl = url == null ? "" : url;
        mCookie = cookie;
        mUserAgent = userAgent;
        mHasMedia = true;
        mPositionMs = 0;
    }

    public synchronized void setImp4Media(String path) {
        setMedia(false, path, "", false, null);
    }

    public boolean hasMedia() {
        return mHasMedia;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void play() {
        play(mPositionMs);
    }

    public synchronized void play(long playTimeMs) {
        if (!mHasMedia || mUrl.isEmpty()) {
            notifyEvent(ERROR);
            return;
        }
        mPositionMs = Math.max(0, playTimeMs);
        mBaseClock = System.currentTimeMillis();
        notifyEvent(BUFFERING);
        notifyEvent(RESOLUTION_CHANGED);
        mStatus = PLAY;
        notifyEvent(PLAY);
        startTimer();
    }

    public synchronized void pauseResume() {
        if (mStatus == PLAY) {
            mPositionMs = currentPositionMs();
            mStatus = PAUSE;
            notifyEvent(PAUSE);
        } else if (mStatus == PAUSE) {
            mBaseClock = System.currentTimeMillis();
            mStatus = PLAY;
            notifyEvent(PLAY);
        }
    }

    public synchronized void stopAndFree() {
        boolean hadMedia = mHasMedia;
        mHasMedia = false;
        stopTimer();
        mStatus = STOP;
        if (hadMedia) {
            notifyEvent(STOP);
        }
    }

    public synchronized boolean seekTime(long timeMs) {
        if (!mHasMedia) {
            return false;
        }
        mPositionMs = Math.max(0, timeMs);
        mBaseClock = System.currentTimeMillis();
        return true;
    }

    public void setEventListener(Function1<? super Integer, Unit> listener) {
        mEventListener = listener;
    }

    public void addTimeChangedListeners(Function1<? super Long, Unit> listener) {
        if (listener != null && !mTimeChangedListeners.contains(listener)) {
            mTimeChangedListeners.add(listener);
        }
    }

    public void removeTimeChangedListener(Function1<? super Long, Unit> listener) {
        mTimeChangedListeners.remove(listener);
    }

    public void clearTimeChangedListeners() {
        mTimeChangedListeners.clear();
    }

    public void setMjpegProcessor(MjpegPlayerProcessor processor) {
        mMjpegProcessor = processor;
    }

    public void setDebugInfoEnabled(boolean isEnabled) {
    }

    public void setHWDecodeEnabled(boolean isEnabled) {
        mHWDecode = isEnabled;
    }

    public boolean isVideoHWDecode() {
        return mHWDecode;
    }

    public void setResolution(Size size) {
        mWidth = size.getWidth();
        mHeight = size.getHeight();
    }

    /**
     * {width, height} of the media; {0, 0} before anything plays.
     */
    public int[] getResolution() {
        if (!mHasMedia || mStatus == STOP) {
            return new int[]{0, 0};
        }
        if (mWidth <= 1 || mHeight <= 1) {
            return new int[]{DEFAULT_WIDTH, DEFAULT_HEIGHT};
        }
        return new int[]{mWidth, mHeight};
    }

    public int getDisplayFps() {
        return mStatus == PLAY ? 30 : 0;
    }

    public int getDemuxFps() {
        return getDisplayFps();
    }

    public int getBiteRate() {
        return 0;
    }

    public String getCodecName() {
        return mHasMedia ? "none" : "";
    }

    public void setFocus(boolean isFocus) {
        mFocus = isFocus;
    }

    public void setAudioVolume(int volume) {
        mVolume = volume;
    }

    public synchronized void setRate(double rate) {
        mPositionMs = currentPositionMs();
        mBaseClock = System.currentTimeMillis();
        mRate = rate;
    }

    public synchronized void setReverse(boolean isReverse) {
        mPositionMs = currentPositionMs();
        mBaseClock = System.currentTimeMillis();
        mReverse = isReverse;
    }

    /**
     * Recording bounds in epoch ms (0 when unknown) and the position to start from.
     */
    public synchronized void updateRecInfo(long startTimeMs, long stopTimeMs, long baseTimeMs) {
        mRecStartMs = startTimeMs;
        mRecStopMs = stopTimeMs;
        mPositionMs = Math.max(0, baseTimeMs);
        mBaseClock = System.currentTimeMillis();
    }

    /**
     * Over WebSocket the new position comes in the URL; the stand-in keeps the URL and the
     * position set by updateRecInfo.
     */
    public synchronized void updateWebSocketParam(int mode, String url) {
        mUrl = url == null ? "" : url;
    }

    public long getPlayTimeMs() {
        return currentPositionMs();
    }

    /**
     * A black, opaque ARGB_8888 frame of the current resolution.
     */
    public byte[] getSnapshotImg() {
        int[] resolution = getResolution();
        byte[] pixels = new byte[resolution[0] * resolution[1] * 4];
        for (int i = 3; i < pixels.length; i += 4) {
            pixels[i] = (byte) 0xFF;
        }
        return pixels;
    }

    private synchronized long currentPositionMs() {
        if (mStatus != PLAY) {
            return mPositionMs;
        }
        long elapsed = (long) ((System.currentTimeMillis() - mBaseClock) * mRate);
        return Math.max(0, mReverse ? mPositionMs - elapsed : mPositionMs + elapsed);
    }

    private synchronized void startTimer() {
        stopTimer();
        mTimer = new Timer("SynoPlayerStandIn", true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onTick();
            }
        }, TICK_MS, TICK_MS);
    }

    private synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void onTick() {
        long positionMs;
        boolean isEnd = false;
        synchronized (this) {
            if (mStatus != PLAY) {
                return;
            }
            positionMs = currentPositionMs();
            long durationMs = mRecStopMs - mRecStartMs;
            if (!mIsLiveView && mRecStopMs > 0 && durationMs > 0
                    && (positionMs >= durationMs || (mReverse && positionMs <= 0))) {
                positionMs = Math.min(positionMs, durationMs);
                mPositionMs = positionMs;
                mStatus = EOF;
                stopTimer();
                isEnd = true;
            }
        }
        playerTimeMsChanged(mIsLiveView || mRecStartMs == 0 ? System.currentTimeMillis() : mRecStartMs + positionMs);
        if (isEnd) {
            notifyEvent(EOF);
        }
    }

    private void notifyEvent(int status) {
        Function1<? super Integer, Unit> listener = mEventListener;
        if (listener != null) {
            listener.invoke(status);
        }
    }

    private void playerTimeMsChanged(long playTimeMs) {
        if (mMjpegProcessor != null) {
            playTimeMs = mMjpegProcessor.getRealPlayTimeMs();
        }
        for (Function1<? super Long, Unit> listener : mTimeChangedListeners) {
            listener.invoke(playTimeMs);
        }
    }
}

/*
 * Java front for a native player that is addressed by a long handle. setMedia creates the handle
 * from a URL and a cookie. Each other public method passes the current handle to the native method
 * of the same purpose, and stopAndFree stops and releases it. A handle of 0 means no media, so
 * setMedia must come first. Two private callbacks pass native events to one EventListener and pass
 * time updates to every registered TimeChangedListener; when an MJPEG processor is set, its clock
 * replaces the native time.
 */
package com.zalvono.dscam.SynoPlayerLib;

import android.util.Size;
import android.view.Surface;

import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class SynoPlayerWrapper {
    /**
     * Native player handle, or 0 when there is none. setMedia sets it and stopAndFree clears it,
     * and every forwarding method passes it on without checking it.
     */
    private long mJNIHandler = 0;
    private EventListener mEventListener;
    /**
     * Vector gives synchronized add, remove and contains. Nulls and duplicates are kept out by
     * addTimeChangedListeners.
     */
    private Vector<SynoPlayer.TimeChangedListener> mTimeChangedListeners = new Vector<SynoPlayer.TimeChangedListener>();
    /**
     * When set, playerTimeMsChanged reports this processor's computed play time instead of the
     * time the native side passes in.
     */
    private MjpegPlayerProcessor mMjpegProcessor = null;

    /**
     * The constructor is private, so getPlayer is the way to get an instance. Each call returns a
     * new wrapper with no handle.
     */
    private SynoPlayerWrapper() {
        mJNIHandler = 0;
    }

    private static final String TAG = "SynoPlayerWrapper";

    public static SynoPlayerWrapper getPlayer() {
        return new SynoPlayerWrapper();
    }

    //Listen sub-thread event interface
    public interface EventListener {
        void onEvent(int ret);
    }

    public static void init(String lib_path) {
        initGlobal(lib_path);
    }

    /**
     * A handle that already exists is stopped and freed before it is replaced, so the old native
     * player is released. useLiveView picks the live or the recorded native factory.
     */
    public void setMedia(boolean useLiveView, String strUrl, String strCookie, boolean useWebSocket) {
        if (0 != mJNIHandler) {
            stopAndFree();
        }

        if (useLiveView) {
            mJNIHandler = getLiveviewPlayerByUrl(strUrl, strCookie, useWebSocket);
        } else {
            mJNIHandler = getRecPlayerByUrl(strUrl, strCookie, useWebSocket);
        }
    }

    public boolean hasMedia() {
        return mJNIHandler != 0;
    }

    public long getHandler() {
        return mJNIHandler;
    }

    public void setSurface(Surface surface) {
        setSurface(mJNIHandler, surface);
    }

    public void play() {
        doPlay(mJNIHandler);
    }

    public void play(long playTime) {
        // playTime is narrowed to int, so it must fit the int range (about 2.1 billion ms); a
        // larger value wraps around.
        doPlayWithTime(mJNIHandler, (int) playTime);
    }

    public void pauseResume() {
        doPauseResume(mJNIHandler);
    }

    public void stopAndFree() {
        // The field is zeroed before the native stop and free run, so hasMedia reports false at
        // once and later calls pass 0 rather than the released handle.
        long handler = mJNIHandler;
        mJNIHandler = 0;
        doStop(handler);
        freePlayer(handler);
    }

    public boolean seekTime(long playTime) {
        // As with play(long), the seek time must fit in an int.
        return seekTime(mJNIHandler, (int) playTime);
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    public void addTimeChangedListeners(SynoPlayer.TimeChangedListener timeChangedListener) {
        // contains uses equals, so a listener that is already registered, or null, is silently
        // ignored.
        if (null != timeChangedListener && !mTimeChangedListeners.contains(timeChangedListener)) {
            mTimeChangedListeners.add(timeChangedListener);
        }
    }

    public void removeTimeChangedListener(SynoPlayer.TimeChangedListener timeChangedListener) {
        mTimeChangedListeners.remove(timeChangedListener);
    }

    public void clearTimeChangedListeners() {
        mTimeChangedListeners.clear();
    }

    public void setDebugInfoEnabled(boolean isEnabled) {
        setDebugInfoEnabled(mJNIHandler, isEnabled);
    }

    public void setResolution(Size videoSize) {
        // videoSize must not be null, because its width and height are read before the native
        // call.
        setResolution(mJNIHandler, videoSize.getWidth(), videoSize.getHeight());
    }

    public int[] getResolution() {
        return getResolution(mJNIHandler);
    }

    public int getDemuxFps() {
        return getDemuxFps(mJNIHandler);
    }

    public int getBiteRate() {
        return getBitRate(mJNIHandler);
    }

    public int getDisplayFps() {
        return getDisplayFps(mJNIHandler);
    }

    public String getCodecName() {
        return getCodecName(mJNIHandler);
    }

    public void setFocus(boolean b) {
        setFocus(mJNIHandler, b);
    }

    public void setAudioVolume(int nVolume) {
        setVolume(mJNIHandler, nVolume);
    }

    public void setRate(double speed) {
        setRate(mJNIHandler, speed);
    }

    public void setHWDecodeEnabled(boolean isEnabled) {
        setHWDecodeEnabled(mJNIHandler, isEnabled);
    }

    public void setMjpegProcessor(MjpegPlayerProcessor mjpegPlayerProcessor) {
        mMjpegProcessor = mjpegPlayerProcessor;
    }

    public boolean isVideoHWDecode() {
        return isVideoHWDecode(mJNIHandler);
    }

    public long getPlayTimeMs() {
        return getPlayTimeMs(mJNIHandler);
    }

    public byte[] getSnapshotImg() {
        return getSnapshotImg(mJNIHandler);
    }

    public void updateRecInfo(long playTimeMs, long durationMs, long fps) {
        updateRecInfo(mJNIHandler, playTimeMs, durationMs, fps);
    }

    public void updateWebSocketParam(int nType, String value) {
        updateWebSocketParam(mJNIHandler, nType, value);
    }

    public void setReverse(boolean isReverse) {
        setReverse(mJNIHandler, isReverse);
    }

    private native static void initGlobal(String strlib);

    private native void freePlayer(long JNIHandler);

    private native void setSurface(long JNIHandler, Surface surface);

    private native int doPlay(long JNIHandler);

    private native int doPauseResume(long JNIHandler);

    private native int doStop(long JNIHandler);

    private native int[] getResolution(long JNIHandler);

    private native int getDemuxFps(long JNIHandler);

    private native int getBitRate(long JNIHandler);

    private native int getDisplayFps(long JNIHandler);

    private native int doPlayWithTime(long JNIHandler, int timeMs);

    private native long getPlayTimeMs(long JNIHandler);

    private native boolean seekTime(long JNIHandler, int seekTime);

    private native long getLiveviewPlayerByUrl(String strUrl, String strCookie, boolean hasWebSocket);

    private native long getRecPlayerByUrl(String strUrl, String strCookie, boolean hasWebSocket);

    private native boolean isVideoHWDecode(long JNIHandler);

    private native void setDebugInfoEnabled(long JNIHandler, boolean isEnabled);

    private native void setResolution(long JNIHandler, int width, int height);

    private native String getCodecName(long JNIHandler);

    private native void setFocus(long JNIHandler, boolean b);

    private native void setVolume(long JNIHandler, int nVolume);

    private native void setRate(long JNIHandler, double speed);

    private native void setHWDecodeEnabled(long JNIHandler, boolean isEnabled);

    private native byte[] getSnapshotImg(long JNIHandler);

    private native void updateRecInfo(long JNIHandler, long playTimeMs, long startTimeMs, long fps);

    private native void updateWebSocketParam(long JNIHandler, int nType, String value);

    private native void setReverse(long JNIHandler, boolean isReverse);


    //call by sub-thread on diff api by sub-thread event
    private void eventListener(int ret) {
        // Events are dropped until setEventListener has been called.
        if (null != mEventListener) {
            mEventListener.onEvent(ret);
        }
    }

    //call by sub-thread to update playtime
    private void playerTimeMsChanged(long playTimeMs) {
        // Use thread-safe iteration
        for (final SynoPlayer.TimeChangedListener timeChangedListener : new CopyOnWriteArrayList<>(mTimeChangedListeners)) {
            if (null != timeChangedListener) {
                // With a processor set, the incoming time is replaced by its start time in seconds
                // times 1000 plus its elapsed play time, for example 1000 s start and 17000 ms
                // played give 1017000.
                if (null != mMjpegProcessor) {
                    playTimeMs = mMjpegProcessor.getRealPlayTimeMs();
                }
                timeChangedListener.onTimeChanged(playTimeMs);
            }

        }
    }
}

/*
 * Abstract description of a media source for the player. Subclasses give an ordered list of play
 * modes, a URL for each mode and a cookie. mPlayModeIndex walks that list through
 * trySetNextPlayMode, getPlayMode reads the current mode, and getUrl resolves it through
 * getUrlByPlayMode. The config also holds the start and stop dates, the seek time, the resolution
 * and the codec types, and isContentDifferent compares the types and resolution between two
 * configs.
 */
package com.zalvono.svs.synoplayer;

import android.graphics.PointF;
import android.util.Size;

import com.zalvono.svslib.core.util.LogUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class SynoPlayerConfig {
    public enum PlayMode {
        Multicast,
        WebSocket,
        WebApi,
        Cgi,
    }

    private final static int DEFAULT_PLAY_MODE_INDEX = 0;
    /**
     * Position in getPlayModePriorityList. It starts at 0 and is only increased, by
     * trySetNextPlayMode.
     */
    private int mPlayModeIndex = DEFAULT_PLAY_MODE_INDEX;

    private Date mStartTime;
    private Date mStopTime;
    /**
     * Starts at 0x0, so getResolution is not null unless setResolution is given null.
     */
    private Size mResolution = new Size(0, 0);
    /**
     * Protected, so subclasses may write a negative value directly. getSeekTimeMs clamps on read
     * as well as on write for that reason.
     */
    protected long mSeekTimeMs;

    protected SynoPlayerConfig(Date startTime, Date stopTime, long seekTimeMs, int videoType, int audioType) {
        mStartTime = startTime;
        mStopTime = stopTime;
        mSeekTimeMs = seekTimeMs;
        mVideoType = videoType;
        mAudioType = audioType;
    }

    private static final String TAG = "SynoPlayerConfig";
    protected int mVideoType;
    protected int mAudioType;
    protected boolean mIsReverse = false;
    protected boolean mIsG726LE = false;

    public boolean isUseWebSocket() {
        return getPlayMode() == PlayMode.WebSocket;
    }

    public String getUrlByPlayMode(PlayMode nMode) {
        String strUrl;

        switch (nMode) {
            // Each of these getters returns an empty string unless a subclass overrides it.
            case WebSocket:
                strUrl = getWebSocketUrl();
                break;
            case WebApi:
                strUrl = getWebApiUrl();
                break;
            case Cgi:
                strUrl = getCgiUrl();
                break;
            case Multicast:
                strUrl = getMulticastUrl();
                break;
            default:
                strUrl = "";
                LogUtility.e(TAG, "Play mode not defined!!!");
                break;
        }

        return strUrl;
    }

    public String getUrl() {
        String strUrl;
        strUrl = getUrlByPlayMode(getPlayMode());
        LogUtility.e(TAG, "GetUrl: " + strUrl);
        return strUrl;
    }

    public abstract void forceDisableWebSocketIfNeeded();

    protected String getMulticastUrl() {
        return "";
    }

    protected String getWebSocketUrl() {
        return "";
    }

    protected String getCgiUrl() {
        return "";
    }

    protected String getWebApiUrl() {
        return "";
    }

    abstract public List<PlayMode> getPlayModePriorityList();

    abstract public String getCookie();

    /**
     * User-Agent header the player sends with its requests; null lets the player use its own.
     */
    public String getUserAgent() {
        return null;
    }

    /**
     * Privacy mask polygons in ratio coordinates (0..1) of the video, covered in the view and in
     * snapshots; empty when the source has none.
     */
    public List<List<PointF>> getPrivacyMaskRegions() {
        return new ArrayList<>();
    }

    public boolean isG726LE() { return mIsG726LE;}
    public void setIsG726LE(boolean isG726LE) { mIsG726LE= isG726LE;}
    public Date getStartTime() {
        return mStartTime;
    }

    public Date getStopTime() {
        return mStopTime;
    }

    public void setResolution(Size resolution) {
        mResolution = resolution;
    }

    public Size getResolution() {
        return mResolution;
    }

    public void setSeekTimeMs(long seekTimeMs) {
        // Negative seek times are stored as 0.
        mSeekTimeMs = seekTimeMs < 0 ? 0L : seekTimeMs;
    }

    public long getSeekTimeMs() {
        return mSeekTimeMs < 0 ? 0L : mSeekTimeMs;
    }

    public PlayMode getPlayMode() {
        final List<PlayMode> playModePriorityList = getPlayModePriorityList();
        // An empty priority list makes this -1, and get then throws IndexOutOfBoundsException.
        final int playModeIndexFinalIndex = playModePriorityList.size() - 1;

        // The index is clamped to the last entry, so a list that is shorter than the current index
        // still returns a mode.
        if (mPlayModeIndex > playModeIndexFinalIndex) {
            return playModePriorityList.get(playModeIndexFinalIndex);
        }

        return playModePriorityList.get(mPlayModeIndex);
    }

    protected boolean isFallbackMode() {
        // True once any trySetNextPlayMode call has succeeded.
        return mPlayModeIndex != DEFAULT_PLAY_MODE_INDEX;
    }

    public void trySetNextPlayMode() throws Exception {
        final List<PlayMode> playModePriorityList = getPlayModePriorityList();
        final int playModeIndexFinalIndex = playModePriorityList.size() - 1;

        // Example: with [WebSocket, WebApi] the first call moves from WebSocket to WebApi, and the
        // next call throws.
        if (mPlayModeIndex >= playModeIndexFinalIndex) {
            throw new Exception("No more play modes to try");
        }

        mPlayModeIndex++;
    }

    public void setReverse(boolean isReverse) {
        mIsReverse = isReverse;
    }

    public boolean isReverse() {
        return mIsReverse;
    }

    /**
     * Mode codes returned by getMode. The base class maps live view to MPM_LIVEVIEW and everything
     * else to MPM_PLAYBACK, and a subclass may override this to return MPM_NONE.
     */
    public static final int MPM_NONE = -1;
    public static final int MPM_LIVEVIEW = 0;
    public static final int MPM_PLAYBACK = 1;

    abstract public boolean isLiveView();

    public int getMode() {
        return !isLiveView() ? MPM_PLAYBACK : MPM_LIVEVIEW;
    }

    public boolean isContentDifferent(SynoPlayerConfig config) {
        // Null counts as different. Only the video and audio types and the resolution are
        // compared, so configs with different URLs, times or play modes can still count as the
        // same. For example, 0x0 against 1280x720 counts as different.
        return config == null ||
                mVideoType != config.mVideoType ||
                mAudioType != config.mAudioType ||
                mResolution.getWidth() != config.getResolution().getWidth() ||
                mResolution.getHeight() != config.getResolution().getHeight();
    }
}

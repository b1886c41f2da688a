/*
 * Turns a recording URL into MJPEG playback and keeps track of the play time. parseUrl must run
 * first: it reads the frame count, the start and stop times in seconds and the event id, and
 * derives frames per second. play, seek and resume rewrite the framestart parameter for the
 * requested time and hand a new MjpegConfig to the player. The play time is measured by the wall
 * clock: startPlay marks when playback began, pausePlay adds the elapsed time to the stored time,
 * and getPlayTimeMs combines the two while playing.
 */
package com.zalvono.svs.synoplayer;

import com.zalvono.svslib.core.util.LogUtility;

/**
 * Mjpeg player processor
 */
public class MjpegPlayerProcessor {

    private final static String TAG = MjpegPlayerProcessor.class.toString();
    private long mTotalFrameCount = 0;
    private String mStrUrl;
    private String mStrCookie;
    private String mStrRecId;

    /**
     * Frames per second of the recording, set by parseUrl.
     */
    private double mFps;
    private long mStartTime;
    private long mStopTime;

    private SynoPlayer mSynoPlayer = null;

    private long mFirstPlayTimeMs = 0;
    /**
     * Play position in ms at the last start or pause. getPlayTimeMs adds the running wall-clock
     * time to it.
     */
    private long mPlayerTimeMs = 0;

    /// parameter label in url string
    public final static String SZK_START_TIME = "startTime";
    public final static String SZK_FRAME_COUNT = "frameCount";
    public final static String SZK_STOP_TIME = "stopTime";
    public final static String SZK_FRAME_START = "framestart";
    public final static String SZK_IS_MJPEG_PLAYER = "isMjpegPlayer";
    public final static String SZK_EVENT_ID = "eventId";

    public MjpegPlayerProcessor(SynoPlayer player, String cookie) {
        this.mSynoPlayer = player;
        this.mStrCookie = cookie;
    }

    public static boolean isMjpegPlayer(String url) {
        // getUrlQueryValue returns an empty string, not null, when the key is absent, so this is
        // true only when the value is exactly "1".
        return (getUrlQueryValue(url,SZK_IS_MJPEG_PLAYER).equals("1")) ? true : false;
    }

    public void play(long timeMs) {
        playWithNewUrl(timeMs);
    }

    public void seekTime(long timeMs ) {
        playWithNewUrl(timeMs);
    }
    public long getPlayTimeMs()
    {
        long PlayerPlayTime;
        // PLAY (status 0): playing
        if (isPlayerPlaying()){
            long CurrentTime = System.currentTimeMillis();
            // Example: with 15000 ms stored and playback started 2000 ms ago, the result is 17000.
            PlayerPlayTime = mPlayerTimeMs + CurrentTime - mFirstPlayTimeMs;
        }
        else
            PlayerPlayTime = mPlayerTimeMs;

        return PlayerPlayTime;
    }

    public long getRealPlayTimeMs(){
        // mStartTime is in seconds, so it is scaled to ms before the elapsed play time is added.
        return mStartTime*1000 + getPlayTimeMs();
    }

    // remember when playback started
    public void startPlay() {
        mFirstPlayTimeMs = System.currentTimeMillis();
    }

    public void pausePlay() {
        long CurrentTime = System.currentTimeMillis();
        // This must follow startPlay. Otherwise the elapsed time is measured from 0 or from an
        // older start.
        mPlayerTimeMs  += CurrentTime - mFirstPlayTimeMs;
    }

    public void pauseResume() {
        if (isPlayerPause()) {
            // Resuming builds a new URL at the stored position. A player that is neither paused
            // nor playing is left as it is.
            playWithNewUrl((int) mPlayerTimeMs);
        } else if (isPlayerPlaying()) {
            stopPlayer();
        }
    }

    public boolean isSameRecId(String url)
    {
        // mStrRecId is set only by parseUrl, so this needs a parsed URL first.
        return (mStrRecId.equals(getUrlQueryValue(url,SZK_EVENT_ID))) ? true : false;
    }

    public boolean parseUrl(String url) {
        boolean retStatus = false;
        do {
            if (null == url || url.isEmpty()) {
                break;
            }

            mStrUrl = url;
            // get parameter from url
            mTotalFrameCount = Long.valueOf(MjpegPlayerProcessor.getUrlQueryValue(url, SZK_FRAME_COUNT));
            mStartTime = Long.valueOf(MjpegPlayerProcessor.getUrlQueryValue(url,SZK_START_TIME));
            mStopTime = Long.valueOf(MjpegPlayerProcessor.getUrlQueryValue(url,SZK_STOP_TIME));
            mStrRecId = (getUrlQueryValue(url,SZK_EVENT_ID));
            // check parameters
            if ((0 >= mTotalFrameCount) || (0 >= mStartTime) || (0 >= mStopTime)
                    || (mStopTime <= mStartTime)) {
                LogUtility.e(TAG, "ParseUrl failed, please check mjpeg url format.");
                break;
            }

            // Example: frameCount 600 over startTime 1000 to stopTime 1060 gives 600 / 60 = 10
            // fps.
            mFps = 1.0 * mTotalFrameCount / (mStopTime - mStartTime);
            retStatus = true;
        } while (false);
        return retStatus;
    }

    public void free() {
        mSynoPlayer = null;
    }

    private String replaceUrlQueryValue(String url, String key, String value) {
        String retStr = url;
        String oldValue = MjpegPlayerProcessor.getUrlQueryValue(url, key);
        // Only a key whose current value is not empty is rewritten. A URL without a framestart
        // value comes back unchanged, so the frame position stays the same.
        if (null != oldValue && !oldValue.isEmpty()) {
            StringBuffer strBuffer = new StringBuffer(url);
            // The first occurrence of the key in the URL is used, for example "a?framestart=0&b=1"
            // with value "150" becomes "a?framestart=150&b=1".
            int keyIdx = strBuffer.indexOf(key);
            int valueStartIdx = strBuffer.indexOf("=", keyIdx) + 1;
            int valueEndIdx = strBuffer.indexOf("&", keyIdx);
            if (valueEndIdx < 0) {
                valueEndIdx = strBuffer.length();
            }

            if (valueStartIdx >= valueEndIdx) {
                return retStr;
            } else {
                retStr = strBuffer.replace(valueStartIdx, valueEndIdx, value).toString();
            }
        }

        return retStr;
    }

    private static String  getUrlQueryValue(String url, String key) {
        String retValue = "";
        do {
            // The key is found as a plain substring anywhere in the URL. The value runs from the
            // next '=' to the next '&' after the key, or to the end of the string.
            if (null == url || url.isEmpty() || !url.contains(key)) {
                break;
            }

            int keyIdx = url.indexOf(key);
            int valueStartIdx = url.indexOf("=", keyIdx) + 1;
            int valueEndIdx = url.indexOf("&", keyIdx);
            // When there is no '&' and '=' is the last character, neither branch takes a value and
            // the result stays empty.
            if (valueEndIdx < 0 && url.length() > valueStartIdx) {
                retValue = url.substring(valueStartIdx);
            } else if (valueStartIdx >= valueEndIdx) {
                break;
            } else {
                retValue = url.substring(valueStartIdx, valueEndIdx);
            }
        } while (false);

        return retValue;
    }

    private void playWithNewUrl(long playTime) {
        // The frame index is truncated to int. For example, 10 fps at 15000 ms gives frame 150.
        String strFrameStart = String.valueOf((int) (mFps * playTime / 1000));
        String strNewUrl = replaceUrlQueryValue(mStrUrl, SZK_FRAME_START, strFrameStart);
        mPlayerTimeMs = playTime;
        // The start time in seconds is read back from the rewritten URL and scaled to ms for the
        // config's start date.
        long startTimeMs = 1000*Long.parseLong(MjpegPlayerProcessor.getUrlQueryValue(strNewUrl,SZK_START_TIME));
        playOnPlayer(new MjpegConfig(strNewUrl, mStrCookie,mPlayerTimeMs,startTimeMs));
    }

    /** The player calls, overridden by the older SynoPlayerLib processor for its own player. */
    protected boolean isPlayerPlaying() {
        // These default hooks use mSynoPlayer, which free sets to null, so they must not run after
        // free.
        return mSynoPlayer.getPlayerStatus() == SynoPlayer.PlayerStatus.PLAY;
    }

    protected boolean isPlayerPause() {
        return mSynoPlayer.isPause();
    }

    protected void stopPlayer() {
        mSynoPlayer.stop();
    }

    protected void playOnPlayer(MjpegConfig config) {
        mSynoPlayer.setMedia(config);
        mSynoPlayer.play();
    }
}

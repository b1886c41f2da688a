/*
 * Wraps one libVLC MediaPlayer built on the shared LibVLC from VLCInstance and relays media and
 * player events to registered callbacks. An instance initializer creates the player at
 * construction. setMedia attaches a Media with its options and installs both listeners, and play
 * starts it. stop detaches the listeners and releases the media, so setMedia must run again before
 * the next play. restartMediaPlayer swaps in a fresh player, and destroy releases it for good,
 * leaving null, after which only the null-checked methods are usable. A time stored by
 * saveTimeToSeek is applied on the next Playing event and then cleared.
 */
package com.zalvono.dscam.media;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VLCPlayer {

    private static final String TAG = VLCPlayer.class.getSimpleName();

    private MediaPlayer mMediaPlayer;

    /**
     * Guarded by its own lock in both listeners and in add/remove; addCallback rejects duplicates.
     */
    private final ArrayList<Callback> mCallbacks = new ArrayList<>();
    /**
     * 0 means no seek is pending.
     */
    private long mSavedTime = 0;

    public interface Callback {
        void onMediaPlayerEvent(MediaPlayer.Event event);

        void onMediaEvent(Media.Event event);
    }

    private MediaPlayer newMediaPlayer() {
        return new MediaPlayer(getLibVLC());
    }

    {
        mMediaPlayer = newMediaPlayer();
    }

    private static LibVLC getLibVLC() {
        return VLCInstance.get();
    }

    /**
     * Stopping first detaches listeners and releases the media before the old player is released;
     * the new player has neither until setMedia.
     */
    public void restartMediaPlayer() {
        stop();
        mMediaPlayer.release();
        mMediaPlayer = newMediaPlayer();
    }

    /**
     * Only MetaChanged, ParsedChanged and StateChanged are forwarded; other media events are
     * dropped.
     */
    final private Media.EventListener mMediaListener = new Media.EventListener() {
        @Override
        public void onEvent(Media.Event event) {
            boolean blUpdated = true;
            switch (event.type) {
            case Media.Event.MetaChanged:
                Log.d(TAG, "Media.Event.MetaChanged: " + event.getMetaId() + " " + event.getParsedStatus());
                break;
            case Media.Event.ParsedChanged:
                Log.d(TAG, "Media.Event.ParsedChanged: " + event.getMetaId() + " " + event.getParsedStatus());
                break;
            case Media.Event.StateChanged:
                Log.d(TAG, "Media.Event.StateChanged: " + event.getMetaId() + " " + event.getParsedStatus());
                break;
            default:
                blUpdated = false;
                break;
            }

            if (blUpdated) {
                synchronized (VLCPlayer.this.mCallbacks) {
                    for (Callback callback : mCallbacks) {
                        callback.onMediaEvent(event);
                    }
                }
            }
        }
    };

    /**
     * Every player event is forwarded to the callbacks after logging, including types not listed.
     */
    final private MediaPlayer.EventListener mMediaPlayerListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.MediaChanged:
                    Log.i(TAG, "MediaPlayer.Event.MediaChanged");
                    break;
                case MediaPlayer.Event.Playing:
                    Log.i(TAG, "MediaPlayer.Event.Playing");

                    // Example: a saved 30000 with a length of 120000 seeks to position 0.25; with
                    // length 0 it sets time 30000. Clearing afterwards stops a later Playing event
                    // from seeking again.
                    if (0 != mSavedTime) {
                        seek(mSavedTime);
                    }

                    mSavedTime = 0;
                    break;
                case MediaPlayer.Event.Paused:
                    Log.i(TAG, "MediaPlayer.Event.Paused");
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.i(TAG, "MediaPlayer.Event.Stopped");
                    break;
                case MediaPlayer.Event.EndReached:
                    Log.i(TAG, "MediaPlayer.Event.EndReached");
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Log.i(TAG, "MediaPlayer.Event.EncounteredError");
                    break;
                case MediaPlayer.Event.Vout:
                    Log.i(TAG, "MediaPlayer.Event.Vout: " + event.getVoutCount());
                    break;
                default:
                    break;
            }

            synchronized (VLCPlayer.this.mCallbacks) {
                for (Callback callback : mCallbacks) {
                    callback.onMediaPlayerEvent(event);
                }
            }
        }
    };

    public void setMedia(String strUrl, ArrayList<String> mediaOptions) {
        Media media = new Media(VLCInstance.get(), Uri.parse(strUrl));
        for (String option : mediaOptions) {
            media.addOption(option);
        }
        // Options and the listener go on the Media before the player takes it; the local reference
        // is then released, and stop releases the one the player returns.
        media.setEventListener(mMediaListener);
        mMediaPlayer.setMedia(media);
        media.release();
        // Set here on every call because stop clears it.
        mMediaPlayer.setEventListener(mMediaPlayerListener);
    }

    public void destroy() {
        stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    public IVLCVout getVLCVout() {
        return mMediaPlayer == null ? null : mMediaPlayer.getVLCVout();
    }

    public void play() {
        if (mMediaPlayer != null) {
            mMediaPlayer.play();
        }
    }

    /**
     * Nothing happens without current media. Listeners are detached before stopping, so events
     * raised by this teardown are not passed to callbacks.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            Media currentMedia = (Media) mMediaPlayer.getMedia();
            if (currentMedia != null) {
                currentMedia.setEventListener(null);
                mMediaPlayer.setEventListener(null);
                mMediaPlayer.stop();
                mMediaPlayer.setMedia(null);
                currentMedia.release();
            }
        }
    }

    public boolean hasMedia() {
        return mMediaPlayer != null && mMediaPlayer.getMedia() != null;
    }

    public void pause() {
        mMediaPlayer.pause();
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * Reports whether views are attached to the video output, not whether playback is running.
     */
    public boolean isVideoPlaying() {
        return mMediaPlayer.getVLCVout().areViewsAttached();
    }

    public long getTime() {
        return mMediaPlayer.getTime();
    }

    public long getLength() {
        return mMediaPlayer.getLength();
    }

    /**
     * The list lock is the same one the listeners hold while dispatching.
     */
    public synchronized void addCallback(Callback callback) {
        synchronized (mCallbacks) {
            if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    public synchronized void removeCallback(Callback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    /**
     * Re-applies the current time to the player; a time of 0 or less is ignored.
     */
    public void flush() {
        long time = getTime();
        if(time > 0){
            setTime(time);
        }
    }

    public void setTime(long time) {
        mMediaPlayer.setTime(time);
    }

    public float getRate() {
        return mMediaPlayer.getRate();
    }

    public void setRate(float rate) {
        mMediaPlayer.setRate(rate);
    }

    public void seek(long position) {
        seek(position, getLength());
    }

    /**
     * Example: position 45000 with length 90000 sets position 0.5. A non-positive length, such as
     * an unknown one, falls back to an absolute time.
     */
    public void seek(long position, double length) {
        if (0 < length)
            setPosition((float) (position / length));
        else
            setTime(position);
    }

    public void saveTimeToSeek(long position) {
        mSavedTime = position;
    }

    public void setPosition(float pos) {
        mMediaPlayer.setPosition(pos);
    }

    public void setVideoScale(float scale) {
        mMediaPlayer.setScale(scale);
    }

    public void setVideoAspectRatio(String strAspectRatio) {
        mMediaPlayer.setAspectRatio(strAspectRatio);
    }

}

package com.zalvono.dscam.media;

import java.io.IOException;

/**
 * The face of a media player that plays a stream URL (the live view's audio stream): its
 * listeners are told when it is prepared and when it fails.
 */
public abstract class AbstractMediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(AbstractMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(AbstractMediaPlayer mp, int what, int extra);
    }

    protected OnPreparedListener mOnPreparedListener;
    protected OnErrorListener mOnErrorListener;

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public abstract void setDataSource(String path) throws IOException;

    public abstract void prepare() throws IOException;

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void reset();

    public abstract void release();

    public abstract void setVolume(float leftVolume, float rightVolume);
}

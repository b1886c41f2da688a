package net.sourceforge.servestream.media;

import com.zalvono.dscam.media.AbstractMediaPlayer;

import java.io.IOException;

/**
 * Stand-in for the FFmpeg-based stream player the live view plays its audio stream with (a
 * native library no registry serves): it hands the work to Android's MediaPlayer.
 */
public class FFmpegMediaPlayer extends AbstractMediaPlayer {
    private final android.media.MediaPlayer mPlayer = new android.media.MediaPlayer();

    public FFmpegMediaPlayer() {
        mPlayer.setOnPreparedListener(mp -> {
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> mOnErrorListener != null && mOnErrorListener.onError(this, what, extra));
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    @Override
    public void prepare() throws IOException {
        mPlayer.prepare();
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void stop() {
        mPlayer.stop();
    }

    @Override
    public void reset() {
        mPlayer.reset();
    }

    @Override
    public void release() {
        mPlayer.release();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mPlayer.setVolume(leftVolume, rightVolume);
    }
}

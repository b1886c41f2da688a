package com.zalvono.dscam.SynoPlayerLib;

import com.zalvono.svs.synoplayer.MjpegConfig;

/**
 * The MJPEG processor of the older SynoPlayerLib player: the same frame and time logic as
 * svs.synoplayer.MjpegPlayerProcessor, playing on this package's SynoPlayer.
 */
public class MjpegPlayerProcessor extends com.zalvono.svs.synoplayer.MjpegPlayerProcessor {
    private SynoPlayer mPlayer;

    public MjpegPlayerProcessor(SynoPlayer player, String cookie) {
        super(null, cookie);
        mPlayer = player;
    }

    @Override
    protected boolean isPlayerPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    protected boolean isPlayerPause() {
        return mPlayer.isPause();
    }

    @Override
    protected void stopPlayer() {
        mPlayer.stop();
    }

    @Override
    protected void playOnPlayer(MjpegConfig config) {
        mPlayer.setMedia(config);
        mPlayer.play();
    }

    @Override
    public void free() {
        super.free();
        mPlayer = null;
    }
}

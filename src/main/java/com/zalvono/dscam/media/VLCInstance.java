package com.zalvono.dscam.media;

import com.zalvono.dscam.misc.App;

import org.videolan.libvlc.LibVLC;

/**
 * Holds the app's one LibVLC, made on first use with VLCOptions' global options; every
 * VLCPlayer and Media takes it from here.
 */
public class VLCInstance {
    private static LibVLC sLibVLC = null;

    public static synchronized LibVLC get() {
        if (sLibVLC == null) {
            sLibVLC = new LibVLC(App.getContext(), VLCOptions.getGlobalOptions());
        }
        return sLibVLC;
    }
}

package com.zalvono.dscam.media;

import java.util.ArrayList;

/**
 * The global LibVLC options VLCInstance starts LibVLC with (per-stream options come from
 * VLCConfiguration.makeMediaOptions).
 */
public class VLCOptions {
    public static ArrayList<String> getGlobalOptions() {
        ArrayList<String> options = new ArrayList<>();
        // live streams: keep the delay low and show frames even when late
        options.add("--network-caching=1000");
        options.add("--no-drop-late-frames");
        options.add("--no-skip-frames");
        return options;
    }
}

package com.zalvono.lib.relay;

import android.content.Context;

/**
 * Stand-in for the maker's older library's relay manager (QuickConnect relay servers can't be
 * reached here): no relay connection is ever started, so abort only marks the manager aborted.
 */
public class RelayManager {
    private static RelayManager sInstance;
    private boolean mAborted;

    public static synchronized RelayManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RelayManager();
        }
        return sInstance;
    }

    public void abort() {
        mAborted = true;
    }

    public boolean isAborted() {
        return mAborted;
    }
}

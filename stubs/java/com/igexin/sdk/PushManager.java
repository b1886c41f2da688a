/*
 * Stand-in for the Getui push SDK's PushManager (no registry serves that SDK). It keeps the
 * initialized state only: no push server is reached, so no client id is ever handed out.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context context;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context;
    }

    public boolean isInitialized() {
        return context != null;
    }
}

/*
 * Stand-in for the Tencent XGPush SDK's XGPushManager (no registry serves that SDK). It remembers
 * the registration only: no push server is reached, so no register result is ever delivered.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    private static boolean registered;

    public static void registerPush(Context context) {
        registered = true;
    }

    public static void unregisterPush(Context context) {
        registered = false;
    }

    public static boolean isRegistered() {
        return registered;
    }
}

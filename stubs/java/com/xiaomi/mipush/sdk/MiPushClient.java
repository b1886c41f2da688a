/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (no registry serves that SDK). It remembers the
 * registration only: no push server is reached, so no register result is ever delivered.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static String registeredAppId;

    public static void registerPush(Context context, String appId, String appKey) {
        registeredAppId = appId;
    }

    public static void unregisterPush(Context context) {
        registeredAppId = null;
    }

    public static boolean isRegistered() {
        return registeredAppId != null;
    }
}

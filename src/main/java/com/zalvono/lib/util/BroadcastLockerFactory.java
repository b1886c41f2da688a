package com.zalvono.lib.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Creates BroadcastLockers backed by the Wi-Fi service.
 */
public class BroadcastLockerFactory {

    /**
     * A Wi-Fi multicast lock. Releasing it when not held does nothing.
     */
    public static BroadcastLocker getMulticastLock(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiManager.MulticastLock lock = wifi.createMulticastLock(context.getPackageName());
        return new BroadcastLocker() {
            @Override
            public void acquire() {
                lock.acquire();
            }

            @Override
            public void release() {
                if (lock.isHeld()) {
                    lock.release();
                }
            }
        };
    }
}

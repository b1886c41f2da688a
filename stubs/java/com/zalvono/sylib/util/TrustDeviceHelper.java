package com.zalvono.sylib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the maker's library helper that keeps trusted-device ids (the library is in no file
 * here): the device id a server hands out after an OTP login with "trust this device", kept per
 * host and account in private preferences.
 */
public class TrustDeviceHelper {
    private static TrustDeviceHelper sInstance;
    private final SharedPreferences mPref;

    private TrustDeviceHelper(Context context) {
        mPref = context.getSharedPreferences("trust_device", Context.MODE_PRIVATE);
    }

    public static synchronized TrustDeviceHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TrustDeviceHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private static String key(String host, String account) {
        return host.toLowerCase() + "/" + account.toLowerCase();
    }

    public String getDeviceId(String host, String account) {
        return mPref.getString(key(host, account), "");
    }

    public void addDeviceId(String host, String account, String deviceId) {
        mPref.edit().putString(key(host, account), deviceId).apply();
    }
}

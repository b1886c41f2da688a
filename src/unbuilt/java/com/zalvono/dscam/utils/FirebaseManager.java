/*
 * Holds a single shared instance, and a build check in getInstance picks this class or the
 * FcmFirebaseManager subclass. In this class every method does nothing or returns a fixed value.
 * Callers reach analytics and remote settings only through getInstance; after release the next
 * call builds a new instance.
 */
package com.zalvono.dscam.utils;

import android.app.Activity;
import android.os.Bundle;

import com.zalvono.svslib.core.util.LogUtility;

public class FirebaseManager {
    private static final String TAG = "FirebaseManager";

    private static FirebaseManager mInstance = null;

    public static FirebaseManager getInstance() {
        // The check is repeated inside the lock so that two threads racing here create only one
        // instance.
        if (mInstance == null) {
            synchronized (FirebaseManager.class) {
                if (mInstance == null) {
                    if (SynoUtils.isChinaApk()) {
                        LogUtility.d(TAG, "Create a new FirebaseManager");
                        mInstance = new FirebaseManager();
                    } else {
                        LogUtility.d(TAG, "Create a new FcmFirebaseManager");
                        mInstance = new FcmFirebaseManager();
                    }
                }
            }
        }
        return mInstance;
    }

    public static void release() {
        // Exits early without locking when there is nothing to clear.
        if (mInstance == null) {
            return;
        }

        synchronized (FirebaseManager.class) {
            if (mInstance != null) {
                mInstance = null;
            }
        }
    }

    protected void fetchRemoteConfig() {
    }

    public String getDecoderWorkaroundModels() {
        // Always empty in this class, so callers get no model list from here.
        return "";
    }

    public boolean isPTZBtnStyleIcon() {
        return true;
    }

    public void sendAnalyticsLogEvent(String event) {
    }

    public void sendAnalyticsLogEvent(String event, Bundle bundle) {
    }

    public void setCurrentScreen(Activity activity, String screen) {
    }

    public void sendUserSetting() {
    }

    public void sendMultiViewStayTime(String duration) {
    }

    public boolean isAnalyticsCollectionEnabled() {
        return false;
    }

    public void setAnalyticsCollectionEnabled(boolean enable) {
    }

    public void sendLoginType() {
    }
}

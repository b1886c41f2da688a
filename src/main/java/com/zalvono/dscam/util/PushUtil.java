/*
 * Picks a push provider once per instance and forwards the check, start and stop calls to it,
 * always with the Context given at construction. The provider choice and getServiceProvider()
 * share the same MIUI test, which runs the getprop shell command each time it is asked.
 * resetNotifications() does not use the provider and instead starts a task service.
 */
package com.zalvono.dscam.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zalvono.dscam.provider.IProvider;
import com.zalvono.dscam.provider.XiaomiProvider;
import com.zalvono.dscam.provider.XingeProvider;
import com.zalvono.dscam.services.TaskIntentService;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.sylib.syapi.sns.ServiceProvider;
import com.zalvono.sylib.util.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This is the class to check/start/stop push service.
 */
public class PushUtil {
    private static final String TAG = "PushUtil";
    /**
     * Chosen in the constructor and never replaced, so a PushUtil keeps one provider for its whole
     * life.
     */
    private IProvider mProvider;
    private Context mContext;

    public PushUtil(Context context) {
        mContext = context;

        if (isMiUi()) {
            mProvider = new XiaomiProvider();
        } else {
            mProvider = new XingeProvider();
        }
    }

    /**
     * Only mContext reaches the provider; the Activity argument is not passed on.
     */
    public boolean checkPushNotification(Activity activity) {
        return mProvider.checkPushNotification(mContext);
    }

    public void startPushService() {
        mProvider.startPushService(mContext);
    }

    public void stopPushService() {
        mProvider.stopPushService(mContext);
    }

    public boolean supportPushNotification() {
        return true;
    }

    @ServiceProvider
    public static int getServiceProvider() {
        // Calls the same MIUI test as the constructor, so the code returned here matches the
        // provider a new PushUtil picks on that device.
        if (PushUtil.isMiUi()) {
            return 2;
        }
        return 3;
    }

    public void resetNotifications() {
        // Builds the reset intent from TaskIntentService and hands it to SynoUtils to start.
        Intent intent = TaskIntentService.resetNotifications(mContext);
        SynoUtils.startService(intent);
    }

    private static boolean isMiUi() {
        // An unset property gives an empty or null line, and TextUtils.isEmpty treats both as not
        // MIUI; a failed read also returns null here.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Runs the getprop shell command each time it is called, with no caching, and reads
            // only the first line of its output.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            return line;
        } catch (IOException e) {
            // On an I/O failure the error is logged and the method falls through to return null.
            Log.e(TAG, "getSystemProperty() failed: ", e);
        } finally {
            IOUtils.closeSilently(input);
        }
        return null;
    }

}

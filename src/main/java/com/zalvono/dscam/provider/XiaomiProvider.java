/*
 * Push provider backed by the MiPush SDK. checkPushNotification reports whether the caller runs in
 * the app's main process. A process counts as main only when its pid matches this process and its
 * name equals the package name. Start registers with the app id and key, and stop unregisters;
 * both use the application context.
 */
package com.zalvono.dscam.provider;

import android.app.ActivityManager;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class XiaomiProvider implements IProvider {
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    @Override
    public boolean checkPushNotification(Context context) {
        boolean isMainProcess = false;
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = manager
                .getRunningAppProcesses();
        // If the system returns no process list, the result is false and push is treated as not
        // applicable.
        if (processInfos == null) {
            return isMainProcess;
        }
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Both the pid and the process name must match; a process whose name adds a suffix to
            // the package name yields false.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                isMainProcess = true;
                break;
            }
        }
        return isMainProcess;
    }

    @Override
    public void startPushService(Context context) {
        // Uses the application context so the registration is not tied to the lifetime of the
        // passed Activity or Service.
        MiPushClient.registerPush(context.getApplicationContext(), APP_ID, APP_KEY);
    }

    @Override
    public void stopPushService(Context context) {
        MiPushClient.unregisterPush(context.getApplicationContext());
    }
}

/*
 * Runs as a foreground worker that, on each wake-up, logs the user back in if needed, restarts
 * geofence monitoring, refreshes the Wi-Fi status and then sets an alarm to wake itself again a
 * minute later. Intents are handled one at a time on the IntentService worker thread. The restart
 * action cancels the pending alarm before re-arming it. A keep-alive wake ends the cycle once
 * login is initialised and this device is no longer bound. The pending intent is kept in a static
 * field so stopKeepAlive can cancel what getPendingIntent last built.
 */
package com.zalvono.dscam.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.misc.GeofenceManager;
import com.zalvono.dscam.models.AutoLoginManager;
import com.zalvono.dscam.models.LoginModel;
import com.zalvono.dscam.utils.HomeModeUtils;

public class GeofenceKeepAliveService extends IntentService {
    private static final String TAG = GeofenceKeepAliveService.class.getName();
    public static final String KEEP_ALIVE = "com.zalvono.DScam.GEOFENCE_KEEP_ALIVE";
    public static final String RESTART_KEEP_ALIVE = "com.zalvono.DScam.RESTART_GEOFENCE_KEEP_ALIVE";

    private static final int NOTIFICATION_ID = 1;
    private static PendingIntent mKeepAlivePendingIntent = null;

    public GeofenceKeepAliveService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFICATION_ID, HomeModeUtils.getForegroundNotification());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugUtility.sendLocalNotification(Log.INFO, TAG, "GeofenceKeepAliveService awake");

        String action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            return;
        }

        switch(action) {
            case RESTART_KEEP_ALIVE:
                DebugUtility.sendLocalNotification(Log.INFO, TAG, "Restart keepAlive");
                // Falls through to the common steps below, which set a fresh alarm after the old
                // one was cancelled.
                stopKeepAlive();
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                break;
            case KEEP_ALIVE:
                // Returning here skips keepAlive, so no new alarm is set and the cycle ends.
                if (LoginModel.getInstance().isInited()
                    && !HomeModeUtils.isThisDeviceBinding()) {
                    DebugUtility.sendLocalNotification(Log.INFO, TAG, "Device not binding, stop keep alive.");
                    stopKeepAlive();
                    return;
                }
                break;
            default:
                // Unknown actions do nothing and, by not re-arming, do not extend the cycle.
                return;
        }

        AutoLoginManager.INSTANCE.reLoginIfNeeded();
        GeofenceManager.getInstance().restartGeofenceService(true);
        GeofenceManager.getInstance().updateWiFiStatus();
        keepAlive();
    }

    @Override
    public void onDestroy() {
        DebugUtility.sendLocalNotification(Log.INFO, TAG, "GeofenceKeepAliveService stop");

        super.onDestroy();
    }

    /**
     * RTC_WAKEUP wakes the device at the wall-clock time. Because getPendingIntent always builds
     * an equal intent with request code 0, each call replaces the previous alarm instead of adding
     * another.
     */
    private void keepAlive() {
        ((AlarmManager)getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, getNextAwakeTime(), getPendingIntent());

    }

    private long getNextAwakeTime() {
        return System.currentTimeMillis() + 60000L;
    }

    private void stopKeepAlive() {
        if (mKeepAlivePendingIntent != null) {
            ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(mKeepAlivePendingIntent);
        }
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(GeofenceKeepAliveService.this, GeofenceKeepAliveService.class);
        intent.setClass(GeofenceKeepAliveService.this, GeofenceKeepAliveService.class);
        intent.setAction(KEEP_ALIVE);

        // From Android 8 a service launched this way must be started as a foreground service,
        // which onCreate satisfies by calling startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mKeepAlivePendingIntent = PendingIntent.getForegroundService(GeofenceKeepAliveService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            mKeepAlivePendingIntent = PendingIntent.getService(GeofenceKeepAliveService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return mKeepAlivePendingIntent;
    }
}

/*
 * Runs only on a boot-completed start: it re-logs in, then restarts geofence monitoring, or starts
 * HomeModeService if the login fails. Every other start stops the service at once, and a boot
 * start stops it once the login callback has run.
 */
package com.zalvono.dscam.homemode;

import android.content.Intent;
import android.os.IBinder;

import com.zalvono.dscam.models.AutoLoginManager;
import com.zalvono.dscam.services.ServiceWithLifecycleLog;
import com.zalvono.dscam.utils.HomeModeUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.LogUtility;

public class HomeModeBootService extends ServiceWithLifecycleLog {

    @Override
    public IBinder onBind(Intent intent) {
        LogUtility.v(getTagName(), "onBind");
        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtility.v(getTagName(), "Start with command: " + (intent == null ? "null" : intent.getAction()));
        // A null intent or any action other than boot-completed stops the service at once, though
        // the superclass result is still returned.
        if (intent == null || !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            stopSelf();
        } else {
            startForeground();
            rebootComplete();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void rebootComplete() {
        LogUtility.i(getTagName(), "Device boot, start geofence monitoring");
        // stopSelf runs inside the callback, so the service stays alive until the login result
        // arrives.
        AutoLoginManager.INSTANCE.reLoginIfNeeded(isSuccess -> {
            if (isSuccess) {
                GeoLocationManager.getInstance().restartMonitoring();
            } else {
                // Let HomeModeService start monitoring when load service.
                LogUtility.e(getTagName(), "Boot auto login failed, pending monitoring");
                // On a failed login, HomeModeService is started instead of restarting monitoring
                // here.
                SynoUtils.startService(new Intent(this, HomeModeService.class));
            }
            stopSelf();
        });
    }

    private void startForeground() {
        startForeground(HomeModeService.NOTIFICATION_ID,
                HomeModeUtils.getForegroundNotification());
    }
}

/*
 * Keeps the app running as a foreground service whose notification comes from HomeModeUtils. It
 * calls startForeground both when created and on every start command. Binding is not supported,
 * and a failure to go foreground is logged and then rethrown.
 */
package com.zalvono.dscam.homemode

import android.content.Intent
import android.os.IBinder

import com.zalvono.dscam.services.ServiceWithLifecycleLog
import com.zalvono.dscam.utils.HomeModeUtils
import com.zalvono.svslib.core.util.LogUtility

class HomeModeService : ServiceWithLifecycleLog() {

    companion object {
        const val NOTIFICATION_ID = 101
    }

    override fun onCreate() {
        super.onCreate()
        startForeground()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground()
        // If the process is killed, START_REDELIVER_INTENT asks the system to restart the service
        // and deliver the last intent again.
        return START_REDELIVER_INTENT
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun startForeground() {
        try {
            startForeground(NOTIFICATION_ID, HomeModeUtils.getForegroundNotification())
        } catch (ex: Exception) {
            LogUtility.e("HomeModeService", "startForegroundService failed Exception", ex)
            // Rethrowing lets the failure propagate to the caller instead of leaving a running
            // service with no foreground notification.
            throw ex
        }
    }
}

/*
 * Keeps a foreground service that takes location results delivered by intent, measures the last
 * location's distance from the stored home location, and reports inside or outside of the
 * configured radius to GeoLocationManager as a GPS trigger. Each intent flows through
 * onHandleIntent to updateGPSData and then updateLastLocation. Readings with unreliable accuracy
 * are logged and dropped without any report.
 */
package com.zalvono.dscam.homemode

import android.content.Intent
import android.location.Location

import com.google.android.gms.location.LocationResult
import com.zalvono.dscam.services.IntentServiceWithLifecycleLog
import com.zalvono.dscam.utils.HomeModeUtils
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.svslib.core.util.LogUtility

class GPSService : IntentServiceWithLifecycleLog("HomeModeGPSService") {

    override fun onCreate() {
        super.onCreate()
        startForeground()
    }

    override fun onHandleIntent(intent: Intent?) {
        super.onHandleIntent(intent)
        // Foreground is requested again for every intent, not only at creation; the same
        // notification id is used each time, so the one notification is replaced rather than
        // duplicated.
        startForeground()
        intent?.let { updateGPSData(it) }
    }

    /**
     * extractResult gives null when the intent holds no location result, and then nothing is
     * logged or reported.
     */
    private fun updateGPSData(intent: Intent) = LocationResult.extractResult(intent)?.run {
        updateLastLocation(this.lastLocation)
    }

    private fun updateLastLocation(location: Location?) {
        if (location == null) {
            LogUtility.e(tagName, "Location is null")
            return
        } else {
            LogUtility.d(tagName, "location update: accuracy=${location.accuracy}, " +
                    "latitude=${location.latitude}, longitude=${location.longitude}, " +
                    "time=${location.time}")
            if (HomeModeUtils.isAccuracyReliable(location.accuracy)) {
                val distance = HomeModeUtils.getHomeLocation().distanceTo(location)
                val radius = HomeModePrefUtils.getRadius()
                // With high accuracy turned off, the status is reported as outside on every
                // reliable reading, whatever the distance.
                if (PrefUtils.isHighAccuracyEnabled()) {
                    val inside = HomeModeUtils.isInsideRegion(distance, radius)
                    LogUtility.d(tagName,
                            "distance/radius = ${"%.1f".format(distance)} / $radius" +
                            ", inside = $inside")
                    // Inside is computed and logged on each reliable reading, but
                    // GeoLocationManager is told only when needUpdateStatus agrees for this
                    // distance and radius.
                    if (HomeModeUtils.needUpdateStatus(distance, radius)) {
                        LogUtility.d(tagName, "Need to update status");
                        GeoLocationManager.getInstance().updateLocationStatus(HomeModeManager.TriggerType.GPS, inside)
                    }
                } else {
                    LogUtility.d(tagName, "GPS disabled")
                    GeoLocationManager.getInstance().updateLocationStatus(HomeModeManager.TriggerType.GPS, false)
                }
            }
        }
    }

    private fun startForeground() = startForeground(HomeModeService.NOTIFICATION_ID,
            HomeModeUtils.getForegroundNotification())

}

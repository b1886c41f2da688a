/*
 * Handles location broadcasts that carry a LocationResult. Each one starts the home-mode service,
 * then passes the latest fix to GeoLocationManager as a GPS trigger. A fix whose accuracy is
 * judged unreliable is dropped. When high accuracy is off in preferences, the GPS status is
 * reported as UNKNOWN. Otherwise the inside or outside result is reported only when HomeModeUtils
 * decides the distance to home calls for an update.
 */
package com.zalvono.dscam.homemode

import android.content.Context
import android.content.Intent
import android.location.Location
import com.google.android.gms.location.LocationResult
import com.zalvono.dscam.receivers.BroadcastReceiverWithLog
import com.zalvono.dscam.utils.HomeModeUtils
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.svslib.core.util.LogUtility

class GPSReceiver : BroadcastReceiverWithLog() {

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        if (intent != null) {
            // A broadcast without a result or without a last location is ignored, and then the
            // service is not started.
            LocationResult.extractResult(intent)?.lastLocation?.let {
                HomeModeManager.getInstance().startHomeModeService()
                updateLastLocation(it)
            }
        }
    }

    private fun updateLastLocation(location: Location) {

        LogUtility.d(
            tagName, "location update: " +
                    "accuracy=${location.accuracy}, " +
                    "latitude=${location.latitude}, " +
                    "longitude=${location.longitude}, " +
                    "time=${location.time}"
        )

        // This return comes before the preference check, so an unreliable fix does not report
        // UNKNOWN even when high accuracy is off.
        if (!HomeModeUtils.isAccuracyReliable(location.accuracy)) return
        val distance = HomeModeUtils.getHomeLocation().distanceTo(location)
        val latestRadius = HomeModePrefUtils.getRadius()
        if (!PrefUtils.isHighAccuracyEnabled()) {
            LogUtility.d(tagName, "GPS disabled")
            GeoLocationManager.getInstance().updateLocationStatus(
                HomeModeManager.TriggerType.GPS,
                GeoLocationManager.LocationStatus.UNKNOWN)
            return
        }
        val newInsideStatus = HomeModeUtils.isInsideRegion(distance, latestRadius)
        LogUtility.d(tagName, "distance/radius = ${"%.1f".format(distance)}" +
                " / $latestRadius, inside = $newInsideStatus")
        // The inside value is always computed and logged, but it is reported only when this check
        // passes.
        if (HomeModeUtils.needUpdateStatus(distance, latestRadius)) {
            LogUtility.d(tagName, "Need to update status")
            GeoLocationManager.getInstance().updateLocationStatus(HomeModeManager.TriggerType.GPS, newInsideStatus)
        }
    }
}

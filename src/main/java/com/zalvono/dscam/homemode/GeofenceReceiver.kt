/*
 * Handles geofencing broadcasts. Any event parsed from the intent starts the home-mode service
 * first, even an error event. A successful event is reported to GeoLocationManager as a GEOFENCE
 * trigger: inside for an ENTER or DWELL transition and outside for any other transition. If
 * geofencing is off in preferences, UNKNOWN is reported instead. An error event is only logged and
 * reports no status.
 */
package com.zalvono.dscam.homemode

import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.zalvono.dscam.receivers.BroadcastReceiverWithLog
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.svslib.core.util.LogUtility

class GeofenceReceiver : BroadcastReceiverWithLog() {

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        if (intent != null) {
            GeofencingEvent.fromIntent(intent)?.also { event ->
                HomeModeManager.getInstance().startHomeModeService()
                if (event.hasError()) {
                    LogUtility.e(tagName, "onHandleIntent error")
                } else {
                    if (PrefUtils.isGeoFenceEnabled()) {
                        val geofenceTransition = event.geofenceTransition
                        // For example, an EXIT transition gives false, which is reported as
                        // outside.
                        val newInsideStatus = geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER
                                || geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL
                        LogUtility.d(tagName, "Geofence region: ${if (newInsideStatus) "inside" else "outside"}")
                        GeoLocationManager.getInstance().updateLocationStatus(
                            HomeModeManager.TriggerType.GEOFENCE,
                            newInsideStatus
                        )
                    } else {
                        LogUtility.d(tagName, "Geofence disabled")
                        GeoLocationManager.getInstance().updateLocationStatus(
                            HomeModeManager.TriggerType.GEOFENCE,
                            GeoLocationManager.LocationStatus.UNKNOWN)
                    }
                }
            }
        }
    }
}

/*
 * Receives geofence transition intents, keeps the service in the foreground while each one is
 * handled, and reports an inside or outside result to GeoLocationManager under the GEOFENCE
 * trigger. When the geofence preference is off, it reports outside whatever the event says.
 */
package com.zalvono.dscam.homemode;

import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.zalvono.dscam.services.IntentServiceWithLifecycleLog;
import com.zalvono.dscam.utils.HomeModeUtils;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.svslib.core.util.LogUtility;

public class GeofenceService extends IntentServiceWithLifecycleLog {
    public GeofenceService() {
        super(GeofenceService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        // Runs again for every handled intent as well as in onCreate, posting the same
        // notification id each time.
        startForeground();
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Events carrying an error are logged and dropped without touching the location status.
        if (geofencingEvent.hasError()) {
            LogUtility.e(getTagName(), "onHandleIntent error");
            return;
        }

        if (PrefUtils.isGeoFenceEnabled()) {
            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            // Any transition other than ENTER, for example EXIT or DWELL, is treated as outside.
            boolean isInside = geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER;
            LogUtility.d(getTagName(), "Geofence region: " + (isInside ? "inside" : "outside"));
            GeoLocationManager.getInstance().updateLocationStatus(HomeModeManager.TriggerType.GEOFENCE, isInside);
        } else {
            LogUtility.d(getTagName(), "Geofence disabled");
            GeoLocationManager.getInstance().updateLocationStatus(HomeModeManager.TriggerType.GEOFENCE, false);
        }
    }

    private void startForeground() {
        try {
            startForeground(HomeModeService.NOTIFICATION_ID, HomeModeUtils.getForegroundNotification());
        } catch (Exception e) {
            LogUtility.e("GeofenceService", "startForegroundService failed Exception", e);
            // Rethrown after logging so the failure still reaches the caller.
            throw e;
        }
    }
}

/*
 * Receives geofence transition events, reduces each to inside or outside, and asks the geofence
 * manager to send the matching home request unless the phone is on the bound Wi-Fi network.
 */
package com.zalvono.dscam.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.misc.GeofenceManager;

public class GeofenceService extends IntentService {
    private final static String TAG = GeofenceService.class.getName();

    public GeofenceService() {
        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            DebugUtility.sendLocalNotification(Log.ERROR, TAG, "onHandleIntent error");
            return;
        }

        int transitionType = geofencingEvent.getGeofenceTransition();
        // Only an enter transition counts as inside; exit and any other transition are treated as
        // outside.
        boolean isInside = transitionType == Geofence.GEOFENCE_TRANSITION_ENTER;
        DebugUtility.sendLocalNotification(Log.INFO, TAG, "Geofence region: " + (isInside ? "inside" : "outside"));

        // Being connected to the bound Wi-Fi takes precedence, so a geofence event then sends
        // nothing.
        if (GeofenceManager.getInstance().isConnectToBindingWifi()) {
            DebugUtility.sendLocalNotification(Log.WARN, TAG, "Wifi is still connected, skip geofence.");

        } else {
            GeofenceManager.getInstance().sendEnterHomeRequest(isInside);
        }
    }
}

/*
 * Sticky foreground service that listens to GPS and network location updates and, for each fix,
 * decides whether the device is inside the home-mode geofence circle. The circle's centre and
 * radius come from HomeModeInfoManager's settings, read fresh on every fix. Unless the phone is on
 * the bound Wi-Fi, each fix sends an enter-home request with that result. Once a fix is more
 * accurate than 30 metres, it asks the geofence manager to stop watching, and onDestroy removes
 * both listeners.
 */
package com.zalvono.dscam.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.misc.GeofenceManager;
import com.zalvono.dscam.misc.HomeModeInfoManager;
import com.zalvono.dscam.utils.HomeModeUtils;

public class HighAccuracyService extends Service {

    private static final String TAG = HighAccuracyService.class.getSimpleName();
    private LocationManager mLocationManager = null;
    /**
     * Minimum time and distance between updates passed to requestLocationUpdates: 5000 ms and 10
     * metres.
     */
    private static final int LOCATION_INTERVAL_MS = 1000 * 5;
    private static final float LOCATION_DISTANCE_METER = 10f;

    private class LocationListener implements android.location.LocationListener {
        /**
         * Copy of the newest fix from this listener's provider, starting as an empty location
         * named after that provider.
         */
        Location mLastLocation;

        public LocationListener(String provider) {
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            DebugUtility.sendLocalNotification(Log.DEBUG, TAG, "gps accuracy = " + String.valueOf(location.getAccuracy()));
            mLastLocation.set(location);
            Location targetLocation = new Location("");
            targetLocation.setLatitude(HomeModeInfoManager.getVo().geo_lat);
            targetLocation.setLongitude(HomeModeInfoManager.getVo().geo_lng);
            double distance = targetLocation.distanceTo(location);
            // A fix exactly on the radius counts as inside; with a 100 m radius, 100.0 m is inside
            // and 100.1 m is outside.
            boolean isInside = distance <= HomeModeInfoManager.getVo().geo_radius;
            DebugUtility.sendLocalNotification(Log.INFO, TAG, "distance/radius = " + String.format("%.1f", distance) + "/" + String.valueOf(HomeModeInfoManager.getVo().geo_radius) + ", inside = " + String.valueOf(isInside));

            if (GeofenceManager.getInstance().isConnectToBindingWifi()) {
                DebugUtility.sendLocalNotification(Log.WARN, TAG, "Wifi is still connected, skip high accuracy.");
            } else {
                GeofenceManager.getInstance().sendEnterHomeRequest(isInside);
            }

            // Accuracy is the radius in metres of the fix's uncertainty, so a fix under 30 is
            // taken as good enough to stop, while a coarse fix at 50 keeps monitoring.
            if (location.getAccuracy() < 30.0f) {
                DebugUtility.sendLocalNotification(Log.INFO, TAG, "GPS located, stop monitoring");
                GeofenceManager.getInstance().stopWatch();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged: " + provider);
        }
    }

    /**
     * Index 0 serves GPS and index 1 serves the network provider; onCreate registers them by these
     * positions and onDestroy removes all of them.
     */
    LocationListener[] mLocationListeners = new LocationListener[] {
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and registers the listeners again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        initializeLocationManager();
        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL_MS, LOCATION_DISTANCE_METER,
                    mLocationListeners[0]);
        } catch (java.lang.SecurityException ex) {
            // A missing location permission only skips this provider; the service still goes on to
            // start in the foreground.
            Log.i(TAG, "Fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "GPS provider does not exist " + ex.getMessage());
        }
        try {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL_MS, LOCATION_DISTANCE_METER,
                    mLocationListeners[1]);
        } catch (java.lang.SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "network provider does not exist, " + ex.getMessage());
        }

        // Placed after both requests, so a failure in either still leaves the service promoted to
        // the foreground.
        startForeground(1, HomeModeUtils.getForegroundNotification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationManager != null) {
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    mLocationManager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex) {
                    Log.i(TAG, "fail to remove location listeners, ignore", ex);
                }
            }
        }
    }

    private void initializeLocationManager() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }
}

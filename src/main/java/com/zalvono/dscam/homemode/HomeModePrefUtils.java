/*
 * Stores the home-mode settings in a private shared preferences file: three location statuses, the
 * geofence centre and radius, and a Wi-Fi SSID. The binding flag lives in PrefUtils instead. Each
 * getter fills a static cache on its first read and returns the cached value after that. Each
 * setter updates the cache and then writes with apply(), so the disk write is asynchronous but
 * later reads in this process see the new value at once. The clear methods remove keys and reset
 * the matching caches, so the next getter reloads the stored value or its default.
 */
package com.zalvono.dscam.homemode;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.zalvono.dscam.homemode.GeoLocationManager.LocationStatus;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.svslib.core.model.SVSManager;
import com.zalvono.svslib.core.util.LogUtility;

public class HomeModePrefUtils {
    private static final String TAG = HomeModePrefUtils.class.getName();

    private static final String Pref_HomeMode = "pref_homemode";
    private static final String Pref_LastLocationStatus = "last_location_status";
    private static final String Pref_GeofenceLocationStatus = "geofence_location_status";
    private static final String Pref_GPSLocationStatus = "gps_location_status";
    private static final String Pref_GeofenceLatitude = "geo_lat";
    private static final String Pref_GeofenceLongitude = "geo_lng";
    private static final String Pref_GeofenceRadius = "geo_radius";
    private static final String Pref_GeofenceDelayTime = "geo_delay_time";
    private static final String Pref_WifiSSID = "wifi_ssid";

    /**
     * The smallest radius kept, and the radius returned when none is stored; setRadius raises
     * anything below it to this value.
     */
    private static final int DEFAULT_RADIUS = 100;

    // Cache
    private static GeoLocationManager.LocationStatus mLastLocationStatus = LocationStatus.UNKNOWN;
    /**
     * For the three status caches, UNKNOWN also means "not loaded yet": a getter re-reads the
     * preference while its cache holds UNKNOWN, so a stored UNKNOWN is read from disk on every
     * call.
     */
    private static GeoLocationManager.LocationStatus mGeofenceLocationStatus = LocationStatus.UNKNOWN;
    private static GeoLocationManager.LocationStatus mGPSLocationStatus = LocationStatus.UNKNOWN;
    /**
     * The boxed caches below use null to mean "not loaded yet", so a stored 0 or empty value is
     * still cached after one read.
     */
    private static Boolean mBinding = null;
    private static Float mLatitude = null;
    private static Float mLongitude = null;
    private static Integer mRadius = null;
    private static String mWifiSSID = null;

    /**
     * Opens the file through SVSManager's context on each call, so SVSManager must be prepared
     * first; the caches keep most reads from reaching it.
     */
    private static SharedPreferences getPreference() {
        return SVSManager.INSTANCE.getContext().getSharedPreferences(Pref_HomeMode, Context.MODE_PRIVATE);
    }

    /**
     * Removes only the geofence status; the last and GPS statuses and their caches are left as
     * they are.
     */
    static void clearGeofenceLocationPreference() {
        getPreference()
                .edit()
                .remove(Pref_GeofenceLocationStatus)
                .apply();
        mGeofenceLocationStatus = LocationStatus.UNKNOWN;
    }

    static void clearGPSLocationPreference() {
        getPreference()
                .edit()
                .remove(Pref_GPSLocationStatus)
                .apply();
        mGPSLocationStatus = LocationStatus.UNKNOWN;
    }

    /**
     * Resets all three location statuses but keeps the geofence centre, radius, SSID and binding.
     */
    public static void clearLocationPreference() {
        getPreference()
                .edit()
                .remove(Pref_LastLocationStatus)
                .remove(Pref_GeofenceLocationStatus)
                .remove(Pref_GPSLocationStatus)
                .apply();
        mLastLocationStatus = LocationStatus.UNKNOWN;
        mGeofenceLocationStatus = LocationStatus.UNKNOWN;
        mGPSLocationStatus = LocationStatus.UNKNOWN;
    }

    /**
     * Wipes every key in this file and every cache, including mBinding, whose next read comes from
     * PrefUtils rather than from this file.
     */
    public static void clearPreference() {
        LogUtility.d(TAG, "clear old home mode preference");
        getPreference()
                .edit()
                .clear()
                .apply();
        mLastLocationStatus = LocationStatus.UNKNOWN;
        mGeofenceLocationStatus = LocationStatus.UNKNOWN;
        mGPSLocationStatus = LocationStatus.UNKNOWN;
        mBinding = null;
        mLatitude = null;
        mLongitude = null;
        mRadius = null;
        mWifiSSID = null;
    }

    /**
     * Compares against the cached status for the given trigger, loading it first if needed; any
     * trigger type other than GEOFENCE and GPS gives false.
     */
    static boolean isSameStatus(HomeModeManager.TriggerType triggerType, GeoLocationManager.LocationStatus status) {
        switch (triggerType) {
            case GEOFENCE:
                return getGeofenceLocationStatus() == status;
            case GPS:
                return getGPSLocationStatus() == status;
        }
        return false;
    }

    static GeoLocationManager.LocationStatus getLastLocationStatus() {
        if (mLastLocationStatus == LocationStatus.UNKNOWN) {
            // Statuses are stored by ordinal, and values()[index] turns the number back into the
            // constant. Reordering or removing LocationStatus constants would change what stored
            // numbers mean, and an index past the end throws ArrayIndexOutOfBoundsException.
            int index = getPreference().getInt(Pref_LastLocationStatus, LocationStatus.UNKNOWN.ordinal());
            mLastLocationStatus = LocationStatus.values()[index];
        }
        return mLastLocationStatus;
    }

    static void setLastLocationStatus(@NonNull GeoLocationManager.LocationStatus status) {
        // The early return compares against the cache, not the file, so while the cache is still
        // unloaded (UNKNOWN) a call with UNKNOWN writes nothing.
        if (mLastLocationStatus == status) return;

        // The cache changes before apply(), so a read straight after this call sees the new status
        // even though the disk write has not finished.
        mLastLocationStatus = status;
        getPreference()
                .edit()
                .putInt(Pref_LastLocationStatus, status.ordinal())
                .apply();

        LogUtility.d(TAG, "Last location set to: " + mLastLocationStatus.name());
    }

    static GeoLocationManager.LocationStatus getGeofenceLocationStatus() {
        if (mGeofenceLocationStatus == LocationStatus.UNKNOWN) {
            int index = getPreference().getInt(Pref_GeofenceLocationStatus, LocationStatus.UNKNOWN.ordinal());
            mGeofenceLocationStatus = LocationStatus.values()[index];
        }
        return mGeofenceLocationStatus;
    }

    static void setGeofenceLocationStatus(@NonNull GeoLocationManager.LocationStatus status) {
        if (mGeofenceLocationStatus == status) return;

        mGeofenceLocationStatus = status;
        getPreference()
                .edit()
                .putInt(Pref_GeofenceLocationStatus, status.ordinal())
                .apply();

        LogUtility.d(TAG, "Geofence location set to: " + mGeofenceLocationStatus.name());
    }

    static GeoLocationManager.LocationStatus getGPSLocationStatus() {
        if (mGPSLocationStatus == LocationStatus.UNKNOWN) {
            int index = getPreference().getInt(Pref_GPSLocationStatus, LocationStatus.UNKNOWN.ordinal());
            mGPSLocationStatus = LocationStatus.values()[index];
        }
        return mGPSLocationStatus;
    }

    static void setGPSLocationStatus(LocationStatus status) {
        if (mGPSLocationStatus == status) return;

        mGPSLocationStatus = status;
        getPreference()
                .edit()
                .putInt(Pref_GPSLocationStatus, status.ordinal())
                .apply();

        LogUtility.d(TAG, "GPS location set to: " + mGPSLocationStatus.name());
    }

    /**
     * Reads the auto-switch flag from PrefUtils once, then serves it from mBinding.
     */
    public static boolean isBinding() {
        if (mBinding == null) {
            mBinding = PrefUtils.isHomeModeAutoSwitchEnabled();
        }
        return mBinding;
    }

    public static void setBinding(boolean enable) {
        // A null cache counts as changed, so the first call always runs the side effects below,
        // even if PrefUtils already holds the same value.
        boolean changed = mBinding == null || mBinding != enable;
        if (changed) {
            // mBinding is set before restartMonitoring, so any isBinding() read during the restart
            // already returns the new value.
            mBinding = enable;
            LogUtility.d(TAG, "Device binding: " + enable);

            GeoLocationManager.getInstance().restartMonitoring();
            PrefUtils.setHomeModeAutoSwitchEnabled(enable);

            // The geofence switch follows the binding only until PrefUtils reports the geofence as
            // initialized; after that, toggling the binding leaves it alone.
            if (!PrefUtils.isGeoFenceInitialized()) {
                PrefUtils.setGeoFenceEnabled(enable);
            }
        }
    }

    public static float getLatitude() {
        if (mLatitude == null) {
            mLatitude = getPreference().getFloat(Pref_GeofenceLatitude, 0);
        }
        return mLatitude;
    }

    public static void setLatitude(float latitude) {
        // mLatitude != latitude unboxes the Float and compares numbers, not references. For
        // example, a cached 25.03 and a new 25.03 count as unchanged and write nothing.
        boolean changed = mLatitude == null || mLatitude != latitude;
        if (changed) {
            mLatitude = latitude;
            getPreference()
                    .edit()
                    .putFloat(Pref_GeofenceLatitude, latitude)
                    .apply();

            LogUtility.d(TAG, "Latitude set to: " + latitude);
        }
    }

    public static String getWifiSSID() {
        if (mWifiSSID == null) {
            mWifiSSID = getPreference().getString(Pref_WifiSSID, "");
        }
        return mWifiSSID;
    }

    /**
     * Unlike the other setters, this one writes even when the SSID is unchanged. putString with
     * null removes the key, so the next getter would return the empty default.
     */
    public static void setWifiSSID(String ssid) {
        mWifiSSID = ssid;
        getPreference()
                .edit()
                .putString(Pref_WifiSSID, ssid)
                .apply();
    }

    public static float getLongitude() {
        if (mLongitude == null) {
            mLongitude = getPreference().getFloat(Pref_GeofenceLongitude, 0);
        }
        return mLongitude;
    }

    public static void setLongitude(float longitude) {
        // This uses the same unboxed numeric comparison as setLatitude.
        boolean changed = mLongitude == null || mLongitude != longitude;
        if (changed) {
            mLongitude = longitude;
            getPreference()
                    .edit()
                    .putFloat(Pref_GeofenceLongitude, longitude)
                    .apply();

            LogUtility.d(TAG, "Longitude set to: " + longitude);
        }
    }

    public static int getRadius() {
        if (mRadius == null) {
            mRadius = getPreference().getInt(Pref_GeofenceRadius, DEFAULT_RADIUS);
        }
        return mRadius;
    }

    public static void setRadius(int val) {
        // The change check uses the raw val, but the stored value is clamped: setRadius(50) stores
        // 100, and setRadius(250) stores 250. With 100 cached, setRadius(50) still counts as
        // changed and writes 100 again.
        boolean changed = mRadius == null || mRadius != val;
        if (changed) {
            mRadius = val < DEFAULT_RADIUS ? DEFAULT_RADIUS : val;
            getPreference()
                    .edit()
                    .putInt(Pref_GeofenceRadius, mRadius)
                    .apply();

            // The log shows the requested val, which differs from the stored radius when the clamp
            // applied.
            LogUtility.d(TAG, "Radius set to: " + val);
        }
    }
}

/*
 * Works out whether the user is at home by combining one location source with a Wi-Fi check
 * against a set of paired SSIDs, and stores each result through HomeModePrefUtils. The location
 * source is either fused location updates sent to GPSReceiver or a circular geofence reported to
 * GeofenceReceiver, chosen by the high-accuracy preference. restartMonitoring is the entry point:
 * it either stops everything or clears stored state and starts exactly one source, then refreshes
 * the Wi-Fi status and starts the home mode service. getCurrentLocationStatus merges the stored
 * location status with the live Wi-Fi status, and updateLocationStatus records changes and asks
 * HomeModeManager to send an enter-home request.
 */
package com.zalvono.dscam.homemode;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.utils.HomeModeUtils;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.model.SVSManager;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtils;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;

public class GeoLocationManager implements TagName {

    // 定位頻率
    private static final long LOCATION_INTERVAL_MS = 30 * 1000; // 30 秒
    /**
     * Used only by getLocationRequest as the fastest rate at which GPS updates may arrive, half of
     * the 30 second normal interval.
     */
    private static final long LOCATION_FAST_INTERVAL_MS = 15 * 1000; // 15 秒
    // 設定定位更新距離為 20 公尺
    private static final long UPDATE_DISTANCE_METER = 20L;

    private static GeoLocationManager instance;
    private final FusedLocationProviderClient mFusedLocationClient;
    /**
     * Created lazily by whichever of start or stop geofence monitoring runs first, then reused.
     */
    private GeofencingClient mGeofencingClient;
    /**
     * Cached by getGeofencePendingIntent so that adding and removing geofences use the same
     * PendingIntent; cleared after each removal.
     */
    private PendingIntent mGeofencePendingIntent;

    public GeoLocationManager() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(SVSManager.INSTANCE.getContext());
    }

    public static GeoLocationManager getInstance() {
        if (instance == null) {
            instance = new GeoLocationManager();
        }

        return instance;
    }

    /**
     * True only when the geofence service is enabled, the Wi-Fi enhancement is supported, the
     * geofence Wi-Fi preference is on and the current SSID is in the paired set; any failed check
     * gives false.
     */
    boolean isConnectToBindingWifi() {
        if (!HomeModeUtils.isGeofenceServiceEnabled() || !SVSPkgVersionUtils.INSTANCE.isSupportHomeModeWiFiEnhancement() || !PrefUtils.isGeofenceWiFiEnabled()) {
            return false;
        }

        return PrefUtils.getHomeModePairedWiFiSet().contains(SVSNetworkUtils.INSTANCE.getConnectedWifiSSID());
    }

    /**
     * Maps the flag to INSIDE or OUTSIDE only, so this call never stores UNKNOWN.
     */
    public void updateLastLocationStatus(boolean isInside) {
        HomeModePrefUtils.setLastLocationStatus(isInside ? LocationStatus.INSIDE : LocationStatus.OUTSIDE);
    }

    /**
     * Returns without any status update when the service is off or the enhancement is unsupported;
     * otherwise the WIFI trigger always ends in an enter-home request, whatever getWifiStatus
     * returns.
     */
    public void updateWiFiStatus() {
        if (!HomeModeUtils.isGeofenceServiceEnabled() || !SVSPkgVersionUtils.INSTANCE.isSupportHomeModeWiFiEnhancement()) {
            return;
        }

        boolean showSSID = PrefUtils.isGeofenceWiFiEnabled();
        if (showSSID) {
            String connectedSSID = SVSNetworkUtils.INSTANCE.getConnectedWifiSSID();
            LogUtility.d(getTagName(), "Current SSID = " + connectedSSID + ", bind SSID = " + PrefUtils.getHomeModePairedWiFiSet());
        }

        updateLocationStatus(HomeModeManager.TriggerType.WIFI, getWifiStatus());
    }

    /**
     * The binding check comes before the permission check, so an unbound device is stopped without
     * logging a permission error.
     */
    public void restartMonitoring() {
        LogUtility.d(getTagName(), "Restart monitoring");

        if (!HomeModeUtils.isThisDeviceBinding()) {
            LogUtility.d(getTagName(), "Device is not binding");
            stopMonitoring();
        } else if (HomeModeUtils.isGeoFencePermissionDisabled()) {
            LogUtility.e(getTagName(), "Fail to start geofence: no runtime permission");
            stopMonitoring();
        } else {
            startMonitoring();
        }
    }

    /**
     * Stops both sources, since the caller may not know which one is running, and clears stored
     * statuses so a later read gives UNKNOWN.
     */
    public void stopMonitoring() {
        LogUtility.d(getTagName(), "Stop monitoring");
        HomeModePrefUtils.clearLocationPreference();
        stopGPSMonitoring();
        stopGeofenceMonitoring();
        HomeModeManager.getInstance().stopHomeModeService();
    }

    /**
     * INSIDE from either source wins, then OUTSIDE, then UNKNOWN; for example a stored OUTSIDE
     * with Wi-Fi INSIDE gives INSIDE, and UNKNOWN with Wi-Fi OUTSIDE gives OUTSIDE.
     */
    LocationStatus getCurrentLocationStatus() {
        LocationStatus locationStatus = getLocationStatusBySetting();
        LocationStatus wifiStatus = getWifiStatus();

        if (locationStatus == LocationStatus.INSIDE || wifiStatus == LocationStatus.INSIDE) {
            return LocationStatus.INSIDE;
        } else if (locationStatus == LocationStatus.OUTSIDE || wifiStatus == LocationStatus.OUTSIDE) {
            return LocationStatus.OUTSIDE;
        }

        return LocationStatus.UNKNOWN;
    }

    /**
     * Reads the stored status of the source chosen by the high-accuracy preference; the other
     * source's value was cleared when monitoring started, so it is not consulted.
     */
    LocationStatus getLocationStatusBySetting() {
        if (PrefUtils.isGeoFenceEnabled()) {
            if (PrefUtils.isHighAccuracyEnabled()) {
                LogUtility.e(getTagName(), "location on by gps: " + HomeModePrefUtils.getGPSLocationStatus().name());
                return HomeModePrefUtils.getGPSLocationStatus();
            } else {
                LogUtility.e(getTagName(), "location on by geo: " + HomeModePrefUtils.getGeofenceLocationStatus().name());
                return HomeModePrefUtils.getGeofenceLocationStatus();
            }
        } else {
            LogUtility.e(getTagName(), "location off");
        }

        return LocationStatus.UNKNOWN;
    }

    /**
     * With the Wi-Fi preference on, a disabled service or an unsupported enhancement makes
     * isConnectToBindingWifi false, so the result is OUTSIDE rather than UNKNOWN.
     */
    LocationStatus getWifiStatus() {
        if (!PrefUtils.isGeofenceWiFiEnabled()) {
            return LocationStatus.UNKNOWN;
        }

        if (isConnectToBindingWifi()) {
            return LocationStatus.INSIDE;
        }

        return LocationStatus.OUTSIDE;
    }

    void updateLocationStatus(HomeModeManager.TriggerType triggerType, boolean isEnterHome) {
        updateLocationStatus(triggerType, isEnterHome ? LocationStatus.INSIDE : LocationStatus.OUTSIDE);
    }

    /**
     * A WIFI trigger skips the duplicate check and stores nothing; GPS and GEOFENCE statuses are
     * stored and reported only when they differ from the stored value, and any other trigger type
     * passes the switch without storing but still sends the request.
     */
    void updateLocationStatus(HomeModeManager.TriggerType triggerType, LocationStatus newStatus) {
        if (triggerType == HomeModeManager.TriggerType.WIFI) {
            HomeModeManager.getInstance().sendEnterHomeRequest();
            return;
        } else if (HomeModePrefUtils.isSameStatus(triggerType, newStatus)) {
            return;
        }

        LogUtility.d(getTagName(), "Update " + triggerType.name() + " status: " + newStatus.name());

        switch (triggerType) {
            case GPS:
                HomeModePrefUtils.setGPSLocationStatus(newStatus);
                break;
            case GEOFENCE:
                HomeModePrefUtils.setGeofenceLocationStatus(newStatus);
                break;
        }

        HomeModeManager.getInstance().sendEnterHomeRequest();
    }

    public enum LocationStatus {
        UNKNOWN,
        INSIDE,
        OUTSIDE;

        /**
         * UNKNOWN never matches either value of the flag.
         */
        public boolean isSameStatus(boolean isEnterHome) {
            return (isEnterHome && this == INSIDE) || (!isEnterHome && this == OUTSIDE);
        }
    }

    /**
     * Clears all stored statuses and stops both sources before starting one, so switching the
     * high-accuracy setting never leaves the previous source registered.
     */
    private void startMonitoring() {
        HomeModePrefUtils.clearLocationPreference();
        stopGPSMonitoring();
        stopGeofenceMonitoring();

        if (PrefUtils.isHighAccuracyEnabled()) {
            startGPSMonitoring();
        } else {
            startGeofenceMonitoring();
        }

        updateWiFiStatus();
        HomeModeManager.getInstance().startHomeModeService();
    }

    private void startGPSMonitoring() {
        LogUtility.d(getTagName(), "Start GPS monitoring");
        // Clears the geofence status so a stale value is not left stored while GPS monitoring
        // runs.
        HomeModePrefUtils.clearGeofenceLocationPreference();
        updateLocation();
    }

    /**
     * 註冊位置資訊變更廣播 Intent
     */
    private void updateLocation() {
        if (HomeModeUtils.isGeoFencePermissionDisabled()) {
            LogUtility.e(getTagName(), "Cannot start geofence monitoring cause runtime permission");
            return;
        }

        // Updates go to GPSReceiver through a PendingIntent, not a callback object, so they need
        // no live listener in this class.
        mFusedLocationClient.requestLocationUpdates(getLocationRequest(), getGPSCallbackIntent());
    }

    /**
     * Clears the GPS status before the permission check, so a missing permission still leaves no
     * stale GPS value.
     */
    private void startGeofenceMonitoring() {
        LogUtility.d(getTagName(), "Start geofence monitoring");
        HomeModePrefUtils.clearGPSLocationPreference();

        if (HomeModeUtils.isGeoFencePermissionDisabled()) {
            LogUtility.e(getTagName(), "Cannot start geofence monitoring cause runtime permission");
            return;
        }

        if (mGeofencingClient == null) {
            mGeofencingClient = LocationServices.getGeofencingClient(App.getContext());
        }

        try {
            // The complete listener logs success or the task's exception; a synchronous exception
            // from building the request or calling the client is caught below and logged the same
            // way.
            mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent())
                    .addOnCompleteListener(task -> onGeofencePerformComplete(task.isSuccessful(), task.getException()))
                    .addOnFailureListener(e -> onGeofencePerformComplete(false, e));
            // Runs only after addGeofences was called without throwing.
            triggerFusedLocationApi();
        } catch (Exception e) {
            LogUtility.e(getTagName(), "Add geo fence Exception", e);
            onGeofencePerformComplete(false, e);
        }
    }

    private void triggerFusedLocationApi() {
        if (HomeModeUtils.isGeoFencePermissionDisabled()) {
            return;
        }

        LogUtility.d(getTagName(), "Trigger fused location update");
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(App.getContext());
        // Requests fixes every 10 seconds (30000 / 3) for at most 30 seconds, and the callback
        // removes itself on the first result, so this asks for a single short burst on the main
        // looper.
        client.requestLocationUpdates(new LocationRequest()
                        .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                        .setExpirationDuration(LOCATION_INTERVAL_MS)
                        .setInterval(LOCATION_INTERVAL_MS / 3),
                new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        LogUtility.d(GeoLocationManager.this.getTagName(), "Fused location updated");
                        client.removeLocationUpdates(this);
                    }
                }, Looper.getMainLooper());
    }

    private void stopGPSMonitoring() {
        LogUtility.d(getTagName(), "Stop GPS monitoring");
        // Removal needs a PendingIntent equivalent to the one registered in updateLocation; both
        // are built from the same Intent aimed at GPSReceiver.
        mFusedLocationClient.removeLocationUpdates(getGPSCallbackIntent());
    }

    private void stopGeofenceMonitoring() {
        // The client and PendingIntent are built here when missing, so geofences registered
        // before a process restart are still removed through a matching PendingIntent.
        if (mGeofencingClient == null) {
            mGeofencingClient = LocationServices.getGeofencingClient(App.getContext());
        }

        LogUtility.d(getTagName(), "Stop geofence monitoring");
        mGeofencingClient.removeGeofences(getGeofencePendingIntent())
                .addOnCompleteListener(task -> onGeofencePerformComplete(task.isSuccessful(), task.getException()));
        // Reset so the next start or stop builds a new PendingIntent.
        mGeofencePendingIntent = null;
    }

    /**
     * Delivers updates about every 30 seconds, never faster than every 15 seconds, and only after
     * the device moves at least 20 metres.
     */
    private LocationRequest getLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(LOCATION_INTERVAL_MS);
        locationRequest.setFastestInterval(LOCATION_FAST_INTERVAL_MS);
        locationRequest.setSmallestDisplacement(UPDATE_DISTANCE_METER);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return locationRequest;
    }

    private PendingIntent getGPSCallbackIntent() {
        return HomeModeUtils.getPendingIntent(new Intent(App.getContext(), GPSReceiver.class));
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With both initial triggers, registering reports an event at once whether the device is
        // already inside or outside the region.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);
        builder.addGeofence(
                new Geofence.Builder()
                .setRequestId(getTagName())
                .setCircularRegion(HomeModePrefUtils.getLatitude(), HomeModePrefUtils.getLongitude(), HomeModePrefUtils.getRadius())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build());
        return builder.build();
    }

    /**
     * Logs only; a failure with a null exception logs nothing, and the result never changes
     * monitoring state.
     */
    private void onGeofencePerformComplete(boolean isSuccess, Exception e) {
        if (isSuccess) {
            LogUtility.d(getTagName(), "Geofence perform success");
        } else if (e instanceof ApiException) {
            LogUtility.e(getTagName(), "Geofence perform error: " + GeofenceStatusCodes.getStatusCodeString(((ApiException) e).getStatusCode()));
        } else if (e != null) {
            LogUtility.e(getTagName(), "Geofence perform error: ", e);
        }
    }

    /**
     * Builds the intent for GeofenceReceiver once and returns the cached one until
     * stopGeofenceMonitoring resets it.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (mGeofencePendingIntent == null) {
            mGeofencePendingIntent = HomeModeUtils.getPendingIntent(new Intent(App.getContext(), GeofenceReceiver.class));
        }

        return mGeofencePendingIntent;
    }

}

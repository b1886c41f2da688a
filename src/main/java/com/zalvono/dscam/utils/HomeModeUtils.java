/*
 * Static helpers for the home-mode geofence feature: capability and privilege checks, this
 * device's binding state, location and Wi-Fi checks, display strings, the foreground notification
 * and distance tests. Most privilege and binding checks first require SVSPkgVersionUtils to report
 * home-mode support, then read either LoginModel flags or the flag kept in HomeModePrefUtils.
 * Binding state is written by updateThisDeviceBinding from a server query and read back by
 * isThisDeviceBinding and the settings switch listener. Location setup goes through
 * showLocationEnableChecker, whose request code links the system resolution dialog to the caller's
 * activity result. Distance helpers compare a measured distance with the detection radius, with a
 * ±20% band to avoid flapping at the edge.
 */
package com.zalvono.dscam.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.zalvono.dscam.R;
import com.zalvono.dscam.homemode.HomeModeManager;
import com.zalvono.dscam.homemode.HomeModePrefUtils;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.tasks.homemode.SrvHomeModeBindGeofenceTask;
import com.zalvono.dscam.vos.svswebapi.homemode.HomeModeVo;
import com.zalvono.dscam.vos.svswebapi.homemode.SrvHomeModeVo;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtils;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.svslib.core.util.SVSStringUtils;

import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import java.util.List;
import java.util.Set;

public class HomeModeUtils {

    /**
     * Request codes passed to permission and activity-result calls; each is distinct so a result
     * can be matched to the flow that started it.
     */
    public static final int REQUEST_CODE_LOCATION_MAP = 1;
    public static final int REQUEST_CODE_GEOFENCE_PERMISSION_LOCATION = 2;
    public static final int REQUEST_CODE_GEOFENCE_PERMISSION_WIFI = 3;
    public static final int REQUEST_CODE_GEOFENCE_LOCATION = 4;
    public static final int REQUEST_CODE_GPS_LOCATION = 5;
    public static final int REQUEST_CODE_HOME_LOCATION = 6;
    public static final int REQUEST_CODE_HOME_WIFI = 7;

    /**
     * Location accuracy is a radius in metres; fixes at or above this value are treated as
     * unreliable by isAccuracyReliable.
     */
    private static final float LOCATION_ACCURACY_THRESHOLD = 40.0f;
    /**
     * Channel id shared by the notification builder and the channel created in
     * getForegroundNotification; both must use the same id.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "HomeModeChannel";

    public static boolean isGooglePlayServicesAvailable() {
        return isGooglePlayServicesAvailable(false);
    }

    /**
     * Play services must report SUCCESS; with checkRegion the stored Google API availability flag
     * must also be true, e.g. SUCCESS with a false flag gives true only when checkRegion is false.
     */
    public static boolean isGooglePlayServicesAvailable(boolean checkRegion) {
        int servicesState = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(App.getContext());
        return servicesState == ConnectionResult.SUCCESS &&
                (!checkRegion || PrefUtils.isGoogleApiAvailable());
    }

    public static boolean isGeofenceServiceEnabled() {
        return SVSPkgVersionUtils.INSTANCE.isSupportHomeMode()
                && isThisDeviceBinding();
    }

    public static boolean isThisDeviceBinding() {
        if (!SVSPkgVersionUtils.INSTANCE.isSupportHomeMode()) return false;
        return HomeModePrefUtils.isBinding();
    }

    /**
     * Marks this device as bound when its SNS device id appears among the server's geofence
     * mobiles; an empty list stores false.
     */
    public static void updateThisDeviceBinding(SrvHomeModeVo homeModeQueryVo) {
        String thisDeviceId = SNSManager.deviceID(App.getContext());
        boolean isBinding = false;
        HomeModeVo.BindingDeviceVo[] geo_mobiles = homeModeQueryVo.getData().geo_mobiles;
        for (HomeModeVo.BindingDeviceVo device : geo_mobiles) {
            if (device.device_id.equals(thisDeviceId)) {
                isBinding = true;
                break;
            }
        }
        HomeModePrefUtils.setBinding(isBinding);
    }

    /**
     * Geofencing needs Play services, the network location provider and the full location
     * permission set including background access.
     */
    public static boolean isGeofenceSettingEnabled() {
        return isGooglePlayServicesAvailable() &&
                isNetworkLocationServiceEnabled() &&
                !isGeoFencePermissionDisabled();
    }

    /**
     * The three privilege checks share one pattern: without home-mode support the answer is false
     * whatever the login flags say.
     */
    public static boolean hasBindingPrivilege() {
        if (!SVSPkgVersionUtils.INSTANCE.isSupportHomeMode()) return false;
        return LoginModel.INSTANCE.getAllowHomeModeBind();
    }

    public static boolean hasManualSwitchPrivilege() {
        if (!SVSPkgVersionUtils.INSTANCE.isSupportHomeMode()) return false;
        return LoginModel.INSTANCE.getAllowHomeModeSwitch();
    }

    public static boolean hasEditPrivilege() {
        if (!SVSPkgVersionUtils.INSTANCE.isSupportHomeMode()) return false;
        return LoginModel.INSTANCE.getAllowHomeModeEdit();
    }

    public static boolean isWiFiConnected() {
        return SVSNetworkUtils.INSTANCE.isConnectToWifi();
    }

    public static String getCurrentWiFiSSID() {
        return SVSNetworkUtils.INSTANCE.getConnectedWifiSSID();
    }

    /** High accuracy needs the GPS provider; while it is off, the location settings check is shown. */
    public static boolean isNeedShowLocationCheckMsg() {
        LocationManager locationManager = (LocationManager) App.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** The older settings' geofence switch: binds or unbinds this device; the switch then shows the binding. */
    public static android.preference.Preference.OnPreferenceChangeListener getGeofencePreferenceChangeListener(
            final Activity activity, final android.preference.SwitchPreference geofencePref) {
        return (preference, newValue) -> {
            // The switch is disabled while the bind or unbind request runs so it cannot be toggled
            // again mid-request.
            geofencePref.setEnabled(false);
            Function0<Unit> onDone = () -> {
                geofencePref.setEnabled(true);
                // The checked state comes from the stored binding flag, not from newValue, so a
                // failed request leaves the switch showing the real state.
                geofencePref.setChecked(isThisDeviceBinding());
                return Unit.INSTANCE;
            };
            Function1<Exception, Unit> onError = e -> {
                Toast.makeText(activity, R.string.error_operation_failed, Toast.LENGTH_LONG).show();
                // After the toast the error path runs the same completion step, re-enabling the
                // switch.
                return onDone.invoke();
            };
            if ((Boolean) newValue) {
                HomeModeManager.getInstance().bindHomeMode(onDone, onError);
            } else {
                HomeModeManager.getInstance().unbindHomeMode(onDone, onError);
            }
            // Returning false stops the preference framework from saving newValue; only the onDone
            // callback changes the switch.
            return false;
        };
    }

    public static boolean isCurCoordinateLegal() {
        // The point (0, 0) is read as "no home location set"; only both being zero fails, so
        // latitude 0 with longitude 12 still counts as legal.
        if (HomeModePrefUtils.getLatitude() == 0
                && HomeModePrefUtils.getLongitude() == 0) {
            return false;
        }
        return true;
    }

    public static boolean isNetworkLocationServiceEnabled() {
        LocationManager locationManager = (LocationManager) App.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static int getBindingDeviceCount() {
        return HomeModeManager.getInstance()
                .getMobileDevices().length;
    }

    public static String getDetectionRadiusString(int radius, boolean hasRecommendHint) {
        String radiusText = radius + " " + App.getContext().getString(R.string.meters);
        // Only the 100-metre entry gets the recommend suffix, e.g. 100 with the hint gives "100 "
        // plus the metres word plus " (" recommend text ")".
        if (radius == 100 && hasRecommendHint) {
            radiusText += (" (" + SVSStringUtils.getString(R.string.recommend) + ")");
        }
        return radiusText;
    }

    public static String getDelayTimeString(int delaySecond, boolean hasRecommendHint) {
        String delayText = delaySecond + " " + App.getContext().getString(R.string.time_seconds);
        // Only the 0-second entry, the default, gets the recommend suffix.
        if (delaySecond == 0 && hasRecommendHint) {
            delayText += (" (" + SVSStringUtils.getString(R.string.recommend) + ")");
        }
        return delayText;
    }


    /**
     * Reads the last Wi-Fi scan results rather than starting a scan; empty SSIDs are skipped and
     * the set collapses repeats of one SSID seen on several access points; with no WifiManager the
     * set is empty.
     */
    public static Set<String> getAllWifiInfo() {
        WifiManager wifiManager = (WifiManager) App.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        Set<String> result = new HashSet<>();
        if (wifiManager != null) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            for (ScanResult scanResult : scanResults) {
                if (!TextUtils.isEmpty(scanResult.SSID)) {
                    result.add(scanResult.SSID);
                }
            }
        }
        return result;
    }

    /**
     * On success the optional success listener is called; when settings can be fixed, the system
     * resolution dialog is started for requestCode and the result arrives in the activity's result
     * callback instead of the failure listener.
     */
    public static void showLocationEnableChecker(final Activity activity,
                                                 OnSuccessListener<LocationSettingsResponse> successListener,
                                                 OnFailureListener failureListener,
                                                 final int requestCode) {
        final LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true);

        SettingsClient settingsClient = LocationServices.getSettingsClient(activity);
        settingsClient.checkLocationSettings(builder.build())
                .addOnSuccessListener(locationSettingsResponse -> {
                    if (successListener != null) {
                        successListener.onSuccess(locationSettingsResponse);
                    }
                }).addOnFailureListener(activity, e -> {
                    // The failure listener is registered against the activity, so it is dropped
                    // once the activity stops.
                    int statusCode = ((ApiException) e).getStatusCode();
                    if (statusCode == CommonStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(activity, requestCode);
                            // Returning here keeps the failure listener from firing while the user
                            // is still deciding in the resolution dialog.
                            return;
                        } catch (IntentSender.SendIntentException sie) {
                            LogUtility.e("HomeModeUtils", "Start resolution Exception", sie);
                        }
                    }
                    // Reached when no resolution is possible or starting it threw; the caller then
                    // sees the original exception.
                    if (failureListener != null) {
                        failureListener.onFailure(e);
                    }
                });

    }

    /**
     * The foreground check covers fine and coarse location only; the geofence check below also
     * includes background location.
     */
    public static boolean isForegroundLocationPermissionDisabled() {
        return !SynoUtils.hasPermissions(getForegroundLocationPermission());
    }

    private static boolean isFullLocationPermissionDisabled() {
        return !SynoUtils.hasPermissions(getFullLocationPermission());
    }

    public static boolean isGeoFencePermissionDisabled() {
        return isFullLocationPermissionDisabled();
    }

    public static void updateBindingStatusToServer() {
        // Starts a new task on each call.
        new SrvHomeModeBindGeofenceTask().execute();
    }

    private static String[] getForegroundLocationPermission() {
        return new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };
    }

    private static String[] getFullLocationPermission() {
        return new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        };
    }

    /**
     * Geocoder lookups run synchronously; the first line of the first result is returned, and a
     * null or empty result or any exception gives "".
     */
    public static String getAddressText(double lat, double lng) {
        try {
            Geocoder geocoder = new Geocoder(App.getContext());
            List<Address> locationAddressList = geocoder.getFromLocation(lat, lng, 1);
            if (locationAddressList == null) return "";
            if (locationAddressList.isEmpty()) return "";
            return locationAddressList.get(0).getAddressLine(0);
        } catch (Exception e) {
            LogUtility.e("HomeModeUtils", "Get address Exception", e);
        }
        return "";
    }

    public static Location getHomeLocation() {
        // The provider name is left empty because this Location only carries the stored home
        // coordinates.
        Location location = new Location("");
        location.setLatitude(HomeModePrefUtils.getLatitude());
        location.setLongitude(HomeModePrefUtils.getLongitude());
        return location;
    }

    public static PendingIntent getPendingIntent(Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes matching intents share one PendingIntent
        // whose extras are replaced on each call; FLAG_MUTABLE lets the sender fill in extras when
        // it fires.
        return PendingIntent.getBroadcast(App.getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static Notification getForegroundNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getContext(),
                NOTIFICATION_CHANNEL_ID)
                .setColor(SynoUtils.getColor(R.color.homemode_service_notification_bg))
                .setColorized(true)
                .setContentTitle(SVSStringUtils.getString(R.string.str_homemode_notification_title))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(SVSStringUtils.getString(R.string.str_homemode_notification_title))
                        .bigText(SVSStringUtils.getString(R.string.str_homemode_notification_hint))
                        .setSummaryText(SVSStringUtils.getString(R.string.str_homemode_notification_summary)))
                .setShowWhen(false)
                .setSmallIcon(R.drawable.notification_gps)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager = (NotificationManager) App.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Creating a channel whose id already exists does not change its settings, so calling
            // this on each notification build only creates the channel the first time.
            notificationManager.createNotificationChannel(new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    SVSStringUtils.getString(R.string.str_geofence_channel_name),
                    NotificationManager.IMPORTANCE_MIN));
        }

        //setting button
        builder.addAction(R.drawable.notification_icon,
                SVSStringUtils.getString(R.string.str_go_to_setting_page),
                getSettingsPagePendingIntent());
        return builder.build();
    }

    /**
     * Opens this app's page in the system notification settings; FLAG_IMMUTABLE keeps the intent's
     * package extra from being altered.
     */
    private static PendingIntent getSettingsPagePendingIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, App.getContext().getPackageName());
        return PendingIntent.getActivity(App.getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean isAccuracyReliable(float accuracy) {
        // Strictly below the threshold: 39.9 is reliable, 40.0 is not.
        return accuracy < LOCATION_ACCURACY_THRESHOLD;
    }

    public static boolean isInsideRegion(float curDistance, int radius) {
        // Inclusive: a distance equal to the radius counts as inside.
        return curDistance <= radius;
    }

    /**
     * double buffer for given radius
     */
    public static boolean needUpdateStatus(float curDistance, int radius) {
        // With radius 100, status changes only at 80 m or closer, or 120 m or farther; between 80
        // and 120 the previous state is kept so jitter near the boundary does not toggle it.
        return curDistance <= (0.8 * radius) || curDistance >= (1.2 * radius);
    }
}

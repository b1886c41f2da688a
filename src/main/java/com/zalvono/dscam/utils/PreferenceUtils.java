/*
 * Holds the preference key names and reads a few settings from two stores: the app's default
 * SharedPreferences and a named "settings" file. Every reader gets its context from
 * App.getContext(), so it can be called from anywhere without passing a Context, and each call
 * reads the store again. getLocationPermissionStr() builds on isHighAccuracyEnabled(), so the
 * "high_accuracy" switch decides which location permission is requested.
 */
package com.zalvono.dscam.utils;

import android.Manifest;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zalvono.dscam.misc.App;
import com.zalvono.sylib.history.AutoLoginSetting;

/**
 * Utils for SharedPreference.
 */
public class PreferenceUtils {
    /**
     * Name of the separate preference file; isForceMJPEG() reads that file, not the default
     * preferences.
     */
    public static final String SETTINGS = "settings";
    public static final String SETTINGS_CAMERA_LIST = "settings_cameralist";
    public static final String SETTINGS_STAY_LOGIN = "stayLoginSettings";
    public static final String SETTINGS_MULTIPLE_LIVE_VIEW = "settings_multiple";

    public static final String SZK_SETTINGS_ADDRESS = "address";
    public static final String SZK_SETTINGS_IS_ADMIN = "isAdmin";
    public static final String SZK_SETTINGS_CONTI_PLAYBACK = "contiPlayback";
    public static final String SZK_SETTINGS_USER_PRIV = "userPriv";
    public static final String SZK_SETTINGS_HW_DECODE_ENABLED = "hwDecodeEnabled";
    public static final String SZK_DS_INFO = "ds_info";
    public static final String SZK_BUILD = "pkgBuild";
    public static final String SZK_BUILD_VERSION = "pkgBuildVersion";
    public static final String SZK_BUILD_MAJOR = "pkgBuildMajor";
    public static final String SZK_BUILD_MINOR = "pkgBuildMinor";
    public static final String SZK_BUILD_SETTING = "pkgBuildSetting";
    public static final String SZK_STAY_LOGIN_ENABLED = "stayLoginEnabled";
    public static final String SZK_SETTINGS_ACCOUNT = "account";
    public static final String SZK_SHOW_QUICK_CONN_FROM_TUNNEL_WARN = "showQuickConnFromTunnelWarn";
    public static final String SZK_OFFLINE_LICENSE_LIST = "offlineLicenseList";
    public static final String SZK_SETTINGS_SNAPSHOT = "firstSnapshot";
    public static final String SHOW_DOWNLOAD_RATIONALE_DIALOG = "show_download_rationale_dialog";
    public static final String GEOFENCE_DEVICE_BINDING = "geofence_device_binding";
    public static final String GEOFENCE_UNSENT_STATUS = "geofence_unsent_status";

    /**
     * Fallbacks used when the "high_accuracy" and "geofence_wifi_checkbox" keys have never been
     * written; both features start off.
     */
    private static final Boolean DEFAULT_HIGH_ACCURACY = false;
    private static final Boolean DEFAULT_GEOFENCE_WIFI = false;

    public static boolean isHighAccuracyEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext()).getBoolean("high_accuracy", DEFAULT_HIGH_ACCURACY);
    }

    public static boolean isGeofenceWiFiEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext()).getBoolean("geofence_wifi_checkbox", DEFAULT_GEOFENCE_WIFI);
    }

    /** The older settings page's switch: live view asks the server for MJPEG only. */
    public static boolean isForceMJPEG() {
        // Mode 0 is Context.MODE_PRIVATE; a missing "forceMjpeg" key reads as false.
        return App.getContext().getSharedPreferences(SETTINGS, 0).getBoolean("forceMjpeg", false);
    }

    /** The older settings page's HTTP port for streams played over HTTP on an HTTPS login. */
    public static int HttpPort() {
        // The port is kept as a string, for example "8080".
        String port = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString("port_for_force_play_stream_by_http", null);
        // A missing or empty value falls back to NetworkUtils.DEFAULT_DSM_HTTP_PORT, and "8080"
        // parses to 8080. Text that is not a number makes Integer.parseInt throw
        // NumberFormatException.
        return TextUtils.isEmpty(port) ? NetworkUtils.DEFAULT_DSM_HTTP_PORT : Integer.parseInt(port);
    }

    public static boolean isLogin() {
        // A new AutoLoginSetting is built on each call, so the result reflects whatever auto-login
        // state is stored at that moment.
        AutoLoginSetting autoLoginSetting = new AutoLoginSetting(App.getContext());
        return autoLoginSetting.isAutoLogin();
    }

    /**
     * Fine location permission when "high accuracy" is enabled, coarse otherwise.
     */
    public static String getLocationPermissionStr() {
        // Turning on high accuracy changes the permission returned here, so a coarse grant alone
        // no longer satisfies callers once the switch is on.
        if (PreferenceUtils.isHighAccuracyEnabled()) {
            return Manifest.permission.ACCESS_FINE_LOCATION;
        } else {
            return Manifest.permission.ACCESS_COARSE_LOCATION;
        }
    }

}

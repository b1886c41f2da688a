/*
 * Reads and writes the app's user settings through Android SharedPreferences, spread over three
 * stores: the default preference file, and the named "settings" and "stayLoginSettings" files
 * opened through getSharedPreferences. Each time a store is fetched, it is passed to
 * SVSPrefUtils.registerPreferenceChangeListener with a label. Location and home-mode settings are
 * kept per last-login serial: their keys are prefixed by getPreSerialKey, and two of them copy an
 * older unprefixed value on first read. Two flags are cached in static fields. The PTZ and player
 * control panel setters switch each other off, so turning one on through them turns the other off.
 */
package com.zalvono.dscam.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.adapters.ShortcutAdapter;
import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.timeline.TimelineController;
import com.zalvono.dscam.views.PlayerControlPanel;
import com.zalvono.svslib.core.model.SVSManager;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPrefUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PrefUtils {
    private static final String TAG = PrefUtils.class.getName();

    /**
     * Names of the separate preference files. A key written to one file cannot be read from
     * another, so each setting must be read and written through the same store; for example, the
     * fixed-aspect keys live in SETTINGS while the grid-view key lives in the default file.
     */
    public static final String SETTINGS = "settings";
    public static final String SETTINGS_STAY_LOGIN = "stayLoginSettings";

    public static final String PKG_FLAVOR = "pkg_flavor";
    public static final String PUSH_TOKEN = "push_token";
    public static final String PUSH_UUID = "push_uuid";

    public static final String CAMERA_EDIT_ADD_NODE_HINT = "camera_edit_add_node_hint";
    public static final String CAMERA_EDIT_REMOVE_NODE_HINT = "camera_edit_remove_node_hint";
    public static final String CAMERA_ADD_WELCOME_ENABLE = "camera_add_welcome_enable";
    /**
     * Holds semicolon-joined NAME:checked pairs, written by setShortcutPanelOrderList and parsed
     * by getShortcutPanelOrderList.
     */
    private static final String SETTINGS_SHORTCUT_PANEL_ORDER_LIST = "shortcut_panel_order_list";
    public static final String SETTINGS_SHORCUT_PANEL_ICON_ONLY = "shortcut_panel_icon_only";

    /**
     * Stored as a String, not an int; getStartFragmentIdx parses it.
     */
    public static final String SZK_SETTINGS_START_FRAGMENT = "startFragment";
    private static final String SZK_SETTINGS_LAST_SELECTED_FRAGMENT = "selectFragment";
    public static final String SZK_OFFLINE_LICENSE_LIST = "offlineLicenseList";
    public static final String SZK_SHOW_QUICK_CONN_FROM_TUNNEL_WARN = "showQuickConnFromTunnelWarn";
    public static final String SZK_FULLSCREEN_FIXED_ASPECT_ENABLED = "fullscreenfixedAspectEnabled";
    public static final String SZK_SETTINGS_PTZ_ENABLED = "ptzEnabled";
    public static final String SZK_SETTINGS_TIMELINE_ENABLED = "timelineEnabled";
    public static final String SZK_SETTINGS_SMART_TIMESPAN = "smart_timespan";
    public static final String SZK_SETTINGS_ENABLE_FLOATING_PLAYER = "enable_floating_player";
    public static final String SZK_SETTINGS_FLOATING_PLAYER_FULLSCREEN = "floating_player_fullscreen";
    public static final String SZK_LIVECAM_PROMOTION = "enable_livecam_promotion";
    public static final String SZK_BUILD_SETTING = "pkgBuildSetting";
    public static final String SZK_BUILD_VERSION = "pkgBuildVersion";
    public static final String SZK_SETTINGS_FIXED_ASPECT_ENABLED = "fixedAspectEnabled";
    public static final String SZK_CAMERA_GRID_VIEW = "camera_grid_view";
    public static final String SZK_SETTINGS_CONTI_PLAYBACK = "continuous_playback";
    public static final String SZK_SETTINGS_HW_DECODE_ENABLED = "hw_decode_enabled";
    public static final String SZK_SETTINGS_CAMERA_ADVANCED_INFO = "camera_advanced_info";
    public static final String SZK_DS_INFO = "ds_info";
    /**
     * This key, DISABLE_AEC and DISABLE_PIP_MODE store negative flags, and their readers invert
     * them, so the default of false means the feature is on.
     */
    public static final String HOLE_PUNCH_DISABLE = "hole_punch_disable";
    public static final String SZK_STAY_LOGIN_ENABLED = "stayLoginEnabled";
    public static final String SZK_SAVE_IP_ACCOUNT = "saveIpAccount";
    public static final String SUPPORT_NOTI_ENCRYPT = "support_noti_encrypt";
    public static final String DISABLE_AEC = "disable_voice_communication_mode";
    public static final String AUTO_PIP_MODE = "auto_pip_mode";
    public static final String DISABLE_PIP_MODE = "disable_pip_mode";
    public static final String GOOGLE_API_AVAILABLE = "google_api_available";
    public static final int FRAGMENT_INFO_LAST_SELECTED = -1;

    public static final boolean DEFAULT_GOOGLE_API_AVAILABLE = false;
    public static final boolean DEFAULT_CAMERA_ADD_WELCOME_ENABLE = false;
    /**
     * Turned into the string "-1" as the default in getStartFragmentIdx, so an unset start
     * fragment parses to -1.
     */
    private static final int DEFAULT_START_FRAGMENT = -1;
    private static final Boolean DEFAULT_HIGH_ACCURACY = false;
    private static final Boolean DEFAULT_GEOFENCE_WIFI = false;
    private static final Boolean DEFAULT_GEOFENCE_LOCATION = false;
    private static final Boolean DEFAULT_HOME_MODE_AUTO_SWITCH = false;
    private static final Boolean DEFAULT_HOLE_PUNCH_DISABLE = false;
    private static final Boolean DEFAULT_CONTI_PLAYBACK = true;
    private static final Boolean DEFAULT_SMART_TIMESPAN = false;
    private static final Boolean DEFAULT_ENABLE_FLOATING_PLAYER = false;
    private static final Boolean DEFAULT_FLOATING_PLAYER_FULLSCREEN = false;
    private static final Boolean DEFAULT_SUPPORT_NOTI_ENCRYPT = false;
    private static final Boolean DEFAULT_DISABLE_AEC = false;
    private static final Boolean DEFAULT_AUTO_PIP_MODE = false;
    private static final Boolean DEFAULT_DISABLE_PIP_MODE = false;

    public static SharedPreferences getPreference() {
        return getDefaultPreference();
    }

    /**
     * Fetches the default file on every call and registers it under the label
     * "LegacyDefaultPreference" each time, before the caller uses it.
     */
    private static SharedPreferences getDefaultPreference() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SVSPrefUtils.registerPreferenceChangeListener(pref, "LegacyDefaultPreference");
        return pref;
    }

    /**
     * Opens the private named "settings" file, where the fixed-aspect, PTZ, timeline, promotion,
     * save-account and last-fragment keys are kept.
     */
    @Deprecated
    public static SharedPreferences getSettingPreference() {
        return getSharedPreferences(PrefUtils.SETTINGS);
    }

    @Deprecated
    public static SharedPreferences getStayLoginPreference() {
        return getSharedPreferences(PrefUtils.SETTINGS_STAY_LOGIN);
    }

    /** Whether the older login screen keeps the password for the next start (its stay-login box). */
    public static boolean isStayLogin() {
        return getStayLoginPreference().getBoolean(SZK_STAY_LOGIN_ENABLED, false);
    }

    /** Whether a successful login is saved to the history; on unless the setting is turned off. */
    public static boolean isSaveIpAccount() {
        return getSettingPreference().getBoolean(SZK_SAVE_IP_ACCOUNT, true);
    }

    /**
     * Stored as a disable flag, so an unset key (false) gives true here.
     */
    public static boolean isHolePunchEnable() {
        SharedPreferences preferences = PrefUtils.getDefaultPreference();
        return !preferences.getBoolean(PrefUtils.HOLE_PUNCH_DISABLE, DEFAULT_HOLE_PUNCH_DISABLE);
    }

    public static boolean isPlayBackContinuous() {
        SharedPreferences preferences = PrefUtils.getDefaultPreference();
        return preferences.getBoolean(SZK_SETTINGS_CONTI_PLAYBACK, DEFAULT_CONTI_PLAYBACK);
    }

    /**
     * Parses the stored string with Integer.parseInt, so a non-numeric stored value throws
     * NumberFormatException; an unset key yields -1.
     */
    public static int getStartFragmentIdx() {
        return Integer.parseInt(getDefaultPreference().getString(SZK_SETTINGS_START_FRAGMENT, String.valueOf(DEFAULT_START_FRAGMENT)));
    }

    /**
     * Negative indexes are logged and dropped, so the stored value is never below zero through
     * this setter; it is written to the SETTINGS file, which is also where
     * getLastSelectFragmentIdx reads it.
     */
    public static void setLastSelectedFragment(int index) {
        if (index < 0) {
            LogUtility.e(TAG, "Invalid index: " + index);
            return;
        }
        PrefUtils.getSettingPreference().edit()
                .putInt(SZK_SETTINGS_LAST_SELECTED_FRAGMENT, index).apply();
    }

    public static int getLastSelectFragmentIdx() {
        int index = PrefUtils.getSettingPreference().getInt(SZK_SETTINGS_LAST_SELECTED_FRAGMENT, MainActivity.DEFAULT_FRAGMENT_INFO.ordinal());
        // Fall back to the default fragment on an invalid stored index
        if (index < 0) {
            index = MainActivity.DEFAULT_FRAGMENT_INFO.ordinal();
        }
        return index;
    }

    public static String getPushFlavor() {
        SharedPreferences preferences = PrefUtils.getDefaultPreference();
        return preferences.getString(PrefUtils.PKG_FLAVOR, "");
    }

    /**
     * Called on every accepted setPushToken, so the flavor key is rewritten with the same fixed
     * value each time a token arrives.
     */
    public static void updatePushFlavor() {
        SharedPreferences preferences = PrefUtils.getDefaultPreference();
        preferences.edit().putString(PrefUtils.PKG_FLAVOR, "wwOfficial").apply();
    }

    /**
     * Until a UUID is stored, this falls back to the current token. Because setPushToken writes
     * the UUID only once, it stays the first non-empty token: after tokens "a" then "b", the token
     * is "b" and the UUID is "a".
     */
    public static String getPushUUID() {
        SharedPreferences preferences = PrefUtils.getDefaultPreference();
        return preferences.getString(PrefUtils.PUSH_UUID, PrefUtils.getPushToken());
    }

    public static String getPushToken() {
        SharedPreferences preferences = PrefUtils.getDefaultPreference();
        return preferences.getString(PrefUtils.PUSH_TOKEN, "");
    }

    /**
     * Null or empty tokens are ignored entirely. The token and the UUID are written in two
     * separate apply calls, and the UUID is set only when its key is absent.
     */
    public static void setPushToken(String newPushToken) {
        if (!TextUtils.isEmpty(newPushToken)) {
            SharedPreferences preferences = PrefUtils.getDefaultPreference();
            preferences.edit().putString(PrefUtils.PUSH_TOKEN, newPushToken).apply();
            if (!preferences.contains(PrefUtils.PUSH_UUID)) {
                preferences.edit().putString(PrefUtils.PUSH_UUID, newPushToken).apply();
            }
            PrefUtils.updatePushFlavor();
        }
    }

    /**
     * Before reading the per-serial key, copies any value stored under the bare "high_accuracy"
     * key. With a serial "S1", the key read is "S1_high_accuracy".
     */
    public static boolean isHighAccuracyEnabled() {
        String key = getPreSerialKey("high_accuracy");
        migrateBoolean("high_accuracy", key, DEFAULT_HIGH_ACCURACY);
        return getDefaultPreference().getBoolean(key, DEFAULT_HIGH_ACCURACY);
    }

    /**
     * Writes only the per-serial key; the unprefixed key is left as it was, so later migrations
     * for other serials still start from that older value.
     */
    public static void setHighAccuracyEnabled(boolean blEnabled) {
        String key = getPreSerialKey( "high_accuracy");
        getDefaultPreference().edit().putBoolean(key, blEnabled).apply();
    }


    public static boolean isGeofenceWiFiEnabled() {
        String key = getPreSerialKey("geofence_wifi_checkbox");
        migrateBoolean("geofence_wifi_checkbox", key, DEFAULT_GEOFENCE_WIFI);
        return getDefaultPreference().getBoolean(key, DEFAULT_GEOFENCE_WIFI);
    }

    public static void setGeofenceWiFiEnabled(boolean blEnabled) {
        String key = getPreSerialKey("geofence_wifi_checkbox");
        getDefaultPreference().edit().putBoolean(key, blEnabled).apply();
    }

    /**
     * Presence test that tells "never set" apart from "set to false". Unlike high accuracy and
     * Wi-Fi, geofence_location has no migration from an unprefixed key.
     */
    public static boolean isGeoFenceInitialized() {
        String key = getPreSerialKey("geofence_location");
        return containsKey(getDefaultPreference(), key);
    }

    public static boolean isGeoFenceEnabled() {
        String key = getPreSerialKey("geofence_location");
        return getDefaultPreference().getBoolean(key, DEFAULT_GEOFENCE_LOCATION);
    }

    public static void setGeoFenceEnabled(boolean enabled) {
        String key = getPreSerialKey("geofence_location");
        getDefaultPreference().edit().putBoolean(key, enabled).apply();
    }

    public static boolean isHomeModePairedWiFiInitialized() {
        String key = getPreSerialKey("paired_wifi_set");
        return containsKey(getDefaultPreference(), key);
    }

    /**
     * Returns a new empty HashSet when unset. Because Android may return the set the preferences
     * hold, callers should copy it before changing it and pass a new set to the setter.
     */
    public static Set<String> getHomeModePairedWiFiSet() {
        String key = getPreSerialKey("paired_wifi_set");
        return getDefaultPreference().getStringSet(key, new HashSet<String>());
    }

    public static void setHomeModePairedWiFiSet(Set<String> pairedWiFi) {
        String key = getPreSerialKey("paired_wifi_set");
        getDefaultPreference().edit().putStringSet(key, pairedWiFi).apply();
    }

    public static boolean isHomeModeAutoSwitchEnabled() {
        String key = getPreSerialKey("home_mode_auto_switch");
        return getDefaultPreference().getBoolean(key, DEFAULT_HOME_MODE_AUTO_SWITCH);
    }

    public static void setHomeModeAutoSwitchEnabled(boolean enabled) {
        String key = getPreSerialKey("home_mode_auto_switch");
        getDefaultPreference().edit().putBoolean(key, enabled).apply();
    }

    public static boolean isSettingHWDecodeEnabled() {
        SharedPreferences preferences = PrefUtils.getDefaultPreference();
        return preferences.getBoolean(SZK_SETTINGS_HW_DECODE_ENABLED, true);
    }

    /**
     * Null means not yet read. After the first read, only setSmartTimespan changes it, so writes
     * made to the key some other way are not seen through isSmartTimespan.
     */
    private static Boolean mSmartTimespan = null;

    public static boolean isSmartTimespan() {
        // Do not read from shared preference every time
        if (mSmartTimespan == null) {
            mSmartTimespan = getDefaultPreference()
                    .getBoolean(SZK_SETTINGS_SMART_TIMESPAN, DEFAULT_SMART_TIMESPAN);
        }
        return mSmartTimespan;
    }

    /**
     * True when either the stored setting or the debug video-info switch is on, so the debug
     * switch can show the info even with the setting off.
     */
    public static boolean isShowCameraAdvanceInfo() {
        return getDefaultPreference().getBoolean(SZK_SETTINGS_CAMERA_ADVANCED_INFO, false) || DebugUtility.isShowVideoDebugInfo();
    }

    public static boolean isEnableFloatingPlayer() {
        return getDefaultPreference().getBoolean(SZK_SETTINGS_ENABLE_FLOATING_PLAYER, DEFAULT_ENABLE_FLOATING_PLAYER);
    }

    public static void setEnableFloatingPlayer(boolean isEnabled) {
        getDefaultPreference().edit().putBoolean(SZK_SETTINGS_ENABLE_FLOATING_PLAYER, isEnabled).apply();
    }

    public static boolean isFloatingPlayerFullscreen() {
        return getDefaultPreference().getBoolean(SZK_SETTINGS_FLOATING_PLAYER_FULLSCREEN, DEFAULT_FLOATING_PLAYER_FULLSCREEN);
    }

    public static void setFloatingPlayerFullscreen(boolean isFullscreen) {
        getDefaultPreference().edit().putBoolean(SZK_SETTINGS_FLOATING_PLAYER_FULLSCREEN, isFullscreen).apply();
    }

    /**
     * Returns early when the value is unchanged, so TimelineController is told only about real
     * changes. The cache and controller are updated before the value is persisted.
     */
    public static void setSmartTimespan(boolean smartTimespan) {
        if(isSmartTimespan() == smartTimespan){
            return;
        }

        mSmartTimespan = smartTimespan;
        TimelineController.Companion.setSmartTimespanEnable(smartTimespan);
        getDefaultPreference()
                .edit()
                .putBoolean(SZK_SETTINGS_SMART_TIMESPAN, smartTimespan).apply();
    }

    /**
     * The fullscreen flag picks which of two keys to read; both default to true when unset.
     */
    public static boolean isFixedAspectEnabled(boolean isFullScreen) {
        return getSettingPreference().getBoolean(isFullScreen ? SZK_FULLSCREEN_FIXED_ASPECT_ENABLED : SZK_SETTINGS_FIXED_ASPECT_ENABLED, true);
    }

    /**
     * Skips the write when the value already matches, comparing against the same key the flag
     * selects.
     */
    public static void setFixedAspectEnabled(boolean value, boolean isFullScreen) {
        if (value == PrefUtils.isFixedAspectEnabled(isFullScreen)) {
            return;
        }
        PrefUtils.getSettingPreference().edit()
                .putBoolean(isFullScreen ? SZK_FULLSCREEN_FIXED_ASPECT_ENABLED : SZK_SETTINGS_FIXED_ASPECT_ENABLED, value).apply();
    }

    /**
     * Cached the same way as mSmartTimespan: null until first read, then changed only by
     * setPlayerControlPanelEnabled.
     */
    private static Boolean mPlayerControlPanelEnabled = null;

    public static boolean isPlayerControlPanelEnabled() {
        // Do not read from shared preference every time
        if (mPlayerControlPanelEnabled == null) {
            mPlayerControlPanelEnabled = getSettingPreference()
                    .getBoolean(SZK_SETTINGS_TIMELINE_ENABLED, true);
        }
        return mPlayerControlPanelEnabled;
    }

    /**
     * Turning the panel on while PTZ is on calls setPTZEnabled(false), which stores false and does
     * not call back, because only its true branch does. If PTZ is already off, that call returns
     * at its equality check. Listeners are notified after the cache and store are updated.
     */
    public static void setPlayerControlPanelEnabled(boolean value) {
        if (value == PrefUtils.isPlayerControlPanelEnabled()) {
            return;
        }
        mPlayerControlPanelEnabled = value;
        PrefUtils.getSettingPreference().edit()
                .putBoolean(SZK_SETTINGS_TIMELINE_ENABLED, value)
                .apply();

        PlayerControlPanel.notifyShowHideListeners();

        // Control panel and PTZ are not shown at the same time
        if (value) {
            PrefUtils.setPTZEnabled(false);
        }
    }

    public static boolean isLiveCamPromotionEnabled() {
        return getSettingPreference().getBoolean(SZK_LIVECAM_PROMOTION, true);
    }

    public static void setLiveCamPromotionEnable(boolean value) {
        PrefUtils.getSettingPreference().edit()
                .putBoolean(SZK_LIVECAM_PROMOTION, value)
                .apply();
    }

    public static boolean isCameraGridView() {
        return PrefUtils.getDefaultPreference().getBoolean(SZK_CAMERA_GRID_VIEW, true);
    }

    public static void setCameraGridView(boolean blGrid) {
        PrefUtils.getDefaultPreference().edit()
                .putBoolean(SZK_CAMERA_GRID_VIEW, blGrid)
                .apply();
    }

    public static boolean isPTZEnabled() {
        return PrefUtils.getSettingPreference().getBoolean(SZK_SETTINGS_PTZ_ENABLED, false);
    }

    /**
     * Turning PTZ on calls setPlayerControlPanelEnabled(false), which updates the cache and
     * notifies panel listeners. No loop follows, because that call's false branch does not touch
     * PTZ.
     */
    public static void setPTZEnabled(boolean value) {
        if (value == PrefUtils.isPTZEnabled()) {
            return;
        }
        PrefUtils.getSettingPreference().edit()
                .putBoolean(SZK_SETTINGS_PTZ_ENABLED, value)
                .apply();

        if (value) {
            PrefUtils.setPlayerControlPanelEnabled(false);
        }
    }

    /**
     * Starts from every ButtonSection except EDIT, each checked, in enum order. Each stored pair
     * moves its section to the front part of the result with the stored checked state, and
     * sections not named in storage are appended afterwards. With sections A, B and EDIT, and
     * stored "B:false", the result is B(false) followed by A(true).
     */
    public static List<ShortcutAdapter.ShortcutGroup> getShortcutPanelOrderList() {
        List<ShortcutAdapter.ShortcutGroup> shortcutGroupList = new ArrayList<>();
        EnumSet<ShortcutAdapter.ButtonSection> enumSet = EnumSet.allOf(ShortcutAdapter.ButtonSection.class);
        Iterator iterator = enumSet.iterator();
        while (iterator.hasNext()) {
            ShortcutAdapter.ButtonSection section = (ShortcutAdapter.ButtonSection)iterator.next();
            if (section != ShortcutAdapter.ButtonSection.EDIT) {
                shortcutGroupList.add(new ShortcutAdapter.ShortcutGroup(section, true));
            }
        }

        SharedPreferences preferences = PrefUtils.getDefaultPreference();
        String order = preferences.getString(PrefUtils.SETTINGS_SHORTCUT_PANEL_ORDER_LIST, "");
        // An unset or empty value yields the default list unchanged.
        if (TextUtils.isEmpty(order)) {
            return shortcutGroupList;
        }

        List<ShortcutAdapter.ShortcutGroup> orderedShortcutGroupList = new ArrayList<>();
        String[] pairArray = order.split(";");
        for (String pair : pairArray) {
            String[] sectionCheckedPairArray = pair.split(":");
            try {
                // valueOf throws IllegalArgumentException for a name that is not a ButtonSection.
                // The catch below logs that pair and goes on, so that section is simply not
                // matched.
                ShortcutAdapter.ButtonSection section = ShortcutAdapter.ButtonSection.valueOf(sectionCheckedPairArray[0]);
                for (ShortcutAdapter.ShortcutGroup group : shortcutGroupList) {
                    // Removes the first matching default entry, so that section is not appended
                    // again at the end; break stops iteration right after the removal.
                    if (group.getSection() == section) {
                        shortcutGroupList.remove(group);
                        break;
                    }
                }

                // A stored EDIT pair is dropped here, matching its absence from the default list.
                if (section != ShortcutAdapter.ButtonSection.EDIT) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text gives false.
                    orderedShortcutGroupList.add(new ShortcutAdapter.ShortcutGroup(section, Boolean.valueOf(sectionCheckedPairArray[1])));
                }
            } catch (Exception e) {
                LogUtility.e("PrefUtils", "Get shortcut panel order list Exception", e);
            }
        }

        // Leftover sections keep their enum order and the checked state of true.
        if (!shortcutGroupList.isEmpty()) {
            orderedShortcutGroupList.addAll(shortcutGroupList);
        }

        return orderedShortcutGroupList;
    }

    /**
     * Writes the groups in list order, for example "A:true;B:false", using the same separators the
     * reader splits on. An empty list stores "", which the reader treats as unset.
     */
    public static void setShortcutPanelOrderList(List<ShortcutAdapter.ShortcutGroup> shortcutGroupList) {
        List<String> rawData = new ArrayList<>();
        for (ShortcutAdapter.ShortcutGroup group : shortcutGroupList) {
            rawData.add(group.getSection().name() + ":" + group.isChecked());
        }

        String result = TextUtils.join(";", rawData);
        PrefUtils.getDefaultPreference().edit().putString(PrefUtils.SETTINGS_SHORTCUT_PANEL_ORDER_LIST, result).apply();
    }

    public static boolean isShortcutIconOnly() {
        SharedPreferences preferences = PrefUtils.getDefaultPreference();
        return preferences.getBoolean(SETTINGS_SHORCUT_PANEL_ICON_ONLY, false);
    }

    public static void setSupportEncryptNotification(boolean isSupport) {
        getDefaultPreference().edit().putBoolean(SUPPORT_NOTI_ENCRYPT, isSupport).apply();
    }

    public static boolean isSupportEncryptNotification() {
        return getDefaultPreference().getBoolean(SUPPORT_NOTI_ENCRYPT, DEFAULT_SUPPORT_NOTI_ENCRYPT);
    }

    /**
     * Inverts the stored disable flag, so AEC is on unless that key is set to true.
     */
    public static boolean isEnableAEC() {
        return !getDefaultPreference().getBoolean(DISABLE_AEC, DEFAULT_DISABLE_AEC);
    }

    public static boolean isEnableAutoPIPMode() {
        return getDefaultPreference().getBoolean(AUTO_PIP_MODE, DEFAULT_AUTO_PIP_MODE);
    }

    public static void setEnableAutoPIPMode(boolean isEnable) {
        getDefaultPreference().edit().putBoolean(AUTO_PIP_MODE, isEnable).apply();
    }

    /**
     * Same inversion as isEnableAEC: PIP is on unless the disable key is true.
     */
    public static boolean isEnablePIPMode() {
        return !getDefaultPreference().getBoolean(DISABLE_PIP_MODE, DEFAULT_DISABLE_PIP_MODE);
    }

    public static void setGoogleApiAvailable(boolean isEnable) {
        getDefaultPreference().edit().putBoolean(GOOGLE_API_AVAILABLE, isEnable).apply();
    }

    public static boolean isGoogleApiAvailable() {
        return getDefaultPreference().getBoolean(GOOGLE_API_AVAILABLE, DEFAULT_GOOGLE_API_AVAILABLE);
    }

    public static void setCameraAddWelcomeEnable(boolean isEnable) {
        getDefaultPreference().edit().putBoolean(CAMERA_ADD_WELCOME_ENABLE, isEnable).apply();
    }

    public static boolean isCameraAddWelcomeEnable() {
        return getDefaultPreference().getBoolean(CAMERA_ADD_WELCOME_ENABLE, DEFAULT_CAMERA_ADD_WELCOME_ENABLE);
    }

    private static final String INSTANT_SEARCH_TUTORIAL = "instant_search_tutorial";
    private static final boolean DEFAULT_INSTANT_SEARCH_TUTORIAL = true;
    /**
     * Defaults to true, so the tutorial shows until setNeedShowInstantSearchTutorial(false) is
     * stored.
     */
    public static boolean needShowInstantSearchTutorial() {
        return getDefaultPreference().getBoolean(INSTANT_SEARCH_TUTORIAL, DEFAULT_INSTANT_SEARCH_TUTORIAL);
    }

    public static void setNeedShowInstantSearchTutorial(boolean needShow) {
        getDefaultPreference().edit().putBoolean(INSTANT_SEARCH_TUTORIAL, needShow).apply();
    }

    /**
     * Opens a private named file through SVSManager's context, while the default file uses
     * App.getContext(), and registers it under its own name as the label.
     */
    public static SharedPreferences getSharedPreferences(String name) {
        SharedPreferences pref = SVSManager.INSTANCE.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        SVSPrefUtils.registerPreferenceChangeListener(pref, name);
        return pref;
    }


    private static boolean containsKey(SharedPreferences sharedPref, String key) {
        return sharedPref.contains(key);
    }

    /**
     * Copies the old key's value, or defaultValue if the old key is absent, into newKey only when
     * newKey is missing. Later reads and writes therefore leave the copy alone, and every serial
     * that reads the key for the first time starts from the same old value.
     */
    private static void migrateBoolean(String oldKey, String newKey, boolean defaultValue) {
        SharedPreferences pref = getDefaultPreference();
        if (!containsKey(pref, newKey)) {
            boolean oldValue = pref.getBoolean(oldKey, defaultValue);
            pref.edit().putBoolean(newKey, oldValue).apply();
        }
    }

    /**
     * Prefixes the key with the last-login serial and an underscore, so serial "S1" and key
     * "paired_wifi_set" give "S1_paired_wifi_set". A different serial gets separate stored values.
     */
    private static String getPreSerialKey(String key) {
        String serial = SVSPrefUtils.INSTANCE.getLastLoginSerial();
        return serial + "_" + key;
    }
}

/*
 * Wraps Firebase Analytics and Remote Config behind the app's manager interface, with subclasses
 * supplying the log tag through getTagName. The constructor creates both clients once and starts
 * an asynchronous Remote Config fetch, so reads made before it completes see the XML defaults or
 * the last activated values. Event helpers build Bundles from user settings, timing strings or the
 * current login route, and all funnel into sendAnalyticsLogEvent. The analytics opt-in is stored
 * in the app's preferences, and that stored value, not Firebase, is what
 * isAnalyticsCollectionEnabled reports.
 */
package com.zalvono.dscam.utils;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtils;
import com.zalvono.svslib.core.util.SVSPrefUtils;

import java.net.URL;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

public abstract class FcmFirebaseManager implements FirebaseManagerInterface, TagName {

    private static final String CONFIG_KEY_UPCOMING_SVS_MIN_VERSION = "upcoming_svs_min_version";
    private static final String CONFIG_KEY_PTZ_BTN_STYLE = "ptz_btn_style";
    private static final String CONFIG_VAL_PTZ_BTN_ICON = "ptz_btn_style_icon";
    private static final String CONFIG_VAL_PTZ_BTN_TEXT = "ptz_btn_style_text";
    private static final String CONFIG_DECODER_WORKAROUND_MODELS = "decoder_workaround_models";
    private static final String LOGIN_BY_QC_LAN = "syno_login_by_quickconnect_lan";
    private static final String LOGIN_BY_QC_WAN_DDNS = "syno_login_by_quickconnect_wan_ddns";
    private static final String LOGIN_BY_QC_WAN_IP = "syno_login_by_quickconnect_wan_ip";
    private static final String LOGIN_BY_QC_WAN_PUNCH = "syno_login_by_quickconnect_wan_punch";
    private static final String LOGIN_BY_QC_TUNNEL = "syno_login_by_quickconnect_tunnel";
    private static final String LOGIN_BY_IP = "syno_login_by_ip";
    private static final String LOGIN_BY_DNS = "syno_login_by_dns";

    private final FirebaseAnalytics mAnalyticsInstance;
    private final FirebaseRemoteConfig mRemoteConfigInstance;


    protected FcmFirebaseManager() {
        mAnalyticsInstance = FirebaseAnalytics.getInstance(App.getContext());
        mRemoteConfigInstance = FirebaseRemoteConfig.getInstance();
        // Defaults are registered before the fetch so getString has a value for each listed key
        // even when the device is offline.
        mRemoteConfigInstance.setDefaultsAsync(R.xml.remote_config_defaults);
        mRemoteConfigInstance
                .fetchAndActivate()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        LogUtility.e(getTagName(), "Fetch remote config failed.", task.getException());
                    }
                });
    }

    @Override
    public String getUpcomingSvsMinVersion() {
        return mRemoteConfigInstance.getString(CONFIG_KEY_UPCOMING_SVS_MIN_VERSION);
    }

    @Override
    public void sendAnalyticsLogEvent(String key) {
        LogUtility.d(getTagName(), "Send analytics log event key = " + key);
        mAnalyticsInstance.logEvent(key, new Bundle());
    }

    @Override
    public void sendAnalyticsLogEvent(String key, Bundle bundle) {
        LogUtility.d(getTagName(), "Send analytics log event key = " + key + ", bundle = " + bundle);
        mAnalyticsInstance.logEvent(key, bundle);
    }

    @Override
    public void setCurrentScreen(Activity activity, String screenName) {
        // The screen name is also passed as the class override, so both fields of the screen event
        // carry the same string.
        mAnalyticsInstance.setCurrentScreen(activity, screenName, screenName);
    }

    @Override
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // Persisting first makes the choice survive restarts; Firebase and crash reporting are
        // then switched to match it.
        SVSPrefUtils.INSTANCE.setFirebaseAnalyticsEnabled(enabled);
        mAnalyticsInstance.setAnalyticsCollectionEnabled(enabled);
        CrashlyticsUtil.INSTANCE.enable(enabled);
    }

    @Override
    public boolean isAnalyticsCollectionEnabled() {
        return SVSPrefUtils.INSTANCE.getFirebaseAnalyticsEnabled();
    }

    @Override
    public void sendUserSetting() {
        Bundle bundle = new Bundle();
        // Each switch is sent as its own event, with the boolean written as the text "true" or
        // "false" under "switch_value".
        bundle.putString("switch_value", String.valueOf(PrefUtils.isSmartTimespan()));
        sendAnalyticsLogEvent("syno_switch_smart_timespan", bundle);

        // The same Bundle is cleared and refilled so the second event carries only its own switch
        // value.
        bundle.clear();
        bundle.putString("switch_value", String.valueOf(PrefUtils.isEnableFloatingPlayer()));
        sendAnalyticsLogEvent("syno_switch_enable_floating_player", bundle);
    }

    @Override
    public void sendMultiViewStayTime(String stayTime){
        Bundle bundle = new Bundle();
        bundle.putString("duration", stayTime);
        sendAnalyticsLogEvent("syno_multiview_stay_time", bundle);
    }

    @Override
    public void sendLoginType() {
        HttpUrl httpUrl = WebAPI.getInstance().getHttpUrl();
        // With no current login URL there is no connection to classify, so no event is sent.
        if (httpUrl == null) {
            return;
        }

        String keyName = "";
        int connectivity = SVSNetworkUtils.INSTANCE.getConnectivity(httpUrl.url());
        // Each connectivity code reported for the login URL selects one login-route event key.
        switch (connectivity) {
            case 2:
                keyName = LOGIN_BY_QC_LAN;
                break;
            case 3:
                keyName = LOGIN_BY_QC_WAN_DDNS;
                break;
            case 5:
                keyName = LOGIN_BY_QC_WAN_IP;
                break;
            case 6:
                keyName = LOGIN_BY_QC_WAN_PUNCH;
                break;
            case 7:
                keyName = LOGIN_BY_QC_TUNNEL;
                break;
            // For this code the event depends on how the host was written: a host name gives the
            // DNS event, anything else the IP event.
            case 1:
                if (isDNS(httpUrl.url())) {
                    keyName = LOGIN_BY_DNS;
                } else {
                    keyName = LOGIN_BY_IP;
                }
                break;
        }
        sendAnalyticsLogEvent(keyName);
    }

    /**
     * Matches dot-separated labels of letters, digits and inner hyphens ending in a label of at
     * least two letters, so "cam.local" counts as a name, while a dotted IPv4 host fails on its
     * all-digit last label and a bracketed IPv6 host fails on its brackets.
     */
    private boolean isDNS(URL url) {
        String ipPattern =
                "^([a-zA-Z0-9]+(-[a-zA-Z0-9]+)*\\.)+[a-zA-Z]{2,}(:[0-9]+)?$";
        String host = url.getHost();

        return Pattern.compile(ipPattern).matcher(host).matches();
    }
}

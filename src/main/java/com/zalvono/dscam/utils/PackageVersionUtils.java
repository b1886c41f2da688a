/*
 * Gates client features on the server package build number. Most methods read the current build
 * from App.getPkgBuildVersion() and compare it against one private threshold constant, so a
 * feature counts as available once the build reaches that number. Three checks get their number
 * elsewhere: isSupportedVersion tests a build passed in by the caller, supportDeleteEvent asks the
 * WebAPI registry for the event API's highest version, and isAllowWebSocketStreaming adds a debug
 * override to a build check. Nothing is cached, so each call reads the build afresh, and changing
 * a constant moves every check that uses it.
 */
package com.zalvono.dscam.utils;

import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent;
import com.zalvono.dscam.vos.ApiVo;

public class PackageVersionUtils {
    public static boolean supportRtspStreaming() {
        // Build 4024 is the first that passes, so 4023 returns false and 4024 returns true.
        return PKG_VERSION_SUPPORT_RTSP_STREAMING <= App.getPkgBuildVersion();
    }

    public static boolean isSupportedVersion(Integer pkgVersion) {
        // The Integer argument is unboxed for the comparison, so a null pkgVersion throws
        // NullPointerException instead of returning false; build 2983 passes and 2982 fails.
        return PKG_VERSION_MIN_SUPPORT <= pkgVersion;
    }

    public static boolean supportNewWebAPI() {
        return PKG_VERSION_NEW_WEBAPI <= App.getPkgBuildVersion();
    }

    public static boolean supportCmsWebAPI() {
        return PKG_VERSION_CMS_WEBAPI <= App.getPkgBuildVersion();
    }

    public static boolean isSurveillanceStation7orAbove() {
        return PKG_VERSION_SURVEILLANCE_7 <= App.getPkgBuildVersion();
    }

    public static boolean isSurveillanceStation8orAbove() {
        return PKG_VERSION_SURVEILLANCE_8 <= App.getPkgBuildVersion();
    }

    public static boolean isSurveillanceStation6_2orBelow() {
        // This is the inverse of a minimum check: the result is true only for builds strictly
        // below 3380, so build 3379 returns true and build 3380 returns false.
        return PKG_VERSION_SUPPORT_MULTI_MANAGER > App.getPkgBuildVersion();
    }

    public static boolean isSupportLicenseWebapi() {
        // This shares the 4649 threshold with isSupportRecordingDownload, so the two checks always
        // agree for a given build.
        return PKG_VERSION_SUPPORT_RECORDING_DOWNLOAD <= App.getPkgBuildVersion();
    }

    public static boolean supportCustomEvent() {
        // Unlike most checks this comparison is strict, so build 3724 itself returns false and
        // support starts at 3725.
        return PKG_VERSION_CUSTOM_EVENT < App.getPkgBuildVersion();
    }

    public static boolean supportActionRuleRec() {
        return PKG_VERSION_SUPPORT_ACTION_RULE_REC <= App.getPkgBuildVersion();
    }

    public static boolean isSlaveRecLogSyncRemoved() {
        return PKG_VERSION_SLAVE_REC_LOG_SYNC_REMOVED <= App.getPkgBuildVersion();
    }

    public static boolean supportSetLoginInfo() {
        return PKG_VERSION_SET_LOGIN_INFO <= App.getPkgBuildVersion();
    }

    public static boolean supportAdvContRec() {
        return PKG_VERSION_SUPPORT_ADV_CONT_REC <= App.getPkgBuildVersion();
    }

    public static boolean isSeparatedStmKey() {
        return PKG_VERSION_SEPARATED_STREAM_KEY <= App.getPkgBuildVersion();
    }

    public static boolean supportHomeMode() {
        return PKG_VERSION_SUPPORT_HOME_MODE <= App.getPkgBuildVersion();
    }

    public static boolean supportHomeModeWiFiEnhancement() {
        return PKG_VERSION_SUPPORT_HOME_MODE_WIFI_ENHANCEMENT <= App.getPkgBuildVersion();
    }

    public static boolean supportLicenseTestActivation() {
        return PKG_VERSION_SUPPORT_LICENSE_TEST_ACTIVATION <= App.getPkgBuildVersion();
    }

    public static boolean supportRecordingPickerWebAPI() {
        return PKG_VERSION_RECORDING_PICKER_WEBAPI <= App.getPkgBuildVersion();
    }

    /**
     * Deleting events takes the DeleteMulti method at version 3 of the event API the server knows.
     */
    public static boolean supportDeleteEvent() {
        ApiVo apiVo = WebAPI.getInstance().getKnownAPI(ApiSrvEvent.GetSupportedApiName());
        // getKnownAPI can return null when the server has not reported the event API, and that
        // case yields false. A reported maximum version of 2 returns false, while 3 or higher
        // returns true.
        return apiVo != null && 3 <= apiVo.getMaxVersion();
    }

    public static boolean isSupportEventListOrderMethod() {
        return PKG_VERSION_SUPPORT_EVENT_LIST_ORDER_METHOD <= App.getPkgBuildVersion();
    }

    public static boolean isSupportCMSSlaveDSListMethod() {
        return PKG_SUPPORT_CMS_SLAVEDS_LIST_VERSION <= App.getPkgBuildVersion();
    }

    public static boolean isSupportClientBlocked() {
        return PKG_VERSION_SUPPORT_CLIENT_BLOCKED <= App.getPkgBuildVersion();
    }

    public static boolean isSupportWebSocketStreaming() {
        return PKG_SUPPORT_WEBSOCKET_STREAM_MIN_VERSION <= App.getPkgBuildVersion();
    }

    // This is for debugging websocket. To check websocket function when websocket is supported.
    public static boolean isAllowWebSocketStreaming() {
        // The debug switch can only turn websocket streaming off. It cannot enable it on a build
        // below 5832, because the build check is evaluated first and short-circuits.
        return isSupportWebSocketStreaming() && !DebugUtility.isForceDisableWebSocket();
    }

    public static boolean isSupportMultipleStream() {
        return PKG_SUPPORT_MULTIPLE_STREAM_MIN_VERSION <= App.getPkgBuildVersion();
    }

    public static boolean isSupportRecordingDownload() {
        return PKG_VERSION_SUPPORT_RECORDING_DOWNLOAD <= App.getPkgBuildVersion();
    }

    public static boolean isSupportFailOverServer() {
        // Fail-over support reuses the Surveillance Station 8 threshold of 5122, so it always
        // matches isSurveillanceStation8orAbove.
        return PKG_VERSION_SURVEILLANCE_8 <= App.getPkgBuildVersion();
    }

    public static boolean isSupportPersonalNotification() {
        return PKG_VERSION_SUPPORT_PERSIONAL_NOTIFICATION <= App.getPkgBuildVersion();
    }

    public static boolean isSupportNotificationEventSetting() {
        return PKG_SUPPORT_NOTI_EVENT_SETTING <= App.getPkgBuildVersion();
    }

    public static boolean isSupportTimeZoneTZDB() {
        return PKG_VERSION_SUPPORT_TIMEZONE_TZDB <= App.getPkgBuildVersion();
    }

    public static boolean isSupportNonAdminPushEnabledInfo() {
        return PKG_VERSION_SUPPORT_NON_ADMIN_PUSH_ENABLED_INFO <= App.getPkgBuildVersion();
    }

    public static boolean isSupportRecordingGetThumbnail() {
        return PKG_VERSION_SUPPORT_RECORDING_GET_THUMBNAIL <= App.getPkgBuildVersion();
    }

    /**
     * This is public and is used by isSupportedVersion, the only check here that compares a build
     * supplied by the caller instead of the current one.
     */
    public static final int PKG_VERSION_MIN_SUPPORT = 2983;
    public static final String SZK_PKG_VERSION_MIN_SUPPORT = "6.1";
    private static final int PKG_VERSION_SUPPORT_RTSP_STREAMING = 4024;
    private static final int PKG_VERSION_CUSTOM_EVENT = 3724;
    private static final int PKG_VERSION_NEW_WEBAPI = 3647;
    private static final int PKG_VERSION_CMS_WEBAPI = 3649;
    private static final int PKG_VERSION_SURVEILLANCE_7 = 3600;
    private static final int PKG_VERSION_SURVEILLANCE_8 = 5122;
    private static final int PKG_VERSION_SUPPORT_MULTI_MANAGER = 3380;
    private static final int PKG_VERSION_SUPPORT_RECORDING_DOWNLOAD = 4649;
    private static final int PKG_VERSION_SUPPORT_ACTION_RULE_REC = 3751;
    private static final int PKG_VERSION_SLAVE_REC_LOG_SYNC_REMOVED = 5019;
    private static final int PKG_VERSION_SET_LOGIN_INFO = 5045;
    private static final int PKG_VERSION_SEPARATED_STREAM_KEY = 5041;
    private static final int PKG_VERSION_SUPPORT_ADV_CONT_REC = 5049;
    /**
     * Advanced continuous recording and multiple streams share 5049, so both features turn on at
     * the same build.
     */
    private static final int PKG_SUPPORT_MULTIPLE_STREAM_MIN_VERSION = 5049;
    private static final int PKG_VERSION_SUPPORT_HOME_MODE = 5331;
    private static final int PKG_VERSION_SUPPORT_HOME_MODE_WIFI_ENHANCEMENT = 5417;
    private static final int PKG_VERSION_SUPPORT_LICENSE_TEST_ACTIVATION = 5600;
    private static final int PKG_VERSION_RECORDING_PICKER_WEBAPI = 3978;
    private static final int PKG_VERSION_SUPPORT_EVENT_LIST_ORDER_METHOD = 3662;
    private static final int PKG_SUPPORT_CMS_SLAVEDS_LIST_VERSION = 4610;
    private static final int PKG_VERSION_SUPPORT_CMS_SLAVEDS_MIN_VERSION = 4649;
    private static final int PKG_VERSION_SUPPORT_CLIENT_BLOCKED = 5661;
    private static final int PKG_SUPPORT_WEBSOCKET_STREAM_MIN_VERSION = 5832;
    private static final int PKG_SUPPORT_NOTI_EVENT_SETTING = 5847;
    private static final int PKG_VERSION_SUPPORT_PERSIONAL_NOTIFICATION = 5997;
    /**
     * The time-zone database check and the non-admin push info check both start at 6138 and
     * therefore always return the same result.
     */
    private static final int PKG_VERSION_SUPPORT_TIMEZONE_TZDB = 6138;
    private static final int PKG_VERSION_SUPPORT_NON_ADMIN_PUSH_ENABLED_INFO = 6138;
    private static final int PKG_VERSION_SUPPORT_RECORDING_GET_THUMBNAIL = 6009;
}

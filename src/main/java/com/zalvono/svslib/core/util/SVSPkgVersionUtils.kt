/*
 * Answers feature-support questions about the connected server package from the version values
 * that SVSPrefUtils holds in preferences. Every check reads those preferences again on each call,
 * so its answer follows whatever major, minor, small and build number were last stored. Most
 * checks compare only the build number through isBuildVersionAtLeast; others compare
 * major.minor.small in order through isSVSVersionAtLeast, and a few combine both or add a debug
 * switch. When nothing has been stored, all four values read as 0, so every at-least check returns
 * false.
 */
package com.zalvono.svslib.core.util

object SVSPkgVersionUtils {

    /**
     * Equals the 0 default that SVSPrefUtils returns when no build number has been stored.
     */
    const val DEF_PACKAGE_BUILD_VERSION = 0
    /**
     * Minimum versions as text; the checks in this object compare the build numbers
     * DSCAM_MIN_SUPPORT and LIVECAM_MIN_SUPPORT instead.
     */
    const val DSCAM_MIN_SUPPORT_VERSION = "6.1"
    const val LIVECAM_MIN_SUPPORT_VERSION = "8.2.0"

    /**
     * Build-number thresholds, each passing when the stored build is greater than or equal to it;
     * constants with the same value turn on at the same build, e.g. SUPPORT_TIMEZONE_TZDB and
     * SUPPORT_NON_ADMIN_PUSH_ENABLED_INFO both at 6138.
     */
    private const val SUPPORT_RTSP_STREAMING = 4024
    private const val NEW_WEBAPI = 3647
    private const val CMS_WEBAPI = 3649
    private const val EVENT_STREAM = 3632
    private const val CUSTOM_EVENT = 3724
    private const val SUPPORT_ACTION_RULE_REC = 3751
    private const val SLAVE_REC_LOG_SYNC_REMOVED = 5019
    private const val SET_LOGIN_INFO = 5045
    private const val SUPPORT_ADV_CONT_REC = 5049
    private const val SEPARATED_STREAM_KEY = 5041
    private const val SUPPORT_HOME_MODE = 5331
    private const val SUPPORT_HOME_MODE_WIFI_ENHANCEMENT = 5417
    private const val SUPPORT_AUDIO_OUT_WS_VERSION = 5375
    private const val SUPPORT_LICENSE_TEST_ACTIVATION = 5600
    private const val SUPPORT_PERSIONAL_NOTIFICATION = 5997
    private const val RECORDING_PICKER_WEBAPI = 3978
    private const val SUPPORT_EVENT_LIST_ORDER_METHOD = 3662
    private const val SUPPORT_CMS_SLAVEDS_LIST_VERSION = 4610
    private const val SUPPORT_CLIENT_BLOCKED = 5661
    private const val SUPPORT_WEBSOCKET_STREAM_MIN_VERSION = 5832
    private const val SUPPORT_RECORDING_DOWNLOAD = 4649
    private const val SUPPORT_NOTI_EVENT_SETTING = 5847
    private const val SUPPORT_TIMEZONE_TZDB = 6138
    private const val SUPPORT_NON_ADMIN_PUSH_ENABLED_INFO = 6138
    private const val SUPPORT_CMS_SLAVEDS_MIN_VERSION = 4649
    private const val SUPPORT_RECORDING_GET_THUMBNAIL = 6009
    private const val SUPPORT_REC_ADV_FILTER_VERSION = 5798
    private const val SUPPORT_EDGE = 5798
    private const val DSCAM_MIN_SUPPORT = 2983
    private const val LIVECAM_MIN_SUPPORT = 5761
    /**
     * An alias, so isSupportMultipleStream and isSupportAdvContRec always agree.
     */
    private const val SUPPORT_MULTIPLE_STREAM_MIN_VERSION = SUPPORT_ADV_CONT_REC
    private const val SUPPORT_NOTIFICATION_LOCAL_HISTORY = 6363
    private const val SUPPORT_NOTIFICATION_ENCRYPT = 6509

    fun isSupportRtspStreaming() = isBuildVersionAtLeast(SUPPORT_RTSP_STREAMING)

    fun isSupportNewWebAPI() = isBuildVersionAtLeast(NEW_WEBAPI)

    fun isSupportCmsWebAPI() = isBuildVersionAtLeast(CMS_WEBAPI)

    /**
     * Shares the threshold 4649 with SUPPORT_RECORDING_DOWNLOAD, so license and recording download
     * checks switch on together.
     */
    fun isSupportLicenseWebapi() = isBuildVersionAtLeast(SUPPORT_CMS_SLAVEDS_MIN_VERSION)

    fun isSupportCustomEvent() = isBuildVersionAtLeast(CUSTOM_EVENT)

    /**
     * Only the major number is given, so it means 7.0.0 or later and any 7.x.y passes.
     */
    fun isSupportSnapshotSave() = isSVSVersionAtLeast(7)

    fun isSupportActionRuleRec() = isBuildVersionAtLeast(SUPPORT_ACTION_RULE_REC)

    fun isSlaveRecLogSyncRemoved() = isBuildVersionAtLeast(SLAVE_REC_LOG_SYNC_REMOVED)

    fun isSupportSetLoginInfo() = isBuildVersionAtLeast(SET_LOGIN_INFO)

    fun isSupportAdvContRec() = isBuildVersionAtLeast(SUPPORT_ADV_CONT_REC)

    fun isSeparatedStmKey() = isBuildVersionAtLeast(SEPARATED_STREAM_KEY)

    fun isSupportHomeMode() = isBuildVersionAtLeast(SUPPORT_HOME_MODE)

    fun isSupportAudioOutWS() = isBuildVersionAtLeast(SUPPORT_AUDIO_OUT_WS_VERSION)

    fun isSupportHomeModeWiFiEnhancement() = isBuildVersionAtLeast(SUPPORT_HOME_MODE_WIFI_ENHANCEMENT)

    fun isSupportLicenseTestActivation() = isBuildVersionAtLeast(SUPPORT_LICENSE_TEST_ACTIVATION)

    fun isSupportRecordingPickerWebAPI() = isBuildVersionAtLeast(RECORDING_PICKER_WEBAPI)

    fun isSupportEventListOrderMethod() = isBuildVersionAtLeast(SUPPORT_EVENT_LIST_ORDER_METHOD)

    fun isSupportEventStreamWebapi() = isBuildVersionAtLeast(EVENT_STREAM)

    fun isSupportCMSSlaveDSListMethod() = isBuildVersionAtLeast(SUPPORT_CMS_SLAVEDS_LIST_VERSION)

    fun isSupportClientBlocked() = isBuildVersionAtLeast(SUPPORT_CLIENT_BLOCKED)

    fun isSupportLiveViewSrcWebapi() = isSVSVersionAtLeast(8)

    fun isSupportWebSocketStreaming() = isBuildVersionAtLeast(SUPPORT_WEBSOCKET_STREAM_MIN_VERSION)

    /**
     * Support alone is not enough: the debug flag turns WebSocket streaming off even on a server
     * that supports it.
     */
    fun isAllowWebSocketStreaming() = isSupportWebSocketStreaming() && !SVSDebugUtility.forceDisableWebSocket

    fun isSupportMultipleStream() = isBuildVersionAtLeast(SUPPORT_MULTIPLE_STREAM_MIN_VERSION)

    fun isSupportRecordingDownload() = isBuildVersionAtLeast(SUPPORT_RECORDING_DOWNLOAD)

    /**
     * True from build 3247 for any version, and earlier on two versions: from build 2968 when
     * minor.small is 6.1 and from 3131 when it is 6.2. Major is not checked. Example: minor 6,
     * small 1, build 3000 gives true; minor 6, small 0, build 3000 gives false.
     */
    fun isExternalRecordingDeprecated() =
        SVSPrefUtils.svsPkgBuildMinor.let { minor ->
            SVSPrefUtils.svsPkgBuildSmall.let { small ->
                (isBuildVersionAtLeast(3247)
                        || ((minor == 6 && small == 1) && isBuildVersionAtLeast(2968))
                        || ((minor == 6 && small == 2) && isBuildVersionAtLeast(3131)))
            }
        }

    fun isSupportFailOverServer() = isSVSVersionAtLeast(8)

    fun isSupportPersonalNotification() = isBuildVersionAtLeast(SUPPORT_PERSIONAL_NOTIFICATION)

    fun isSupportNotificationEventSetting() = isBuildVersionAtLeast(SUPPORT_NOTI_EVENT_SETTING)

    fun isSupportTimeZoneTZDB() = isBuildVersionAtLeast(SUPPORT_TIMEZONE_TZDB)

    fun isSupportNonAdminPushEnabledInfo() = isBuildVersionAtLeast(SUPPORT_NON_ADMIN_PUSH_ENABLED_INFO)

    fun isSupportRecordingGetThumbnail() = isBuildVersionAtLeast(SUPPORT_RECORDING_GET_THUMBNAIL)

    fun isSupportRecordingAdvFilter() = isBuildVersionAtLeast(SUPPORT_REC_ADV_FILTER_VERSION)

    fun isSupportTimeLapse() = isSVSVersionAtLeast(8, 2, 0)

    fun isSupportLocalizeNotification() = isBuildVersionAtLeast(SUPPORT_NOTIFICATION_LOCAL_HISTORY)

    /**
     * Needs both the build threshold and major version 9 or later.
     */
    fun isSupportEncryptNotification() = isBuildVersionAtLeast(SUPPORT_NOTIFICATION_ENCRYPT) && isSVSVersionAtLeast(9)

    fun isSupportIpSpeakerAudioOut() = isSVSVersionAtLeast(8, 2, 0)

    fun isSupportRecordingRangeDownload() = isSVSVersionAtLeast(8, 2, 7)

    fun isRemoveMaxCamLimit() = isSVSVersionAtLeast(9, 1, 3)

    fun isSupportImp4() = isSVSVersionAtLeast(9, 2, 1)

    fun isSupportLongCamName() = isSVSVersionAtLeast(9, 2, 3)

    fun isSupportLiveCam() = isBuildVersionAtLeast(LIVECAM_MIN_SUPPORT)

    fun isSupportLiveCamEdge() = isBuildVersionAtLeast(SUPPORT_EDGE)

    fun isSupportSynoCam() = isSVSVersionAtLeast(9, 1, 0)

    fun isSupportWifiSynoCam() = isSVSVersionAtLeast(9, 2, 0)

    /**
     * Compares stored major, then minor, then small, in that order, with omitted targets set to 0.
     * Example with 8.1.5 stored: (8, 2, 0) gives false because minor 1 is below 2; (8) gives true
     * because minor 1 is above 0.
     */
    fun isSVSVersionAtLeast(targetMajor: Int, targetMinor: Int = 0, targetSmall: Int = 0): Boolean {
        SVSPrefUtils.svsPkgBuildMajor.let { major ->
            SVSPrefUtils.svsPkgBuildMinor.let { minor ->
                SVSPrefUtils.svsPkgBuildSmall.let { small ->
                    return when {
                        major > targetMajor -> true
                        major == targetMajor -> {
                            when {
                                minor > targetMinor -> true
                                // Small decides only when major and minor both tie, and an equal
                                // small counts as reached.
                                minor == targetMinor -> small >= targetSmall
                                else -> false
                            }
                        }
                        else -> false
                    }
                }
            }
        }
    }

    /**
     * Mirrors isSVSVersionAtLeast and is also inclusive: with 9.1.3 stored, both
     * isSVSVersionAtMost(9, 1, 3) and isSVSVersionAtLeast(9, 1, 3) are true. With nothing stored
     * (0.0.0), it is true for any non-negative target.
     */
    fun isSVSVersionAtMost(targetMajor: Int, targetMinor: Int = 0, targetSmall: Int = 0): Boolean {
        SVSPrefUtils.svsPkgBuildMajor.let { major ->
            SVSPrefUtils.svsPkgBuildMinor.let { minor ->
                SVSPrefUtils.svsPkgBuildSmall.let { small ->
                    return when {
                        major < targetMajor -> true
                        major == targetMajor -> {
                            when {
                                minor < targetMinor -> true
                                minor == targetMinor -> small <= targetSmall
                                else -> false
                            }
                        }
                        else -> false
                    }
                }
            }
        }
    }

    /**
     * Looks only at the build number and ignores major, minor and small.
     */
    private fun isBuildVersionAtLeast(targetBuildVersion: Int) =
        SVSPrefUtils.svsPkgBuildVersion >= targetBuildVersion

    /**
     * Support SS build no. 2983 later
     */
    fun isSupportDScam(targetBuildVersion: Int) =
        targetBuildVersion >= DSCAM_MIN_SUPPORT

}

/*
 * Groups camera-related enums that turn numeric codes, codec name strings and packed bit flags
 * into typed values, and tie camera states to string resources for display. Most enums have a
 * companion get(Int) that passes the code to Common.getEnum together with a fallback constant
 * chosen per enum. The two flag enums, CamParamCheckFlag and CamTransientStatus, build each
 * entry's mask through SVSUtils.getBitMasks and test packed Int values against it.
 * CamTransientStatus also ranks overlapping flags so that one status is reported.
 */
package com.zalvono.svslib.core.define

import com.zalvono.svslib.core.util.Common
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.sylib.core.R

class CamDefine {
    /**
     * Each value from LIVEVIEW to DIGITOUT is a distinct single bit (1, 2, 4, 8, 0x10), so they
     * can be OR-ed into one permission word. ALL is 0xFF, which sets all eight low bits, including
     * three that no entry names, and NO_ACCESS is 0.
     */
    enum class CamPrivilege (val value: Int) {
        NO_ACCESS(0),
        LIVEVIEW(0x1),
        PLAYBACK(0x2),
        LENS(0x4),
        AUDIO(0x8),
        DIGITOUT(0x10),
        ALL(0xFF);
    }

    enum class VideoType (val value: String) {
        UNKNOWN("unknown"),
        MJPEG("MJPEG"),
        MPEG4("MPEG4"),
        H264("H.264"),
        EMAP("EMAP"),
        MXPEG("MXPEG"),
        H265("H.265"),
        H264PLUS("H.264+"),
        H265PLUS("H.265+");

        companion object {
            /**
             * Numeric lookup hands the code to Common.getEnum with UNKNOWN as the fallback
             * constant.
             */
            fun get(type: Int): VideoType {
                return Common.getEnum(type, UNKNOWN)
            }

            /**
             * The match is exact and case-sensitive against value: "H.264" gives H264, while
             * "H264" or "h.264" gives UNKNOWN.
             */
            fun get(type: String): VideoType {
                for (item in values()) {
                    if (item.value == type) return item
                }
                return UNKNOWN
            }
        }
    }

    /**
     * Each entry carries every alias a codec string may arrive as; for example, G711 accepts
     * "PCMA" and "PCMU" as well as "G711".
     */
    enum class AudioType(vararg val values: String) {
        UNKNOWN("unknown"),
        PCM("PCM", "L16", "L8"),
        G711("G711", "PCMA", "PCMU"),
        G726("G726"),
        AAC("AAC", "MP4A-LATM", "MPEG4-GENERIC"),
        AMR("AMR", "AMR-WB");

        companion object {
            fun get(type: Int): AudioType {
                return Common.getEnum(type, UNKNOWN)
            }

            /**
             * G726 is matched by substring first, so a string such as "G726-32" resolves to G726
             * even though it is not an exact alias. Every other type needs the whole string to
             * equal one of its aliases, case-sensitively, and anything else, including an empty
             * string, gives UNKNOWN.
             */
            fun get(type: String): AudioType {
                for (item in G726.values) {
                    if (type.contains(item)) return G726
                }
                for (item in values()) {
                    if (type in item.values) return item
                }
                return UNKNOWN
            }
        }
    }

    /**
     * CAM_PROFILE_TYPE_COUNT follows the three real profiles, so its ordinal, 3, equals their
     * number.
     */
    enum class CamProfile {
        CAM_PROFILE_TYPE_HIGH,
        CAM_PROFILE_TYPE_MEDIAN,
        CAM_PROFILE_TYPE_LOW,
        CAM_PROFILE_TYPE_COUNT,;

        companion object {
            fun get(type: Int): CamProfile {
                // The fallback is MEDIAN, not HIGH or the COUNT entry.
                return Common.getEnum(type, CAM_PROFILE_TYPE_MEDIAN)
            }
        }
    }

    enum class CamRecStatus {
        NONE,
        CONTINUOUS,
        MOTION_DETECTION,
        CUSTOM_1,
        CUSTOM_2,
        MANUAL,
        EXTERNAL,
        ANALYTICS,
        EDGE,
        ACTIONRULE,
        CONTINUOUS_ADVANCED,
        POS_EVENT,
        IVA_EVENT;

        companion object {
            fun get(profileType: Int): CamRecStatus {
                // The fallback for an unmatched code is NONE.
                return Common.getEnum(profileType, NONE)
            }
        }
    }

    enum class CamParamCheckFlag {
        NONE,
        TIME_SERVER,
        VIDEO_MIRROR,
        VIDEO_FLIP,
        VIDEO_ROTATE,
        EXPOSURE_CONTROL,
        EXPOSURE_MODE,
        OSD_TIMESTAMP,
        BRIGHTNESS,
        CONTRAST,
        SATURATION,
        SHARPNESS,
        WHITE_BALANCE,
        HDR,
        DENOISE,
        DAY_LIGHT_SAVING,
        TIME_ZONE,
        LED_INDICATOR,
        PRIVACY_MASK,
        CAMERA_NAME;

        companion object {
            // convert index to bitmask,  start from 1, regular usage
            private const val bitMaskStartAt = 1

            /**
             * Both helpers pass bitMaskStartAt, so their results line up with the mask that
             * isEnable tests.
             */
            fun getMaskArgs(vararg args: CamParamCheckFlag): Int {
                return SVSUtils.getBitMasks(bitMaskStartAt, *args)
            }

            fun getMask(args: List<CamParamCheckFlag>): Int {
                return SVSUtils.getBitMasks(args, bitMaskStartAt)
            }
        }

        fun getMask(): Int {
            return getMaskArgs(this)
        }

        /**
         * Kotlin's infix and binds tighter than !=, so this reads (value and getMask()) != 0. It
         * is true when this flag's mask shares any set bit with value.
         */
        fun isEnable(value: Int): Boolean {
            return value and getMask() != 0
        }
    }

    /**
     * stringId is the label resource for the state; ENABLING, RESTARTING, HW_RESTARTING and ALL
     * share status_setting.
     */
    enum class CamTransientStatus(val stringId: Int) {
        NONE(com.zalvono.svslib.core.R.string.status_normal),
        UNRECOGNIZED(com.zalvono.svslib.core.R.string.conn_status_unrecognized),
        DISABLING(com.zalvono.svslib.core.R.string.conn_status_disabling),
        ENABLING(com.zalvono.svslib.core.R.string.status_setting),
        RESTARTING(com.zalvono.svslib.core.R.string.status_setting),
        DELETING(com.zalvono.svslib.core.R.string.conn_status_deleting),
        CONFIGURING(com.zalvono.svslib.core.R.string.conn_status_configuring),
        HW_RESTARTING(com.zalvono.svslib.core.R.string.status_setting),
        UNSTABLE(com.zalvono.svslib.core.R.string.status_unknown),
        FIRMWARE_UPDATING(com.zalvono.svslib.core.R.string.firmware_updating),
        UPNP_SEARCHING(com.zalvono.svslib.core.R.string.common_connecting),
        ALL(com.zalvono.svslib.core.R.string.status_setting){
            // ALL combines the masks of every entry except the last one, which is ALL itself,
            // because the end index lastIndex is exclusive in subList.
            override val mask: Int
                get() = getMask(values().toList().subList(0, values().lastIndex))
        };

        companion object {
            /**
             * When several flags are set, the first match in this order wins: a value with both
             * the DELETING and ENABLING bits returns DELETING. UNRECOGNIZED, UNSTABLE and ALL are
             * never returned, so a value carrying only the UNSTABLE bit yields NONE.
             */
            fun get(statusFlag: Int): CamTransientStatus {
                return when {
                    statusFlag.isFlagSet(DELETING) -> DELETING
                    statusFlag.isFlagSet(ENABLING) -> ENABLING
                    statusFlag.isFlagSet(DISABLING) -> DISABLING
                    statusFlag.isFlagSet(CONFIGURING) -> CONFIGURING
                    statusFlag.isFlagSet(RESTARTING) -> RESTARTING
                    statusFlag.isFlagSet(HW_RESTARTING) -> HW_RESTARTING
                    statusFlag.isFlagSet(FIRMWARE_UPDATING) -> FIRMWARE_UPDATING
                    statusFlag.isFlagSet(UPNP_SEARCHING) -> UPNP_SEARCHING
                    else -> NONE
                }
            }

            fun isTransient(statusFlag: Int): Boolean {
                // A value counts as transient when it is greater than NONE's mask and is not
                // exactly UNSTABLE's mask. UNSTABLE combined with any other bit still counts as
                // transient.
                return statusFlag > NONE.mask && statusFlag != UNSTABLE.mask
            }

            private fun Int.isFlagSet(target: CamTransientStatus): Boolean {
                return (target.mask and this) != 0
            }
            // convert index to bitmask, starting from 1

            fun getMask(vararg args: CamTransientStatus): Int {
                // Both overloads pass the start value 1, the same one used when each entry builds
                // its own mask.
                return SVSUtils.getBitMasks(1, *args)
            }

            fun getMask(args: List<CamTransientStatus>): Int {
                return SVSUtils.getBitMasks(args, 1)
            }
        }

        /**
         * The property is open so that ALL can replace the single-entry mask with the combined
         * one; every other entry gets its mask from getMask(this).
         */
        open val mask: Int
            get() = getMask(this)
    }

    /**
     * resId is the label resource. DISCONNECTED, HOST_FAILED, RTSP_ERROR, GET_NO_VIDEO and
     * DIFF_CAP all share conn_status_failed, so the label alone cannot tell these states apart.
     */
    enum class CamStatus(val resId: Int) {
        EMPTY(R.string.status),
        NORMAL(com.zalvono.svslib.core.R.string.status_normal),
        DELETED(com.zalvono.svslib.core.R.string.status_deleted),
        DISCONNECTED(com.zalvono.svslib.core.R.string.conn_status_failed),
        UNAVAILABLE(com.zalvono.svslib.core.R.string.status_unknown),
        READY(com.zalvono.svslib.core.R.string.status_unknown),
        INACCESSIBLE(com.zalvono.svslib.core.R.string.status_unknown),
        DISABLED(com.zalvono.svslib.core.R.string.status_disabled),
        UNRECOGNIZED(com.zalvono.svslib.core.R.string.conn_status_unrecognized),
        SETTING(com.zalvono.svslib.core.R.string.status_setting),
        SERVER_DISCONN(com.zalvono.svslib.core.R.string.status_unknown),
        MIGRATING(com.zalvono.svslib.core.R.string.conn_status_migrating),
        OTHERS(com.zalvono.svslib.core.R.string.conn_status_others),
        REC_STORAGE_REMOVED(com.zalvono.svslib.core.R.string.status_unknown),
        STOPPING(com.zalvono.svslib.core.R.string.conn_status_stopping),
        HOST_FAILED(com.zalvono.svslib.core.R.string.conn_status_failed),
        UNAUTHORIZED(com.zalvono.svslib.core.R.string.status_unauthorized),
        RTSP_ERROR(com.zalvono.svslib.core.R.string.conn_status_failed),
        GET_NO_VIDEO(com.zalvono.svslib.core.R.string.conn_status_failed),
        DIFF_CAP(com.zalvono.svslib.core.R.string.conn_status_failed),
        NO_CAP(com.zalvono.svslib.core.R.string.load_capability),
        INACTIVATED(com.zalvono.svslib.core.R.string.status_inactivated),
        TRANSITION(com.zalvono.svslib.core.R.string.status_setting);

        companion object {
            fun get(type: Int): CamStatus {
                // The fallback for an unmatched code is EMPTY.
                return Common.getEnum(type, EMPTY)
            }
        }

        /**
         * This is true only for the eight states listed below. SERVER_DISCONN, UNAVAILABLE,
         * DISABLED and DELETED are not counted as disconnected here.
         */
        val isDisconnected: Boolean
            get() = when (this) {
                DISCONNECTED,
                HOST_FAILED,
                UNAUTHORIZED,
                RTSP_ERROR,
                GET_NO_VIDEO,
                DIFF_CAP,
                NO_CAP,
                INACTIVATED -> true
                else -> false
            }
    }

    enum class LegacyCamStatus(val resId: Int) {
        NORMAL(com.zalvono.svslib.core.R.string.status_normal),
        SETTING(com.zalvono.svslib.core.R.string.status_setting),
        DISCONNECTED(com.zalvono.svslib.core.R.string.status_disconnected),
        UNAUTHORIZED(com.zalvono.svslib.core.R.string.status_unauthorized),
        RESOLUTION_ERROR(com.zalvono.svslib.core.R.string.status_err_resolution),
        DISABLED(com.zalvono.svslib.core.R.string.status_disabled),
        UNKNOWN(com.zalvono.svslib.core.R.string.status_unknown),
        DELETED(com.zalvono.svslib.core.R.string.status_deleted),
        STOPPING(com.zalvono.svslib.core.R.string.status_stopping),
        CONNECTION_ERROR(com.zalvono.svslib.core.R.string.error_conn_failed),
        UNSUPPORT_MPEG4(com.zalvono.svslib.core.R.string.str_camera_not_support_codec),
        TRANSITION(com.zalvono.svslib.core.R.string.status_setting),
        OTHERS(com.zalvono.svslib.core.R.string.conn_status_others),
        ;

        companion object {
            fun get(type: Int): LegacyCamStatus {
                // The fallback passed here is UNKNOWN, whereas CamStatus falls back to EMPTY.
                return Common.getEnum(type, UNKNOWN)
            }
        }
    }

    enum class PrivacyMaskSource {
        SVS,
        SynoCam;

        companion object {
            fun get(type: Int): PrivacyMaskSource {
                // The fallback for an unmatched code is SVS.
                return Common.getEnum(type, SVS)
            }
        }
    }

    enum class ProfileSettingType {
        LIVE,
        LIVE_MOBILE,
        SCHE_CONT,
        SCHE_MD,
        SCHE_CUSTOM_1,
        SCHE_CUSTOM_2,
        ANALYTICS,
        ACTRULE,
        MANUAL,
        EDGE,
        ADV_SCHE_CONT,
        ADV_LIVE;

        companion object {
            fun get(type: Int): ProfileSettingType {
                // The fallback for an unmatched code is LIVE.
                return Common.getEnum(type, LIVE)
            }
        }
    }
}

package com.zalvono.dscam.cameraedit

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import com.zalvono.dscam.R
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.util.Common

/**
 * The settings values of the camera edit pages. Values sent to the server or kept in a bundle are
 * either the ordinal or the given value, as each caller says.
 */
object CamEditDefine {

    /** Where a detection (motion, audio, tampering) runs; the server's "source" value. */
    enum class DetectionSource(val value: Int) {
        @SerializedName("-1") DISABLE(-1),
        @SerializedName("0") BY_CAM(0),
        @SerializedName("1") BY_SVS(1);

        companion object {
            fun get(value: Int): DetectionSource = values().firstOrNull { it.value == value } ?: DISABLE
        }
    }

    /** Ip mode of a camera; ordinals go through bundles, intents and list values. */
    enum class SynocamIpMode(@StringRes val stringResId: Int) {
        @SerializedName("0") STATIC_IPV4(R.string.manual_ip),
        @SerializedName("1") DHCP(R.string.use_dhcp),
        @SerializedName("2") UNKNOWN(R.string.manual_ip);

        @JvmName("stringResIdOf")
        fun getStringResId(): Int = stringResId

        companion object {
            fun get(type: Int): SynocamIpMode = Common.getEnum(type, UNKNOWN)

            /** The modes a user can choose, in the order they are listed. */
            fun getSupportedIpMode(): List<SynocamIpMode> = listOf(DHCP, STATIC_IPV4)
        }
    }

    /** Groups of GetCurrentSetting; the mask is the OR of their bits. */
    enum class SynocamSettingFlags(val value: Int) {
        FIRMWARE(1),
        SECURITY(1 shl 1),
        DATE_TIME(1 shl 2),
        NETWORK(1 shl 3),
        VIDEO(1 shl 4),
        ALL((1 shl 5) - 1);

        companion object {
            fun getMaskArgs(vararg flags: SynocamSettingFlags): Int = flags.fold(0) { mask, flag -> mask or flag.value }
        }
    }

    /** Groups of GetInfoFromCam; the mask is the OR of their bits. */
    enum class SynocamInfoFlags(val value: Int) {
        WIFI(1),
        ALL(1);

        companion object {
            fun getMaskArgs(vararg flags: SynocamInfoFlags): Int = flags.fold(0) { mask, flag -> mask or flag.value }
        }
    }

    /** Who keeps the privacy mask: the server (removable in recordings) or the camera. */
    enum class PrivacyMaskMode(@StringRes val displayResId: Int, @StringRes val describeResId: Int) {
        Removable(R.string.cam_privacy_mask_removable, R.string.cam_privacy_mask_removable_desc),
        Unremovable(R.string.cam_privacy_mask_unremovable, R.string.cam_privacy_mask_unremovable_desc);

        companion object {
            fun get(index: Int): PrivacyMaskMode = Common.getEnum(index, Removable)

            operator fun get(source: CamDefine.PrivacyMaskSource): PrivacyMaskMode = when (source) {
                CamDefine.PrivacyMaskSource.SVS -> Removable
                CamDefine.PrivacyMaskSource.SynoCam -> Unremovable
            }
        }
    }

    /** Bitrate control of a stream; type is the server's value. */
    enum class BitrateControlMode(val type: Int, @StringRes val stringResId: Int) {
        VARIABLE(0, R.string.vbr),
        CONSTANT(1, R.string.cbr);

        companion object {
            fun get(type: Int): BitrateControlMode = values().firstOrNull { it.type == type } ?: VARIABLE
        }
    }

    /** Exposure control; the ordinal is the server's value. */
    enum class CamExposureMode {
        UNKNOWN,
        AUTO_FIFTY,
        AUTO_SIXTY,
        OUTDOOR,
        MANUAL;

        companion object {
            operator fun get(type: Int): CamExposureMode = Common.getEnum(type, UNKNOWN)
        }
    }

    /** Shutter times 1/denominator s that keep 50 Hz light flicker-free, longest first. */
    enum class Shutter50HzSettings(val denominator: Int) {
        S_1_25(25),
        S_1_50(50),
        S_1_100(100);

        fun getFractionString(): String = "1/$denominator"

        companion object {
            operator fun get(denominator: Int): Shutter50HzSettings =
                values().firstOrNull { it.denominator == denominator } ?: values().first()
        }
    }

    /** Shutter times 1/denominator s that keep 60 Hz light flicker-free, longest first. */
    enum class Shutter60HzSettings(val denominator: Int) {
        S_1_30(30),
        S_1_60(60),
        S_1_120(120);

        fun getFractionString(): String = "1/$denominator"

        companion object {
            operator fun get(denominator: Int): Shutter60HzSettings =
                values().firstOrNull { it.denominator == denominator } ?: values().first()
        }
    }

    /** Shutter times 1/denominator s outdoors and in manual mode, longest first. */
    enum class ShutterOutDoorSettings(val denominator: Int) {
        S_1_5(5),
        S_1_15(15),
        S_1_30(30),
        S_1_60(60),
        S_1_120(120),
        S_1_250(250),
        S_1_500(500),
        S_1_1000(1000),
        S_1_2000(2000),
        S_1_5000(5000),
        S_1_10000(10000);

        fun getFractionString(): String = "1/$denominator"

        companion object {
            operator fun get(denominator: Int): ShutterOutDoorSettings =
                values().firstOrNull { it.denominator == denominator } ?: values().first()
        }
    }

    /** What the on-screen display shows; the format is the OR of these bits. */
    enum class OsdFormatFlags(val value: Int) {
        FORMAT_FLAG_TEXT(1),
        FORMAT_FLAG_DATE(1 shl 1),
        FORMAT_FLAG_TIME(1 shl 2)
    }

    /** Date formats of the on-screen display; value is the text listed, the ordinal is saved. */
    enum class OsdDateFormat(val value: String) {
        YYYYMMDD("YYYY-MM-DD"),
        MMDDYYYY("MM/DD/YYYY"),
        DDMMYYYY("DD/MM/YYYY"),
        YYMMDD("YY-MM-DD"),
        MMDDYY("MM/DD/YY"),
        DDMMYY("DD/MM/YY")
    }

    /** Time formats of the on-screen display; the ordinal is saved. */
    enum class OsdTimeFormat(@StringRes val strValue: Int) {
        TWELVE_HR(R.string.short_twelve_hours),
        TWENTY_FOUR_HR(R.string.short_twenty_four_hours)
    }

    /** Corner of the on-screen display; the ordinal is saved. */
    enum class OsdPosition {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT;

        companion object {
            fun get(value: Int): OsdPosition = Common.getEnum(value, BOTTOM_LEFT)
        }
    }

    /** Objects a smart detection looks for; value is the server's det_fg_obj. */
    enum class SmartDetectionMode(val value: Int, @StringRes val stringResId: Int) {
        People(1, R.string.people),
        Vehicle(2, R.string.vehicle),
        PeopleVehicle(3, R.string.people_and_vehicle);

        companion object {
            fun get(value: Int): SmartDetectionMode = values().firstOrNull { it.value == value } ?: People
        }
    }

    /** Crossing directions an intrusion fence reports; value is the option's value. */
    enum class DetectionDirection(val value: Int, @StringRes val stringResId: Int) {
        OneWay(0, R.string.one_way),
        TwoWay(1, R.string.two_way);

        companion object {
            fun get(value: Int): DetectionDirection = values().firstOrNull { it.value == value } ?: TwoWay
        }
    }

    /** The detection whose alert settings a page edits. */
    enum class EventAlertMode {
        MD,
        AD,
        TD
    }

    /** Stream profiles of a camera; the ordinal is the server's stream type. */
    enum class StreamCondition {
        HIGH_QUALITY,
        BALANCED,
        LOW_BANDWIDTH;

        companion object {
            fun get(type: Int): StreamCondition = Common.getEnum(type, HIGH_QUALITY)
        }
    }

    /** What an instant search looks for; rawValue is sent to the server, iconResId marks its result rows. */
    enum class InstantSearchType(val rawValue: Int, @DrawableRes val iconResId: Int = 0) {
        NONE(0),
        MD(1, R.drawable.icon_list_motion_detection),
        PEOPLE(2, R.drawable.icon_list_people_vehicles_detection),
        VEHICLE(3, R.drawable.icon_list_people_vehicles_detection);

        companion object {
            /** Fisheye cameras have no people or vehicle detection, so they search motion only. */
            fun getAvailableSearchOptions(isFishEye: Boolean): List<InstantSearchType> =
                if (isFishEye) listOf(MD) else listOf(MD, PEOPLE, VEHICLE)
        }
    }
}

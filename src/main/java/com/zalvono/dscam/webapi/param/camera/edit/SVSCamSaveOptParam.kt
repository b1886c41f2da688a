/*
 * Builds the form pairs for a camera save request from a CamModel, sending only the settings named
 * by the check flags given at construction. getPairs walks the flag list in order: each handled
 * flag appends its fields from the model, and each unhandled flag has its bit cleared from the
 * check mask. The request always ends with a keep flag, the filtered mask and a fixed time server
 * name. The pairs are rebuilt from the model on every call, so changes to the model made before
 * getPairs are sent.
 */
package com.zalvono.dscam.webapi.param.camera.edit

import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.define.CamDefine.CamParamCheckFlag
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

open class SVSCamSaveOptParam(
    val camModel: CamModel,
    vararg camParamCheckFlags: CamParamCheckFlag
) : ApiParam() {
    /**
     * The caller's flags keep their order and TIME_SERVER is always appended last, even if the
     * caller already passed it, so the list is never empty.
     */
    private val camParamCheckFlagList: List<CamParamCheckFlag> =
        listOf(*camParamCheckFlags) + CamParamCheckFlag.TIME_SERVER

    /**
     * Pair order is the camera id first, then the values of each handled flag in list order, then
     * the three trailing pairs.
     */
    override fun getPairs(): ArrayList<BasicKeyValuePair> {
        val pairs = ArrayList<BasicKeyValuePair>()
        pairs.add(SVSApiParam(CAM_ID, camModel.id))

        // The mask starts with every listed flag and is narrowed by the else branch below, so the
        // sent mask only marks flags whose values went into this request.
        var camModifyFlag = CamParamCheckFlag.getMask(camParamCheckFlagList)

        for (camParamChk in camParamCheckFlagList) {
            when (camParamChk) {
                CamParamCheckFlag.VIDEO_MIRROR -> {
                    appendParam(pairs, camModel.isMirror, IS_MIRROR)
                }
                CamParamCheckFlag.VIDEO_FLIP -> {
                    appendParam(pairs, camModel.isFlip, IS_FLIP)
                }
                CamParamCheckFlag.VIDEO_ROTATE -> {
                    appendParam(pairs, camModel.rotation, ROTATE_DEGREE)
                }
                CamParamCheckFlag.EXPOSURE_CONTROL -> {
                    appendParam(pairs, camModel.shutterMax, SHUTTER_MAX)
                    appendParam(pairs, camModel.shutterMin, SHUTTER_MIN)
                    appendParam(pairs, camModel.gainMax, SHUTTER_GAIN_MAX)
                    appendParam(pairs, camModel.gainMin, SHUTTER_GAIN_MIN)
                    appendParam(pairs, camModel.exposureControl, EXP_CTRL)
                }
                CamParamCheckFlag.OSD_TIMESTAMP -> {
                    appendParam(pairs, camModel.osdStatus, OSD_STATUS)
                    appendParam(pairs, camModel.osdPosition, OSD_POSITION)
                    appendParam(pairs, camModel.osdFormat, OSD_FORMAT)
                    appendParam(pairs, camModel.osdDateFormat, OSD_DATE_FORMAT)
                    appendParam(pairs, camModel.osdTimeFormat, OSD_TIME_FORMAT)
                    appendParam(pairs, camModel.osdColor, OSD_COLOR)
                    appendParam(pairs, camModel.osdText, OSD_TEXT)
                }
                CamParamCheckFlag.BRIGHTNESS -> {
                    appendParam(pairs, camModel.brightness, BRIGHTNESS)
                }
                CamParamCheckFlag.CONTRAST -> {
                    appendParam(pairs, camModel.contrast, CONTRAST)
                }
                CamParamCheckFlag.SATURATION -> {
                    appendParam(pairs, camModel.saturation, SATURATION)
                }
                CamParamCheckFlag.SHARPNESS -> {
                    appendParam(pairs, camModel.sharpness, SHARPNESS)
                }
                CamParamCheckFlag.WHITE_BALANCE -> {
                    appendParam(pairs, camModel.whiteBalanceMode, WHITE_BALANCE_MODE)
                    appendParam(pairs, camModel.redBalance, WHITE_BALANCE_RED)
                    appendParam(pairs, camModel.blueBalance, WHITE_BALANCE_BLUE)
                }
                CamParamCheckFlag.HDR -> {
                    appendParam(pairs, camModel.isHdr, IS_HDR)
                }
                CamParamCheckFlag.DENOISE -> {
                    appendParam(pairs, camModel.deNoiseLevel, DENOISE_LEVEL)
                }

                CamParamCheckFlag.PRIVACY_MASK -> {
                    appendParam(pairs, camModel.isPrivacyMaskEnabled, EnablePrivacyMask)
                    // The source is sent as its enum ordinal, not its name; the non-null assertion
                    // throws if the transform is given a null source.
                    appendParam(pairs, camModel.privacyMaskSource, PrivacyMaskSrc) { source -> source!!.ordinal }
                    // Each region is turned into its points string, and the strings are joined
                    // with semicolons; for example, two regions "a" and "b" are sent as "a;b".
                    appendParam(pairs, camModel.privacyMaskRegions, PrivacyRegion) { regions ->
                        regions.joinToString(";") { region -> region.getPointsResult() }
                    }
                }

                else -> {
                    // Flags that send no value here are cleared from the check mask
                    camModifyFlag = camModifyFlag.and(camParamChk.getMask().inv())
                }
            }
        }

        // These come after the loop so the mask holds its final, filtered value.
        appendParam(pairs, true, KeepCamParamChkList)
        appendParam(pairs, camModifyFlag, CAM_PARAM_CHK_LIST)
        appendParam(pairs, "Surveillance Station", TIME_SERVER)

        return pairs
    }

    companion object {
        private const val CAM_ID = "idList"
        private const val IS_MIRROR = "vdoMirror"
        private const val IS_FLIP = "vdoFlip"
        private const val ROTATE_DEGREE = "vdoRotation"
        private const val EXP_MODE = "expMode"
        private const val SHUTTER_MAX = "shutterMax"
        private const val SHUTTER_MIN = "shutterMin"
        private const val SHUTTER_GAIN_MAX = "shutterGainMax"
        private const val SHUTTER_GAIN_MIN = "shutterGainMin"
        private const val EXP_CTRL = "expCtrl"
        private const val DAY_BEGIN = "dayBegin"
        private const val DAY_END = "dayEnd"
        private const val DAY_BEGIN_MINUTE = "dayBeginMinute"
        private const val DAY_END_MINUTE = "dayEndMinute"
        private const val DAY_TO_NIGHT_THRESHOLD = "dayToNightThreshold"
        private const val NIGHT_TO_DAY_THRESHOLD = "nightToDayThreshold"
        private const val OSD_STATUS = "osdStatus"
        private const val OSD_POSITION = "osdPosition"
        private const val OSD_FORMAT = "osdFormat"
        private const val OSD_DATE_FORMAT = "osdDateFormat"
        private const val OSD_TIME_FORMAT = "osdTimeFormat"
        private const val OSD_COLOR = "osdColor"
        private const val OSD_TEXT = "osdText"
        private const val BRIGHTNESS = "brightness"
        private const val CONTRAST = "contrast"
        private const val SATURATION = "saturation"
        private const val SHARPNESS = "sharpness"
        private const val WHITE_BALANCE_MODE = "whiteBalanceMode"
        private const val WHITE_BALANCE_RED = "whiteBalanceRed"
        private const val WHITE_BALANCE_BLUE = "whiteBalanceBlue"
        private const val IS_HDR = "blHDREnabled"
        private const val DENOISE_LEVEL = "denoiseLevel"
        private const val KeepCamParamChkList = "blKeepCamParamChkList"
        private const val CAM_PARAM_CHK_LIST = "camParamChkList"
        private const val TIME_SERVER = "timeServer"
        private const val EnablePrivacyMask = "privacyMaskEnabled"
        private const val PrivacyMaskSrc = "privacyMaskSrc"
        private const val PrivacyRegion = "privacyRegion"
    }
}

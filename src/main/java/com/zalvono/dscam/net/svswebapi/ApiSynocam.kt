/*
 * Ties ApiRequest to SYNO.SurveillanceStation.Camera.Synocam at version 1 and lists its method
 * names; nothing else is overridden.
 */
package com.zalvono.dscam.net.svswebapi

import com.zalvono.dscam.net.ApiRequest
import java.lang.reflect.Type

class ApiSynocam<Result>(responseVoType: Type) : ApiRequest<Result>(responseVoType) {

    override fun getApiName(): String = API_CAM_SYNOCAM

    companion object {
        const val API_CAM_SYNOCAM = "SYNO.SurveillanceStation.Camera.Synocam"
        const val API_VERSION = 1

        /**
         * Batch activation start and info methods, plus a per-camera info lookup.
         */
        const val METHOD_START = "ActivateBatchStart"
        const val METHOD_GET_INFO = "ActivateBatchGetInfo"
        const val METHOD_GET_INFO_FROM_CAM = "GetInfoFromCam"

        /**
         * Method names for reading the current settings and writing video or misc settings.
         */
        const val METHOD_GET_CURRENT_SETTING = "GetCurrentSetting"
        const val METHOD_SET_VIDEO_SETTING = "SetVideoSetting"
        const val METHOD_SET_MISC_SETTING = "SetMiscSetting"
    }
}

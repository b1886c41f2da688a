/*
 * Routes requests to SYNO.SurveillanceStation.Camera.Event at version 1; all request handling
 * stays in ApiRequest.
 */
package com.zalvono.dscam.net.svswebapi

import com.zalvono.dscam.net.ApiRequest
import java.lang.reflect.Type

/**
 * Implements SYNO.SurveillanceStation.Camera.Event
 */
class ApiSVSCamEvent<Result>(responseVoType: Type) : ApiRequest<Result>(responseVoType) {

    override fun getApiName(): String = API_CAMERA_EVENT

    companion object {
        const val API_CAMERA_EVENT = "SYNO.SurveillanceStation.Camera.Event"
        const val API_VERSION = 1

        /**
         * Method names that list or read settings; each is passed as the request's method string.
         */
        const val METHOD_MOTION_ENUM = "MotionEnum"
        const val METHOD_TAMPERING_ENUM = "TamperingEnum"
        const val METHOD_AUDIO_ENUM = "AudioEnum"
        const val METHOD_DIO_PARAM_GET = "DioParamGet"

        /**
         * Method names that save parameters; they share the API name and version used by the
         * lookups above.
         */
        const val METHOD_MD_PARAM_SAVE = "MDParamSave"
        const val METHOD_TD_PARAM_SAVE = "TDParamSave"
        const val METHOD_AD_PARAM_SAVE = "ADParamSave"
    }
}

/*
 * Names the SYNO.SurveillanceStation.CameraCap API for ApiRequest and lists its method names,
 * including the CamBatAddVerify start and get-info pair. Only getApiName is overridden; the caller
 * chooses the version and method.
 */
package com.zalvono.dscam.net.svswebapi

import com.zalvono.dscam.net.ApiRequest
import java.lang.reflect.Type

/**
 * Implements SYNO.SurveillanceStation.CameraCap
 */
class ApiSVSCamCap<Result>(responseVoType: Type) : ApiRequest<Result>(responseVoType) {

    override fun getApiName(): String = API_CAMERA_CAP

    companion object {
        const val API_CAMERA_CAP = "SYNO.SurveillanceStation.CameraCap"
        const val API_VERSION = 1

        const val METHOD_CAM_CAP = "CamCap"
        const val METHOD_GET_INFO = "CamBatAddVerifyGetInfo"
        const val METHOD_START = "CamBatAddVerifyStart"
        const val METHOD_SYNOCAM_MODEL_ENUM = "SynocamModelEnum"
    }
}

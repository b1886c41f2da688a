/*
 * Points ApiRequest at SYNO.SurveillanceStation.Camera.Wizard at version 1; only the API name is
 * overridden.
 */
package com.zalvono.dscam.net.svswebapi

import com.zalvono.dscam.net.ApiRequest
import java.lang.reflect.Type

/**
 * Implements SYNO.SurveillanceStation.Camera.Wizard
 */
class ApiSVSCamWizard<Result>(responseVoType: Type) : ApiRequest<Result>(responseVoType) {

    override fun getApiName(): String = API_CAM_WIZARD

    companion object {
        const val API_CAM_WIZARD = "SYNO.SurveillanceStation.Camera.Wizard"
        const val API_VERSION = 1

        /**
         * The four method names share this API name and version; only the method string differs
         * between calls.
         */
        const val METHOD_SAVE_EASY = "CamBatAddSaveEasy"
        const val METHOD_GET_SAVE_PROGRESS = "GetBatSaveProgress"
        const val METHOD_ADD_PROCESS_DONE = "BatAddProgressDone"
        const val METHOD_SAVE_SIMPLE = "SynocamBatSaveSimple"

    }
}

/*
 * Names SYNO.SurveillanceStation.TimeLapse.Recording for ApiRequest, with no version constant, and
 * lists its method names.
 */
package com.zalvono.dscam.net.svswebapi

import com.zalvono.dscam.net.ApiRequest
import java.lang.reflect.Type

class ApiSVSTimeLapseRecording<Result>(responseVoType: Type) : ApiRequest<Result>(responseVoType) {

    override fun getApiName(): String = API_TIMELAPSE_RECORDING

    companion object {
        const val API_TIMELAPSE_RECORDING = "SYNO.SurveillanceStation.TimeLapse.Recording"

        const val METHOD_LIST = "List"
        const val METHOD_LOCK = "Lock"
        const val METHOD_UNLOCK = "Unlock"
        const val METHOD_DELETE = "Delete"
        const val METHOD_COUNT_BY_CATEGORY = "CountByCategory"

        /**
         * A parameter key rather than a method name, kept beside the methods for callers of this
         * API.
         */
        const val ID_LIST = "idList"
    }
}

/*
 * Names SYNO.SurveillanceStation.TimeLapse and its ListTask method; unlike most neighbouring
 * classes, it defines no version constant.
 */
package com.zalvono.dscam.net.svswebapi

import com.zalvono.dscam.net.ApiRequest
import java.lang.reflect.Type

class ApiSVSTimeLapse<Result>(responseVoType: Type) : ApiRequest<Result>(responseVoType) {

    override fun getApiName(): String = API_TIMELAPSE

    companion object {
        const val API_TIMELAPSE = "SYNO.SurveillanceStation.TimeLapse"
        const val METHOD_LIST_TASK = "ListTask"
    }
}

/*
 * Directs ApiRequest to SYNO.SurveillanceStation.IVA at version 1 and lists four task method
 * names: list, save, enable and disable; no request behaviour is changed.
 */
package com.zalvono.dscam.net.svswebapi

import com.zalvono.dscam.net.ApiRequest
import java.lang.reflect.Type

/**
 * Implements SYNO.SurveillanceStation.IVA
 */
class ApiSVSIVA<Result>(responseVoType: Type) : ApiRequest<Result>(responseVoType) {

    override fun getApiName(): String = API_IVA

    companion object {
        const val API_IVA = "SYNO.SurveillanceStation.IVA"
        const val API_VERSION = 1

        const val METHOD_LIST_TASK = "ListTask"
        const val METHOD_SAVE_TASK = "SaveTask"
        const val METHOD_ENABLE_TASK = "EnableTask"
        const val METHOD_DISABLE_TASK = "DisableTask"
    }
}

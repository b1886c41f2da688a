/*
 * Binds requests to the SYNO.SurveillanceStation.AddOns API at version 1; only the API name is
 * overridden, so sending and parsing stay with ApiRequest.
 */
package com.zalvono.dscam.net.svswebapi

import com.zalvono.dscam.net.ApiRequest
import java.lang.reflect.Type

/**
 * Implements SYNO.SurveillanceStation.AddOns
 */
class ApiSVSAddOns<Result>(responseVoType: Type) : ApiRequest<Result>(responseVoType) {

    override fun getApiName(): String = API_ADDONS

    companion object {
        const val API_ADDONS = "SYNO.SurveillanceStation.AddOns"
        const val API_VERSION = 1

        const val METHOD_GET_APP_STATUS = "GetAppsStatus"
    }
}

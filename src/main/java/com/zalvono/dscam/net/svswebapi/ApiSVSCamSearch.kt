/*
 * Ties requests to SYNO.SurveillanceStation.Camera.Search at version 1 and names its Start and
 * GetInfo methods; ApiRequest does the rest.
 */
package com.zalvono.dscam.net.svswebapi

import com.zalvono.dscam.net.ApiRequest
import java.lang.reflect.Type

class ApiSVSCamSearch<Result>(responseVoType: Type) : ApiRequest<Result>(responseVoType) {

    override fun getApiName(): String = API_CAM_SEARCH

    companion object {
        const val API_CAM_SEARCH = "SYNO.SurveillanceStation.Camera.Search"
        const val API_VERSION = 1

        const val METHOD_START = "Start"
        const val METHOD_GET_INFO = "GetInfo"
    }
}

/*
 * Binds requests to SYNO.SurveillanceStation.Share at version 1; its only named method is
 * ListRecShare, and all handling is inherited.
 */
package com.zalvono.dscam.net.svswebapi

import com.zalvono.dscam.net.ApiRequest
import java.lang.reflect.Type

/**
 * Implements SYNO.SurveillanceStation.Share
 */
class ApiSVSShare<Result>(responseVoType: Type) : ApiRequest<Result>(responseVoType) {

    override fun getApiName(): String = API_SHARE

    companion object {
        const val API_SHARE = "SYNO.SurveillanceStation.Share"
        const val API_VERSION = 1

        const val METHOD_LIST_REC_SHARE = "ListRecShare"
    }
}

/*
 * Names SYNO.SurveillanceStation.Encryption at version 1 with its single KeyExchange method;
 * requests are built and sent through ApiRequest.
 */
package com.zalvono.dscam.net.svswebapi

import com.zalvono.dscam.net.ApiRequest
import java.lang.reflect.Type

/**
 * Implements SYNO.SurveillanceStation.Encryption
 */
class ApiSVSEncryption<Result>(responseVoType: Type) : ApiRequest<Result>(responseVoType) {
    override fun getApiName(): String = API_NOTI_ENCRYPT

    companion object {
        const val API_NOTI_ENCRYPT = "SYNO.SurveillanceStation.Encryption"
        const val API_VERSION = 1

        const val METHOD_KEY_EXCHANGE = "KeyExchange"
    }
}

/*
 * Targets SYNO.SurveillanceStation.Info and records the version levels the app knows, from 1 up to
 * 8.
 */
package com.zalvono.dscam.net.svswebapi

import com.zalvono.dscam.net.ApiRequest
import com.zalvono.dscam.net.WebAPI
import java.lang.reflect.Type

/**
 * SYNO.SurveillanceStation.Info
 */
class ApiSrvInfo<Result>(responseVoType: Type) : ApiRequest<Result>(responseVoType) {

    override fun getApiName(): String = SZ_API

    companion object {
        const val SZ_API = "SYNO.SurveillanceStation.Info"
        const val SZ_METHOD_GET_INFO = "GetInfo"
        const val SZ_METHOD_GET_LOGIN_INFO = "GetLoginInfo"
        const val SZ_METHOD_SET_LOGIN_INFO = "SetLoginInfo"
        const val API_VERSION_ONE = 1
        const val API_VERSION_TWO = 2
        const val API_VERSION_USER_PRIV = 3
        const val API_VERSION_PRIV_SNAPSHOT = 4
        const val API_VERSION_PRIV_BITWISE = 5
        const val API_VERSION_SESSION_CONSTANTS = 6

        const val API_VERSION_PRIV_STRING = 7

        const val API_VERSION_TIMEZONE_TZDB = 8

        const val SZK_TARGET_ID = "target_id"

        const val SZV_DS_CAM_ANDROID = 4

        /**
         * Recomputed on each read: the maxVersion WebAPI holds for SZ_API, capped at
         * API_VERSION_TIMEZONE_TZDB, so 10 gives 8 and 5 gives 5.
         */
        val supportedVersion: Int
            get() = WebAPI.getInstance()
                .getKnownAPI(SZ_API).maxVersion
                .coerceAtMost(API_VERSION_TIMEZONE_TZDB)
    }
}

/*
 * Sends one GetInfo request to the server-info API at ApiSrvInfo.supportedVersion, with no
 * parameters, and returns the response once it and the request have been passed to
 * checkApiResultIsValid.
 */
package com.zalvono.dscam.tasks

import com.zalvono.dscam.net.svswebapi.ApiSrvInfo
import com.zalvono.svslib.core.vos.misc.SrvInfoVo

class GetSVSInfoTask : NetworkTask<Any, Any, SrvInfoVo>() {
    override fun doNetworkAction(): SrvInfoVo {
        // Request
        val requestApi = ApiSrvInfo<SrvInfoVo>(SrvInfoVo::class.java)
        requestApi.setApiMethod("GetInfo")
        requestApi.setApiVersion(ApiSrvInfo.supportedVersion)

        // Response
        val responseVo = requestApi.call() as SrvInfoVo

        // Check result is valid
        checkApiResultIsValid(requestApi, responseVo)

        // Never null here, because the cast above throws if call() returned null or another type.
        return responseVo
    }
}

/*
 * Sends one GetSession request, version 1, through the preload API with no parameters, and returns
 * the SVSSessionVo after checkApiResultIsValid has seen it and the request.
 */
package com.zalvono.dscam.tasks

import com.zalvono.dscam.net.svswebapi.ApiPreload
import com.zalvono.dscam.vos.svswebapi.preload.SVSSessionVo

class GetSessionDataTask : NetworkTask<Any, Any, SVSSessionVo>() {

    override fun doNetworkAction(): SVSSessionVo {
        val requestApi = ApiPreload<SVSSessionVo>(SVSSessionVo::class.java)
        requestApi.setApiMethod("GetSession")
        // The version is fixed at 1 and is not looked up from the server.
        requestApi.setApiVersion(1)

        // Response
        val responseVo = requestApi.call() as SVSSessionVo

        // Check result is valid
        checkApiResultIsValid(requestApi, responseVo)

        return responseVo
    }
}

/*
 * Fetches the server's login info with a GetLoginInfo request at API version 1 and returns the
 * parsed SrvLoginInfoVo.
 */
package com.zalvono.dscam.tasks

import com.zalvono.dscam.net.svswebapi.ApiSrvInfo
import com.zalvono.dscam.vos.svswebapi.misc.SrvLoginInfoVo

class GetLoginInfoTask : NetworkTask<Any, Any, SrvLoginInfoVo>() {
    override fun doNetworkAction(): SrvLoginInfoVo {
        val request = ApiSrvInfo<SrvLoginInfoVo>(SrvLoginInfoVo::class.java)
        request.setApiMethod("GetLoginInfo")
        request.setApiVersion(1)

        val response = request.call()
        // A response carrying an error code is thrown as an exception here instead of being
        // returned as a result.
        checkApiResultIsValid(request, response)
        return response
    }
}

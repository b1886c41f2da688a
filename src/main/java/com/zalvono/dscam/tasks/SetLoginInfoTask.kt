/*
 * Sends SetLoginInfo through the server-info API and returns the SrvInfoVo reply, which is first
 * passed to checkApiResultIsValid.
 */
package com.zalvono.dscam.tasks

import com.zalvono.dscam.net.svswebapi.ApiSrvInfo
import com.zalvono.dscam.webapi.param.SVSLoginInfoParam
import com.zalvono.svslib.core.vos.misc.SrvInfoVo

class SetLoginInfoTask(
    private val params: SVSLoginInfoParam
) : NetworkTask<Any, Any, SrvInfoVo>() {
    override fun doNetworkAction(): SrvInfoVo {
        // Request
        val requestApi = ApiSrvInfo<SrvInfoVo>(SrvInfoVo::class.java)
        requestApi.setApiMethod("SetLoginInfo")
        requestApi.setApiVersion(1)
        // The SVSLoginInfoParam given at construction is the only per-call input, and its pairs go
        // out unchanged.
        requestApi.putParams(params.pairs)

        // Response
        val responseVo = requestApi.call() as SrvInfoVo

        // Check result is valid
        checkApiResultIsValid(requestApi, responseVo)

        return responseVo
    }
}

/*
 * Sends one ApiSVSIVA request at API_VERSION with the param's pairs, choosing the method from the
 * param as it runs. It returns the checked BasicVo reply.
 */
package com.zalvono.dscam.tasks.iva

import com.zalvono.dscam.net.svswebapi.ApiSVSIVA
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.webapi.param.iva.SVSIVAEnableParam
import com.zalvono.svslib.core.vos.BasicVo

/** Turns an IVA task on or off: EnableTask or DisableTask, by the param's isEnable. */
class SVSIVAEnableTask(
    private val param: SVSIVAEnableParam
) : NetworkTask<Any, Any, BasicVo>() {

    override fun doNetworkAction(): BasicVo {
        val request = ApiSVSIVA<BasicVo>(BasicVo::class.java)
        // When isEnable is true the request sends METHOD_ENABLE_TASK, and when it is false it
        // sends METHOD_DISABLE_TASK; the same pairs go with both.
        request.setApiMethod(if (param.isEnable) ApiSVSIVA.METHOD_ENABLE_TASK else ApiSVSIVA.METHOD_DISABLE_TASK)
        request.setApiVersion(ApiSVSIVA.API_VERSION)
        request.putParams(param.pairs)

        val responseVo = request.call() as BasicVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

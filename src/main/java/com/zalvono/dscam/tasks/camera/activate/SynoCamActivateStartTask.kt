/*
 * Starts a batch activation job on the server. doNetworkAction sends ApiSynocam's start method at
 * API_VERSION with the param's pairs. It blocks on call() and checks the reply before returning
 * it, typed as SynoCamAddStartVo.
 */
package com.zalvono.dscam.tasks.camera.activate

import com.zalvono.dscam.net.svswebapi.ApiSynocam
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.camera.add.SynoCamAddStartVo
import com.zalvono.dscam.webapi.param.camera.add.SynoCamActivateStartParam

/** Camera.Synocam ActivateBatchStart: activates the param's cameras with their new account; the reply holds the job pid. */
class SynoCamActivateStartTask(private val param: SynoCamActivateStartParam) : NetworkTask<Any, Any, SynoCamAddStartVo>() {

    override fun doNetworkAction(): SynoCamAddStartVo {
        val request = ApiSynocam<SynoCamAddStartVo>(SynoCamAddStartVo::class.java)
        request.setApiMethod(ApiSynocam.METHOD_START)
        request.setApiVersion(ApiSynocam.API_VERSION)
        request.putParams(param.pairs)

        // A null or differently typed reply makes this cast throw instead of returning.
        val responseVo = request.call() as SynoCamAddStartVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

/*
 * Reads the results of an activation job that SynoCamActivateStartTask started. doNetworkAction
 * sends ApiSynocam's get-info method at API_VERSION with the param's pairs, including its offset.
 * It blocks on call() and checks the reply before returning it.
 */
package com.zalvono.dscam.tasks.camera.activate

import com.zalvono.dscam.net.svswebapi.ApiSynocam
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.camera.add.SynoCamActivateGetInfoVo
import com.zalvono.dscam.webapi.param.camera.auth.SynoCamAddGetInfoParam

/** Camera.Synocam ActivateBatchGetInfo: the activation results of the job from the param's offset on. */
class SynoCamActivateGetInfoTask(private val param: SynoCamAddGetInfoParam) : NetworkTask<Any, Any, SynoCamActivateGetInfoVo>() {

    override fun doNetworkAction(): SynoCamActivateGetInfoVo {
        val request = ApiSynocam<SynoCamActivateGetInfoVo>(SynoCamActivateGetInfoVo::class.java)
        request.setApiMethod(ApiSynocam.METHOD_GET_INFO)
        request.setApiVersion(ApiSynocam.API_VERSION)
        request.putParams(param.pairs)

        // A null or differently typed reply makes this cast throw, so callers always receive a
        // SynoCamActivateGetInfoVo.
        val responseVo = request.call() as SynoCamActivateGetInfoVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

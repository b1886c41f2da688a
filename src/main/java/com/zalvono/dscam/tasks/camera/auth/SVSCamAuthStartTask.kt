/*
 * Builds one ApiSVSCamCap request for METHOD_START at API_VERSION and adds the param's pairs. It
 * sends the request once with call and returns the reply after checkApiResultIsValid has been run
 * on it.
 */
package com.zalvono.dscam.tasks.camera.auth

import com.zalvono.dscam.net.svswebapi.ApiSVSCamCap
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.camera.add.SynoCamAddStartVo
import com.zalvono.dscam.webapi.param.camera.auth.SVSCamAuthStartParam

/** CameraCap CamBatAddVerifyStart: tests logging in to the param's cameras; the reply holds the job pid. */
class SVSCamAuthStartTask(private val param: SVSCamAuthStartParam) : NetworkTask<Any, Any, SynoCamAddStartVo>() {

    override fun doNetworkAction(): SynoCamAddStartVo {
        val request = ApiSVSCamCap<SynoCamAddStartVo>(SynoCamAddStartVo::class.java)
        request.setApiMethod(ApiSVSCamCap.METHOD_START)
        request.setApiVersion(ApiSVSCamCap.API_VERSION)
        request.putParams(param.pairs)

        // The cast matches the SynoCamAddStartVo class given to the request, so a reply of any
        // other type throws ClassCastException.
        val responseVo = request.call() as SynoCamAddStartVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

/*
 * Builds one ApiSVSCamCap request for METHOD_GET_INFO at API_VERSION and adds the param's pairs as
 * its parameters. It then sends the request with call and returns the reply once
 * checkApiResultIsValid has seen it.
 */
package com.zalvono.dscam.tasks.camera.auth

import com.zalvono.dscam.net.svswebapi.ApiSVSCamCap
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamAuthGetInfoVo
import com.zalvono.dscam.webapi.param.camera.auth.SynoCamAddGetInfoParam

/** CameraCap CamBatAddVerifyGetInfo: the login results of the job from the param's offset on. */
class SVSCamAuthGetInfoTask(private val param: SynoCamAddGetInfoParam) : NetworkTask<Any, Any, SVSCamAuthGetInfoVo>() {

    override fun doNetworkAction(): SVSCamAuthGetInfoVo {
        val request = ApiSVSCamCap<SVSCamAuthGetInfoVo>(SVSCamAuthGetInfoVo::class.java)
        request.setApiMethod(ApiSVSCamCap.METHOD_GET_INFO)
        request.setApiVersion(ApiSVSCamCap.API_VERSION)
        request.putParams(param.pairs)

        // The cast matches the SVSCamAuthGetInfoVo class the request was built with, so a reply of
        // any other type throws ClassCastException here.
        val responseVo = request.call() as SVSCamAuthGetInfoVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

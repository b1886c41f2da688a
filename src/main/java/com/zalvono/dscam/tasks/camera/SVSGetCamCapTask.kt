/*
 * Fetches a camera model's capability. doNetworkAction sets the CameraCap method and version, adds
 * the param's pairs, blocks on call(), passes the reply through checkApiResultIsValid and returns
 * it.
 */
package com.zalvono.dscam.tasks.camera

import com.zalvono.dscam.net.svswebapi.ApiSVSCamCap
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.webapi.param.camera.SVSCamCapParam
import com.zalvono.svslib.core.vos.cam.SVSCamCapVo

/** CameraCap CamCap: the capability of the camera model the param names. */
class SVSGetCamCapTask(private val param: SVSCamCapParam) : NetworkTask<Any, Any, SVSCamCapVo>() {

    override fun doNetworkAction(): SVSCamCapVo {
        val apiRequest = ApiSVSCamCap<SVSCamCapVo>(SVSCamCapVo::class.java)
        apiRequest.setApiMethod(ApiSVSCamCap.METHOD_CAM_CAP)
        apiRequest.setApiVersion(ApiSVSCamCap.API_VERSION)
        apiRequest.putParams(param.pairs)

        // A null or differently typed reply makes this cast throw rather than return.
        val responseVo = apiRequest.call() as SVSCamCapVo
        checkApiResultIsValid(apiRequest, responseVo)
        return responseVo
    }
}

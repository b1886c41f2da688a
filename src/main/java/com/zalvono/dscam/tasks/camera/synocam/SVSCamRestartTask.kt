/*
 * Sends one ApiSrvCamera request for SZ_METHOD_FORCE_RESTART at API_VERSION_NINTH with the simple
 * id param's pairs. It returns the reply, a plain BasicVo, after checkApiResultIsValid has seen
 * it.
 */
package com.zalvono.dscam.tasks.camera.synocam

import com.zalvono.dscam.net.svswebapi.ApiSrvCamera
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.svslib.core.vos.BasicVo

/** Camera ForceRestartCam: restarts the param's camera. */
class SVSCamRestartTask(private val param: SVSCamSimpleIdParam) : NetworkTask<Any, Any, BasicVo>() {

    override fun doNetworkAction(): BasicVo {
        val request = ApiSrvCamera<BasicVo>(BasicVo::class.java)
        request.setApiMethod(ApiSrvCamera.SZ_METHOD_FORCE_RESTART)
        request.setApiVersion(ApiSrvCamera.API_VERSION_NINTH)
        request.putParams(param.pairs)

        // Only what BasicVo holds comes back from the restart request.
        val responseVo = request.call() as BasicVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

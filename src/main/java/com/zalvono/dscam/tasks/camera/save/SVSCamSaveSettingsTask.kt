/*
 * Sends one ApiSrvCamera request for SZ_METHOD_SAVE with the param's pairs and returns the reply
 * after checkApiResultIsValid. It runs at API_VERSION_NINTH, not the API_VERSION constant that the
 * Wizard and Event tasks use.
 */
package com.zalvono.dscam.tasks.camera.save

import com.zalvono.dscam.net.svswebapi.ApiSrvCamera
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveSimpleIdParam
import com.zalvono.svslib.core.vos.cam.SVSCamListVo

/** Camera Save: saves the settings the param names on the camera with its id. */
class SVSCamSaveSettingsTask(private val param: SVSCamSaveSimpleIdParam) : NetworkTask<Any, Any, SVSCamListVo>() {

    override fun doNetworkAction(): SVSCamListVo {
        val request = ApiSrvCamera<SVSCamListVo>(SVSCamListVo::class.java)
        request.setApiMethod(ApiSrvCamera.SZ_METHOD_SAVE)
        request.setApiVersion(ApiSrvCamera.API_VERSION_NINTH)
        request.putParams(param.pairs)

        // The reply comes back as an SVSCamListVo rather than a plain BasicVo.
        val responseVo = request.call() as SVSCamListVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

/*
 * Sends one ApiSVSCamEvent request for METHOD_AD_PARAM_SAVE at API_VERSION with the param's pairs.
 * It returns the reply, a plain BasicVo, after checkApiResultIsValid has seen it.
 */
package com.zalvono.dscam.tasks.camera.edit

import com.zalvono.dscam.net.svswebapi.ApiSVSCamEvent
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamADSaveParam
import com.zalvono.svslib.core.vos.BasicVo

/** Camera.Event ADParamSave: saves the param's audio detection settings. */
class SVSCamSaveADTask(private val param: SVSCamADSaveParam) : NetworkTask<Any, Any, BasicVo>() {

    override fun doNetworkAction(): BasicVo {
        val request = ApiSVSCamEvent<BasicVo>(BasicVo::class.java)
        request.setApiMethod(ApiSVSCamEvent.METHOD_AD_PARAM_SAVE)
        request.setApiVersion(ApiSVSCamEvent.API_VERSION)
        request.putParams(param.pairs)

        // The reply carries only what BasicVo holds and gives back none of the settings that were
        // saved.
        val responseVo = request.call() as BasicVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

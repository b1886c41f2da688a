/*
 * Sends one ApiSVSCamEvent request for METHOD_AUDIO_ENUM at API_VERSION, with its parameters taken
 * from the simple id param's pairs. It returns the reply once checkApiResultIsValid has seen it.
 */
package com.zalvono.dscam.tasks.camera.edit

import com.zalvono.dscam.net.svswebapi.ApiSVSCamEvent
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.camera.edit.SVSCamAudioEnumVo
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam

/** Camera.Event AudioEnum: the audio detection settings of the param's camera. */
class SVSCamGetADTask(private val param: SVSCamSimpleIdParam) : NetworkTask<Any, Any, SVSCamAudioEnumVo>() {

    override fun doNetworkAction(): SVSCamAudioEnumVo {
        val request = ApiSVSCamEvent<SVSCamAudioEnumVo>(SVSCamAudioEnumVo::class.java)
        request.setApiMethod(ApiSVSCamEvent.METHOD_AUDIO_ENUM)
        request.setApiVersion(ApiSVSCamEvent.API_VERSION)
        request.putParams(param.pairs)

        // The reply is cast to SVSCamAudioEnumVo, the same class that was handed to the request
        // when it was built.
        val responseVo = request.call() as SVSCamAudioEnumVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

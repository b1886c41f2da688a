/*
 * Sends one ApiSVSCamEvent request for METHOD_TAMPERING_ENUM at API_VERSION, with its parameters
 * taken from the simple id param's pairs. It returns the reply after checkApiResultIsValid has
 * been run on it.
 */
package com.zalvono.dscam.tasks.camera.edit

import com.zalvono.dscam.net.svswebapi.ApiSVSCamEvent
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.camera.edit.SVSCamTamperingEnumVo
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam

/** Camera.Event TamperingEnum: the tampering detection settings of the param's camera. */
class SVSCamGetTDTask(private val param: SVSCamSimpleIdParam) : NetworkTask<Any, Any, SVSCamTamperingEnumVo>() {

    override fun doNetworkAction(): SVSCamTamperingEnumVo {
        val request = ApiSVSCamEvent<SVSCamTamperingEnumVo>(SVSCamTamperingEnumVo::class.java)
        request.setApiMethod(ApiSVSCamEvent.METHOD_TAMPERING_ENUM)
        request.setApiVersion(ApiSVSCamEvent.API_VERSION)
        request.putParams(param.pairs)

        // The reply is cast to SVSCamTamperingEnumVo, the class that was handed to the request, so
        // a reply of any other type throws ClassCastException.
        val responseVo = request.call() as SVSCamTamperingEnumVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

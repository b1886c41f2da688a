/*
 * Sends one ApiSVSCamEvent request for METHOD_MOTION_ENUM at API_VERSION, with its parameters
 * taken from the simple id param's pairs. It returns the reply once checkApiResultIsValid has seen
 * it.
 */
package com.zalvono.dscam.tasks.camera.edit

import com.zalvono.dscam.net.svswebapi.ApiSVSCamEvent
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.camera.edit.SVSCamMotionEnumVo
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam

/** Camera.Event MotionEnum: the motion detection settings of the param's camera. */
class SVSCamGetMDTask(private val param: SVSCamSimpleIdParam) : NetworkTask<Any, Any, SVSCamMotionEnumVo>() {

    override fun doNetworkAction(): SVSCamMotionEnumVo {
        val request = ApiSVSCamEvent<SVSCamMotionEnumVo>(SVSCamMotionEnumVo::class.java)
        request.setApiMethod(ApiSVSCamEvent.METHOD_MOTION_ENUM)
        request.setApiVersion(ApiSVSCamEvent.API_VERSION)
        request.putParams(param.pairs)

        // The reply is cast to SVSCamMotionEnumVo, the same class that was handed to the request,
        // so any other type throws here.
        val responseVo = request.call() as SVSCamMotionEnumVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

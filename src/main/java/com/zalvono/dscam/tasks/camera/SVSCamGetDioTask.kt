/*
 * Reads the digital input and output settings of one camera. doNetworkAction sets the event API's
 * method and version, adds the param's pairs, blocks on call(), checks the result and returns it.
 */
package com.zalvono.dscam.tasks.camera

import com.zalvono.dscam.net.svswebapi.ApiSVSCamEvent
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.camera.SVSCamGetDioVo
import com.zalvono.dscam.webapi.param.camera.SVSCamGetDioParam

/** Camera.Event DioParamGet: the digital inputs and outputs of the param's camera. */
class SVSCamGetDioTask(private val param: SVSCamGetDioParam) : NetworkTask<Any, Any, SVSCamGetDioVo>() {

    override fun doNetworkAction(): SVSCamGetDioVo {
        val request = ApiSVSCamEvent<SVSCamGetDioVo>(SVSCamGetDioVo::class.java)
        request.setApiMethod(ApiSVSCamEvent.METHOD_DIO_PARAM_GET)
        request.setApiVersion(ApiSVSCamEvent.API_VERSION)
        request.putParams(param.pairs)

        // If call() returns null or another type, this cast throws instead of handing on a wrong
        // value.
        val responseVo = request.call() as SVSCamGetDioVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

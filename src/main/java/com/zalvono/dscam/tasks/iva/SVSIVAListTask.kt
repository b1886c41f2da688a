/*
 * Builds one ApiSVSIVA request for METHOD_LIST_TASK at API_VERSION and adds the get-info param's
 * pairs. It sends the request once and returns the reply after checkApiResultIsValid.
 */
package com.zalvono.dscam.tasks.iva

import com.zalvono.dscam.net.svswebapi.ApiSVSIVA
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.webapi.param.camera.edit.SVSIVAGetInfoParam
import com.zalvono.dscam.vos.svswebapi.iva.SVSIVAListVo

/** Lists the IVA (smart detection) tasks of a camera. */
class SVSIVAListTask(
    private val param: SVSIVAGetInfoParam
) : NetworkTask<Any, Any, SVSIVAListVo>() {

    override fun doNetworkAction(): SVSIVAListVo {
        val request = ApiSVSIVA<SVSIVAListVo>(SVSIVAListVo::class.java)
        request.setApiMethod(ApiSVSIVA.METHOD_LIST_TASK)
        request.setApiVersion(ApiSVSIVA.API_VERSION)
        request.putParams(param.pairs)

        // The reply is cast to SVSIVAListVo, the class the request was built with.
        val responseVo = request.call() as SVSIVAListVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

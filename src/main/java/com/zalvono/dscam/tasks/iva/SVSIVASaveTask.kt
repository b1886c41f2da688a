/*
 * Builds one ApiSVSIVA request for METHOD_SAVE_TASK at API_VERSION and adds the param's pairs. It
 * sends the request once and returns the reply after checkApiResultIsValid.
 */
package com.zalvono.dscam.tasks.iva

import com.zalvono.dscam.net.svswebapi.ApiSVSIVA
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.webapi.param.iva.SVSIVASaveParam
import com.zalvono.dscam.vos.svswebapi.iva.SVSIVASaveVo

/** Creates or edits an IVA task with the param's settings. */
class SVSIVASaveTask(
    private val param: SVSIVASaveParam
) : NetworkTask<Any, Any, SVSIVASaveVo>() {

    override fun doNetworkAction(): SVSIVASaveVo {
        val request = ApiSVSIVA<SVSIVASaveVo>(SVSIVASaveVo::class.java)
        request.setApiMethod(ApiSVSIVA.METHOD_SAVE_TASK)
        request.setApiVersion(ApiSVSIVA.API_VERSION)
        request.putParams(param.pairs)

        // The reply is cast to SVSIVASaveVo, the class the request was built with.
        val responseVo = request.call() as SVSIVASaveVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

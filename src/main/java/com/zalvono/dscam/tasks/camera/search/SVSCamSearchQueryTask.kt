/*
 * Builds one ApiSVSCamSearch request for METHOD_GET_INFO at API_VERSION and adds the param's
 * pairs. It sends the request once per run and returns the reply after checkApiResultIsValid, so
 * each further poll of the search needs a new run.
 */
package com.zalvono.dscam.tasks.camera.search

import com.zalvono.dscam.net.svswebapi.ApiSVSCamSearch
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamSearchQueryVo
import com.zalvono.dscam.webapi.param.camera.add.SVSCamSearchQueryParam

/** Camera.Search GetInfo: the cameras the search job of the param has found from its offset on. */
class SVSCamSearchQueryTask(private val param: SVSCamSearchQueryParam) : NetworkTask<Any, Any, SVSCamSearchQueryVo>() {

    override fun doNetworkAction(): SVSCamSearchQueryVo {
        val request = ApiSVSCamSearch<SVSCamSearchQueryVo>(SVSCamSearchQueryVo::class.java)
        request.setApiMethod(ApiSVSCamSearch.METHOD_GET_INFO)
        request.setApiVersion(ApiSVSCamSearch.API_VERSION)
        request.putParams(param.pairs)

        // The reply is cast to SVSCamSearchQueryVo, the class the request was built with.
        val responseVo = request.call() as SVSCamSearchQueryVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

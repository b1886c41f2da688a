package com.zalvono.dscam.tasks.camera.search

import com.zalvono.dscam.net.svswebapi.ApiSVSCamSearch
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamSearchStartVo

/** Camera.Search Start: starts searching the LAN for cameras; the reply holds the search job pid. */
class SVSCamSearchStartTask() : NetworkTask<Any, Any, SVSCamSearchStartVo>() {

    override fun doNetworkAction(): SVSCamSearchStartVo {
        val request = ApiSVSCamSearch<SVSCamSearchStartVo>(SVSCamSearchStartVo::class.java)
        request.setApiMethod(ApiSVSCamSearch.METHOD_START)
        request.setApiVersion(ApiSVSCamSearch.API_VERSION)

        val responseVo = request.call() as SVSCamSearchStartVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

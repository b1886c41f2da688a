/*
 * Fetches the camera-model enumeration (SynocamModelEnum) from the camera-capability API at
 * version 1, with no parameters, and returns it once checkApiResultIsValid has seen it.
 */
package com.zalvono.dscam.tasks.camera

import com.zalvono.dscam.net.svswebapi.ApiSVSCamCap
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.camera.SynoCamModelEnumVo

class SVSGetSynoCamModelEnumTask : NetworkTask<Any, Any, SynoCamModelEnumVo>() {

    override fun doNetworkAction(): SynoCamModelEnumVo {
        // Request
        val apiRequest = ApiSVSCamCap<SynoCamModelEnumVo>(SynoCamModelEnumVo::class.java)
        apiRequest.setApiMethod("SynocamModelEnum")
        apiRequest.setApiVersion(1)

        // Response
        val responseVo = apiRequest.call() as SynoCamModelEnumVo

        // Check result is valid
        checkApiResultIsValid(apiRequest, responseVo)

        return responseVo
    }
}

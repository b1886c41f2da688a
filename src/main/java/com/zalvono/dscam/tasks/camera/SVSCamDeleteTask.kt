/*
 * Deletes cameras through the Camera API's Delete method. The version is worked out at run time
 * and drives both the request version and the shape of the parameters, and the reply is checked
 * before it is returned.
 */
package com.zalvono.dscam.tasks.camera

import com.zalvono.dscam.net.WebAPI
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.webapi.param.camera.SVSCamDeleteParam
import com.zalvono.svslib.core.vos.BasicVo

class SVSCamDeleteTask(
    private val param: SVSCamDeleteParam
) : NetworkTask<Any, Any, BasicVo>() {

    override fun doNetworkAction(): BasicVo {
        // Takes the highest version WebAPI knows for the Camera API, or 7 when it has no entry for
        // it.
        var supportedVersion = WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.Camera")?.maxVersion
            ?: 7
        // The param class maps that maximum to the version Delete is sent with. The pairs below
        // are built for this same value, so the version and the parameter shape match.
        supportedVersion = SVSCamDeleteParam.apiVersionFor(supportedVersion)

        // Request
        val request = ApiSrvCamera<BasicVo>(BasicVo::class.java)
        request.setApiMethod("Delete")
        request.setApiVersion(supportedVersion)
        request.putParams(param.pairsFor(supportedVersion))

        // Response
        val responseVo = request.call() as BasicVo

        // Check result is valid
        checkApiResultIsValid(request, responseVo)

        return responseVo
    }
}

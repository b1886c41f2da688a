/*
 * Builds one ApiSVSCamWizard request for METHOD_SAVE_EASY at API_VERSION and adds the param's
 * pairs. It sends the request with call and returns the reply after checkApiResultIsValid has seen
 * it.
 */
package com.zalvono.dscam.tasks.camera.save

import com.zalvono.dscam.net.svswebapi.ApiSVSCamWizard
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamSaveVo
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveParam

/** Camera.Wizard CamBatAddSaveEasy: saves the chosen cameras on the server; the reply holds the job pid. */
class SVSCamSaveTask(private val param: SVSCamSaveParam) : NetworkTask<Any, Any, SVSCamSaveVo>() {

    override fun doNetworkAction(): SVSCamSaveVo {
        val request = ApiSVSCamWizard<SVSCamSaveVo>(SVSCamSaveVo::class.java)
        request.setApiMethod(ApiSVSCamWizard.METHOD_SAVE_EASY)
        request.setApiVersion(ApiSVSCamWizard.API_VERSION)
        request.putParams(param.pairs)

        // The reply is cast to SVSCamSaveVo, the class given to the request, so a reply of any
        // other type throws ClassCastException.
        val responseVo = request.call() as SVSCamSaveVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

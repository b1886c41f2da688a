/*
 * Builds one ApiSVSCamWizard request for METHOD_ADD_PROCESS_DONE at API_VERSION and adds the
 * param's pairs. It sends the request with call and returns the reply after checkApiResultIsValid
 * has been run on it.
 */
package com.zalvono.dscam.tasks.camera.save

import com.zalvono.dscam.net.svswebapi.ApiSVSCamWizard
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamSaveDoneVo
import com.zalvono.dscam.webapi.param.camera.save.SVSCamAddDoneParam

/** Camera.Wizard BatAddProgressDone: ends the add-camera save job of the param. */
class SVSCamSaveDoneTask(private val param: SVSCamAddDoneParam) : NetworkTask<Any, Any, SVSCamSaveDoneVo>() {

    override fun doNetworkAction(): SVSCamSaveDoneVo {
        val request = ApiSVSCamWizard<SVSCamSaveDoneVo>(SVSCamSaveDoneVo::class.java)
        request.setApiMethod(ApiSVSCamWizard.METHOD_ADD_PROCESS_DONE)
        request.setApiVersion(ApiSVSCamWizard.API_VERSION)
        request.putParams(param.pairs)

        // The reply is cast to SVSCamSaveDoneVo, the class given to the request, so a reply of any
        // other type throws ClassCastException.
        val responseVo = request.call() as SVSCamSaveDoneVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

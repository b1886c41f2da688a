/*
 * Builds one ApiSVSCamWizard request for METHOD_GET_SAVE_PROGRESS at API_VERSION and adds the
 * param's pairs. It sends the request once per run and returns the reply after
 * checkApiResultIsValid. Each further progress reading takes another run of this task.
 */
package com.zalvono.dscam.tasks.camera.save

import com.zalvono.dscam.net.svswebapi.ApiSVSCamWizard
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamSaveProgressVo
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveProgressParam

/** Camera.Wizard GetBatSaveProgress: how far the save job of the param has got. */
class SVSCamSaveProgressTask(private val param: SVSCamSaveProgressParam) : NetworkTask<Any, Any, SVSCamSaveProgressVo>() {

    override fun doNetworkAction(): SVSCamSaveProgressVo {
        val request = ApiSVSCamWizard<SVSCamSaveProgressVo>(SVSCamSaveProgressVo::class.java)
        request.setApiMethod(ApiSVSCamWizard.METHOD_GET_SAVE_PROGRESS)
        request.setApiVersion(ApiSVSCamWizard.API_VERSION)
        request.putParams(param.pairs)

        // The reply is cast to SVSCamSaveProgressVo, the class the request was built with.
        val responseVo = request.call() as SVSCamSaveProgressVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

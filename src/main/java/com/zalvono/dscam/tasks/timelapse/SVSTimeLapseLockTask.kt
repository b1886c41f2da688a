package com.zalvono.DScam.tasks.timelapse

import com.zalvono.DScam.net.WebAPI
import com.zalvono.DScam.net.svswebapi.ApiSVSTimeLapseRecording
import com.zalvono.DScam.tasks.NetworkTask
import com.zalvono.DScam.vos.BasicVo
import com.zalvono.DScam.webapi.param.timelapse.TimeLapseLockParam

/**
 * BasicVo here is com.zalvono.DScam.vos.BasicVo, not the svslib class used by the list and delete
 * log forms.
 */
class SVSTimeLapseLockTask(private val param: TimeLapseLockParam) : NetworkTask<Any, Any, BasicVo>() {

    override fun doNetworkAction(): BasicVo {
        val apiInfo = WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.TimeLapse.Recording")
        val request = ApiSVSTimeLapseRecording<BasicVo>(BasicVo::class.java).apply {
            setApiMethod("Lock")
            setApiVersion(apiInfo.maxVersion)
            putParams(param.pairs)
        }
        val result: BasicVo = request.call()
        checkApiResultIsValid(request, result)
        return result
    }
}

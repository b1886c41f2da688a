/*
 * Locks time-lapse recordings with Lock, at the maxVersion that WebAPI reports for the time-lapse
 * recording API. The reply is parsed as BasicVo, with no dedicated value object.
 */
package com.zalvono.dscam.tasks.timelapse

import com.zalvono.dscam.net.WebAPI
import com.zalvono.dscam.net.svswebapi.ApiSVSTimeLapseRecording
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.BasicVo
import com.zalvono.dscam.webapi.param.timelapse.TimeLapseLockParam

/**
 * BasicVo here is com.zalvono.dscam.vos.BasicVo, not the svslib class used by the list and delete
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
        // The generic BasicVo is returned only when checkApiResultIsValid returns normally.
        checkApiResultIsValid(request, result)
        return result
    }
}

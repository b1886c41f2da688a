package com.zalvono.DScam.tasks.timelapse

import com.zalvono.DScam.net.WebAPI
import com.zalvono.DScam.net.svswebapi.ApiSVSTimeLapseRecording
import com.zalvono.DScam.tasks.NetworkTask
import com.zalvono.DScam.vos.BasicVo
import com.zalvono.DScam.webapi.param.timelapse.TimeLapseUnlockParam

/**
 * Mirrors SVSTimeLapseLockTask with the Unlock method; keep the two in step when changing either.
 */
class SVSTimeLapseUnlockTask(private val param: TimeLapseUnlockParam) : NetworkTask<Any, Any, BasicVo>() {

    override fun doNetworkAction(): BasicVo {
        val apiInfo = WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.TimeLapse.Recording")
        val request = ApiSVSTimeLapseRecording<BasicVo>(BasicVo::class.java).apply {
            setApiMethod("Unlock")
            setApiVersion(apiInfo.maxVersion)
            putParams(param.pairs)
        }
        val result: BasicVo = request.call()
        checkApiResultIsValid(request, result)
        return result
    }
}

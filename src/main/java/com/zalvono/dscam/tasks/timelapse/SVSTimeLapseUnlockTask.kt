/*
 * Unlocks time-lapse recordings with Unlock. It follows the lock task step for step, from the
 * maxVersion lookup on the time-lapse recording API to the BasicVo reply. It differs only in the
 * method name it sends and in its parameter class.
 */
package com.zalvono.dscam.tasks.timelapse

import com.zalvono.dscam.net.WebAPI
import com.zalvono.dscam.net.svswebapi.ApiSVSTimeLapseRecording
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.BasicVo
import com.zalvono.dscam.webapi.param.timelapse.TimeLapseUnlockParam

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

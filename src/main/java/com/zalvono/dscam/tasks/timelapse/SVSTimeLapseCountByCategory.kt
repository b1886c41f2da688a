package com.zalvono.DScam.tasks.timelapse

import com.zalvono.DScam.net.WebAPI
import com.zalvono.DScam.net.svswebapi.ApiSVSTimeLapseRecording
import com.zalvono.DScam.tasks.NetworkTask
import com.zalvono.DScam.vos.svswebapi.timelapse.SVSTimeLapseCountListVo
import com.zalvono.DScam.webapi.param.timelapse.TimeLapseCountByCategoryParam

/**
 * Counts time-lapse recordings by category, always using the highest version known for the
 * recording API.
 */
class SVSTimeLapseCountByCategory(private val param: TimeLapseCountByCategoryParam) : NetworkTask<Any, Any, SVSTimeLapseCountListVo>() {

    override fun doNetworkAction(): SVSTimeLapseCountListVo {
        val apiInfo = WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.TimeLapse.Recording")
        val request = ApiSVSTimeLapseRecording<SVSTimeLapseCountListVo>(SVSTimeLapseCountListVo::class.java).apply {
            setApiMethod("CountByCategory")
            // The version follows maxVersion from getKnownAPI, not a pinned number, so it changes
            // with what WebAPI knows.
            setApiVersion(apiInfo.maxVersion)
            putParams(param.pairs)
        }
        val result: SVSTimeLapseCountListVo = request.call()
        checkApiResultIsValid(request, result)
        return result
    }
}

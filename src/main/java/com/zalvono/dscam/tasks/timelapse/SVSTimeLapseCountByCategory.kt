/*
 * Counts time-lapse recordings by category with CountByCategory on the time-lapse recording API.
 * The API version is not fixed: each run looks up the known API entry and uses its maxVersion. The
 * request is built inside doNetworkAction, not at construction.
 */
package com.zalvono.dscam.tasks.timelapse

import com.zalvono.dscam.net.WebAPI
import com.zalvono.dscam.net.svswebapi.ApiSVSTimeLapseRecording
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.timelapse.SVSTimeLapseCountListVo
import com.zalvono.dscam.webapi.param.timelapse.TimeLapseCountByCategoryParam

class SVSTimeLapseCountByCategory(private val param: TimeLapseCountByCategoryParam) : NetworkTask<Any, Any, SVSTimeLapseCountListVo>() {

    override fun doNetworkAction(): SVSTimeLapseCountListVo {
        // This lookup happens on every call, so a change to WebAPI's known APIs affects the next
        // run.
        val apiInfo = WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.TimeLapse.Recording")
        val request = ApiSVSTimeLapseRecording<SVSTimeLapseCountListVo>(SVSTimeLapseCountListVo::class.java).apply {
            setApiMethod("CountByCategory")
            setApiVersion(apiInfo.maxVersion)
            putParams(param.pairs)
        }
        val result: SVSTimeLapseCountListVo = request.call()
        checkApiResultIsValid(request, result)
        return result
    }
}

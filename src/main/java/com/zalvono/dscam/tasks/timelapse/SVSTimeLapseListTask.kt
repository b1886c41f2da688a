/*
 * Lists time-lapse recordings with List at the maxVersion of the time-lapse recording API and
 * returns an SVSRecListVo. Its log form type is SVSRecListLogVo. The class is open, so subclasses
 * can override doNetworkAction or getLogFormClassType.
 */
package com.zalvono.dscam.tasks.timelapse

import com.zalvono.dscam.net.WebAPI
import com.zalvono.dscam.net.svswebapi.ApiSVSTimeLapseRecording
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.webapi.param.timelapse.TimeLapseListParam
import com.zalvono.svslib.core.vos.BasicVo
import com.zalvono.svslib.core.vos.rec.SVSRecListLogVo
import com.zalvono.svslib.core.vos.rec.SVSRecListVo

open class SVSTimeLapseListTask(private val param: TimeLapseListParam) : NetworkTask<Any, Any, SVSRecListVo>() {

    override fun doNetworkAction(): SVSRecListVo {
        // The version is looked up on every run, so it follows whatever WebAPI holds when the task
        // runs.
        val apiInfo = WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.TimeLapse.Recording")
        val request = ApiSVSTimeLapseRecording<SVSRecListVo>(SVSRecListVo::class.java).apply {
            setApiMethod("List")
            setApiVersion(apiInfo.maxVersion)
            putParams(param.pairs)
        }
        val result: SVSRecListVo = request.call()
        checkApiResultIsValid(request, result)
        return result
    }

    override fun getLogFormClassType(): Class<out BasicVo>? {
        return SVSRecListLogVo::class.java
    }

    companion object {
        /**
         * This is a compile-time constant of 100, readable as SVSTimeLapseListTask.LIMIT_NUM
         * without an instance.
         */
        const val LIMIT_NUM = 100
    }
}

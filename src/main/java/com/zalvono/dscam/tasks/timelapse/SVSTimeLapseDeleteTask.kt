/*
 * Deletes time-lapse recordings with Delete, using the highest version listed for the time-lapse
 * recording API when the task runs. It returns the reply as an SVSRecListVo. Its log form type is
 * SVSRecListLogVo, the same class the list task uses.
 */
package com.zalvono.dscam.tasks.timelapse

import com.zalvono.dscam.net.WebAPI
import com.zalvono.dscam.net.svswebapi.ApiSVSTimeLapseRecording
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.webapi.param.timelapse.TimeLapseDeleteParam
import com.zalvono.svslib.core.vos.BasicVo
import com.zalvono.svslib.core.vos.rec.SVSRecListLogVo
import com.zalvono.svslib.core.vos.rec.SVSRecListVo

class SVSTimeLapseDeleteTask(private val param: TimeLapseDeleteParam) : NetworkTask<Any, Any, SVSRecListVo>() {

    override fun doNetworkAction(): SVSRecListVo {
        val apiInfo = WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.TimeLapse.Recording")
        val request = ApiSVSTimeLapseRecording<SVSRecListVo>(SVSRecListVo::class.java).apply {
            setApiMethod("Delete")
            setApiVersion(apiInfo.maxVersion)
            putParams(param.pairs)
        }
        val result: SVSRecListVo = request.call()
        checkApiResultIsValid(request, result)
        return result
    }

    /**
     * This returns the svslib log class SVSRecListLogVo, which is not the reply type SVSRecListVo.
     */
    override fun getLogFormClassType(): Class<out BasicVo>? {
        return SVSRecListLogVo::class.java
    }
}

/*
 * Asks for the progress of a range export with GetRangeExportProgress, API version 6, sent to the
 * dsId that the parameter carries. Unlike the encryption and time-lapse tasks, this task builds
 * its request once, as a public property, when it is constructed. doNetworkAction then only sends
 * that request and validates the reply.
 */
package com.zalvono.dscam.tasks.recording

import com.zalvono.dscam.net.svswebapi.ApiSrvEvent
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.webapi.param.recording.RecordingGetRangeExportProgressParam
import com.zalvono.svslib.core.vos.rec.SVSRecGetRangeExportProgressVo

class SVSRecordingGetRangeExportProgressTask(private val param: RecordingGetRangeExportProgressParam) :
        NetworkTask<Any, Any, SVSRecGetRangeExportProgressVo>() {
    /**
     * The dsId is read from param when the task is created, not when it runs.
     */
    val request: ApiSrvEvent<SVSRecGetRangeExportProgressVo> =
            ApiSrvEvent<SVSRecGetRangeExportProgressVo>(SVSRecGetRangeExportProgressVo::class.java).apply {
                setApiMethod("GetRangeExportProgress")
                setApiVersion(6)
                setDsId(param.dsId)
                putParams(param.pairs)
            }

    override fun doNetworkAction(): SVSRecGetRangeExportProgressVo {
        val result: SVSRecGetRangeExportProgressVo = request.call()
        checkApiResultIsValid(request, result)
        return result
    }
}

/*
 * Starts a range export with RangeExport, API version 6, sending the parameter's dsId and pairs.
 * It returns the SVSRecRangeExportVo after checkApiResultIsValid returns normally.
 */
package com.zalvono.dscam.tasks.recording

import com.zalvono.dscam.net.svswebapi.ApiSrvEvent
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.webapi.param.recording.RecordingRangeExportParam
import com.zalvono.svslib.core.vos.rec.SVSRecRangeExportVo

class SVSRecordingRangeExportTask(private val param: RecordingRangeExportParam) :
        NetworkTask<Any, Any, SVSRecRangeExportVo>() {
    /**
     * This property is public and is built during construction, so the dsId and pairs are taken
     * from param at that moment.
     */
    val request: ApiSrvEvent<SVSRecRangeExportVo> =
            ApiSrvEvent<SVSRecRangeExportVo>(SVSRecRangeExportVo::class.java).apply {
                setApiMethod("RangeExport")
                setApiVersion(6)
                setDsId(param.dsId)
                putParams(param.pairs)
            }

    override fun doNetworkAction(): SVSRecRangeExportVo {
        val result = request.call()
        checkApiResultIsValid(request, result)
        return result
    }
}

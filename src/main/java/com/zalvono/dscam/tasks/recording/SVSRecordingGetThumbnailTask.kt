/*
 * Builds an event API request for the GetThumbnail method at version 5 from the parameter's dsId
 * and pairs, calls it, and returns the parsed thumbnail list once the shared result check has run.
 */
package com.zalvono.dscam.tasks.recording

import com.zalvono.dscam.net.svswebapi.ApiSrvEvent
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.webapi.param.recording.RecordingGetThumbnailParam
import com.zalvono.svslib.core.vos.rec.SVSRecThumbnailListVo

/**
 *  Get the recording thumbnail from the Surveillance Station
 */
class SVSRecordingGetThumbnailTask(private val param: RecordingGetThumbnailParam) : NetworkTask<Any, Any, SVSRecThumbnailListVo>() {

    override fun doNetworkAction(): SVSRecThumbnailListVo {

        val apiSrvEvent = ApiSrvEvent<SVSRecThumbnailListVo>(SVSRecThumbnailListVo::class.java).apply {
            // The target server comes from param.dsId, while the method name and version are fixed
            // here.
            setDsId(param.dsId)
            setApiMethod("GetThumbnail")
            setApiVersion(5)
            putParams(param.pairs)
        }

        val recThumbnailListVo = apiSrvEvent.call()
        checkApiResultIsValid(apiSrvEvent, recThumbnailListVo)

        return recThumbnailListVo
    }

}

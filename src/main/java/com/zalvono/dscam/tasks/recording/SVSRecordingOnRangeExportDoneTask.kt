/*
 * Reports that a range export is done, using OnRangeExportDone, API version 6, on the parameter's
 * dsId. The reply comes back as a raw InputStream, not a parsed value object. As in the other
 * range-export tasks, the request is put together when the task is constructed.
 */
package com.zalvono.dscam.tasks.recording

import com.zalvono.dscam.net.svswebapi.ApiSrvEvent
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.webapi.param.recording.RecordingOnRangeExportDoneParam
import java.io.InputStream

class SVSRecordingOnRangeExportDoneTask(private val param: RecordingOnRangeExportDoneParam) :
        NetworkTask<Any, Any, InputStream>() {
    val request: ApiSrvEvent<InputStream> =
            ApiSrvEvent<InputStream>(InputStream::class.java).apply {
                setApiMethod("OnRangeExportDone")
                setApiVersion(6)
                setDsId(param.dsId)
                putParams(param.pairs)
            }

    override fun doNetworkAction(): InputStream {
        // The stream is checked by checkApiResultIsValid and then returned as it is, without being
        // read here.
        val result: InputStream = request.call()
        checkApiResultIsValid(request, result)
        return result
    }
}

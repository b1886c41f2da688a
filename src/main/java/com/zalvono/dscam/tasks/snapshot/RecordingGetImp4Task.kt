/*
 * Supplies GetImp4Task with an event API GetThumbnail request at version 5, taking its parameters,
 * source folder and file name from the given SVSRecordingImp4Param, and the base class writes the
 * streamed response to an .mp4 file.
 */
package com.zalvono.dscam.tasks.snapshot

import com.zalvono.dscam.net.ApiRequest
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent
import com.zalvono.dscam.webapi.param.imp4.SVSRecordingImp4Param
import java.io.InputStream

class RecordingGetImp4Task(private val param: SVSRecordingImp4Param) : GetImp4Task() {
    override val imp4QuerySource = param.imp4QuerySource
    override val fileName = param.fileName

    override fun getRequest(): ApiRequest<InputStream> {
        return ApiSrvEvent<InputStream>(InputStream::class.java).apply {
            setApiMethod("GetThumbnail")
            setApiVersion(5)
            putParams(param.pairs)
        }
    }
}

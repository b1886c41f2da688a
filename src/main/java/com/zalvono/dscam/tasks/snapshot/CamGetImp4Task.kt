/*
 * Supplies GetImp4Task with a camera GetSnapshot request at version 1, taking its parameters,
 * source folder and file name from the given SVSCameraIpm4Param, and the base class writes the
 * streamed response to the cache file.
 */
package com.zalvono.dscam.tasks.snapshot

import com.zalvono.dscam.net.ApiRequest
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera
import com.zalvono.dscam.webapi.param.imp4.SVSCameraIpm4Param
import java.io.InputStream

class CamGetImp4Task(private val param: SVSCameraIpm4Param) : GetImp4Task() {
    override val imp4QuerySource = param.imp4QuerySource
    override val fileName = param.fileName
    override fun getRequest(): ApiRequest<InputStream> {
        return ApiSrvCamera<InputStream>(InputStream::class.java).apply {
            setApiMethod("GetSnapshot")
            setApiVersion(1)
            putParams(param.pairs)
        }
    }
}

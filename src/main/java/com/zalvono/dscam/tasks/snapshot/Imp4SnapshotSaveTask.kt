/*
 * Asks the server, through the event API's RetrospectImgSave method at version 6, to save the
 * image described by the parameter pairs and returns the basic result, or null without a request
 * when WebAPI does not know the event API.
 */
package com.zalvono.dscam.tasks.snapshot

import com.zalvono.dscam.net.WebAPI
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.webapi.param.imp4.SVSRetrospectImp4SnapshotParam
import com.zalvono.svslib.core.vos.BasicVo

class Imp4SnapshotSaveTask(private val param: SVSRetrospectImp4SnapshotParam) : NetworkTask<Any, Any, BasicVo>() {
    override fun doNetworkAction(): BasicVo? {

        // Check if the event API is available or not
        val eventApi = WebAPI.getInstance().getKnownAPI(ApiSrvEvent.GetSupportedApiName())

        return if (eventApi == null) {
            null
        } else {
            ApiSrvEvent<BasicVo>(BasicVo::class.java).apply {
                setApiMethod("RetrospectImgSave")
                setApiVersion(6)

                putParams(param.pairs)
            }.call()
        }
    }
}

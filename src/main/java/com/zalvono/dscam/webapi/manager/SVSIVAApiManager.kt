/*
 * Maps an IVA behavior and its parameter object to the network task that performs that request.
 * Each branch safe-casts the generic ApiParam to the one param class that task's constructor
 * takes, so the behavior picks both the task and the param type it expects.
 */
package com.zalvono.dscam.webapi.manager

import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.tasks.iva.SVSIVAEnableTask
import com.zalvono.dscam.tasks.iva.SVSIVAListTask
import com.zalvono.dscam.tasks.iva.SVSIVASaveTask
import com.zalvono.dscam.webapi.SVSIVAApiBehavior
import com.zalvono.dscam.webapi.param.camera.edit.SVSIVAGetInfoParam
import com.zalvono.dscam.webapi.param.iva.SVSIVAEnableParam
import com.zalvono.dscam.webapi.param.iva.SVSIVASaveParam
import com.zalvono.svslib.core.vos.BasicVo

object SVSIVAApiManager : WebApiManagerProtocol<SVSIVAApiBehavior> {

    override fun getTask(
        behavior: SVSIVAApiBehavior,
        param: ApiParam
    ): NetworkTask<Any, Any, out BasicVo>? {
        // A param of the wrong class yields null instead of throwing; for example, GET_IVA_TASK
        // with an SVSIVASaveParam returns null, so callers must handle a missing task.
        return when (behavior) {
            SVSIVAApiBehavior.GET_IVA_TASK -> {
                val p = param as? SVSIVAGetInfoParam
                if (p == null) null else SVSIVAListTask(p)
            }

            SVSIVAApiBehavior.ENABLE_IVA_TASK -> {
                val p = param as? SVSIVAEnableParam
                if (p == null) null else SVSIVAEnableTask(p)
            }

            SVSIVAApiBehavior.SAVE_IVA_TASK -> {
                val p = param as? SVSIVASaveParam
                if (p == null) null else SVSIVASaveTask(p)
            }
        }
    }
}

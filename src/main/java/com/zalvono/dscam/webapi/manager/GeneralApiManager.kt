/*
 * Maps each general behavior to a new network task, building a fresh instance on every call. Only
 * setting login info uses the parameter; the other behaviors ignore param.
 */
package com.zalvono.dscam.webapi.manager

import com.zalvono.dscam.tasks.GetLoginInfoTask
import com.zalvono.dscam.tasks.GetSVSInfoTask
import com.zalvono.dscam.tasks.GetSessionDataTask
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.tasks.SVSAddOnsGetAppsStatusTask
import com.zalvono.dscam.tasks.SetLoginInfoTask
import com.zalvono.dscam.webapi.SVSGeneralApiBehavior
import com.zalvono.dscam.webapi.param.SVSLoginInfoParam

object GeneralApiManager : WebApiManagerProtocol<SVSGeneralApiBehavior> {
    override fun getTask(behavior: SVSGeneralApiBehavior, param: ApiParam): NetworkTask<Any, Any, out Any>? {
        return when (behavior) {
            SVSGeneralApiBehavior.ADDONS_GET_APPS_STATUS -> SVSAddOnsGetAppsStatusTask()
            SVSGeneralApiBehavior.GET_SVS_INFO -> GetSVSInfoTask()
            SVSGeneralApiBehavior.GET_SESSION -> GetSessionDataTask()
            SVSGeneralApiBehavior.GET_LOGIN_INFO -> GetLoginInfoTask()
            // A param of any other type yields null instead of a task, so callers must handle a
            // missing task.
            SVSGeneralApiBehavior.SET_LOGIN_INFO -> if (param is SVSLoginInfoParam) SetLoginInfoTask(param) else null
        }
    }
}

/*
 * Maps each CMS behavior to a new task. None of the three uses param.
 */
package com.zalvono.dscam.webapi.manager

import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.tasks.cms.CmsGetInfoTask
import com.zalvono.dscam.tasks.cms.SrvCmsListTask
import com.zalvono.dscam.tasks.cms.SrvCmsSlavedsListLoadTask
import com.zalvono.dscam.webapi.SVSCmsApiBehavior

object CmsApiManager: WebApiManagerProtocol<SVSCmsApiBehavior> {

    override fun getTask(behavior: SVSCmsApiBehavior, param: ApiParam): NetworkTask<Any, Any, *> {
        // Generic arguments are erased, so the cast checks only that the result is a NetworkTask,
        // not its type arguments.
        @Suppress("UNCHECKED_CAST")
        return when (behavior) {
            SVSCmsApiBehavior.GET_INFO -> CmsGetInfoTask()
            SVSCmsApiBehavior.SLAVE_DS_LIST_LOAD -> SrvCmsSlavedsListLoadTask()
            SVSCmsApiBehavior.LIST -> SrvCmsListTask()
        } as NetworkTask<Any, Any, *>
    }
}

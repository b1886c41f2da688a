/*
 * Asks the add-ons API for GetAppsStatus at version 1, with no parameters, and returns the
 * SVSAppsStatusVo. The cast throws rather than returning null, and the result goes through
 * checkApiResultIsValid first.
 */
package com.zalvono.dscam.tasks

import com.zalvono.dscam.net.svswebapi.ApiSVSAddOns
import com.zalvono.dscam.vos.svswebapi.SVSAppsStatusVo

class SVSAddOnsGetAppsStatusTask : NetworkTask<Any, Any, SVSAppsStatusVo>() {

    override fun doNetworkAction(): SVSAppsStatusVo {
        // Request
        val request = ApiSVSAddOns<SVSAppsStatusVo>(SVSAppsStatusVo::class.java)
        request.setApiMethod("GetAppsStatus")
        request.setApiVersion(1)

        // Response
        val responseVo = request.call() as SVSAppsStatusVo

        // Check result is valid
        checkApiResultIsValid(request, responseVo)

        return responseVo
    }
}

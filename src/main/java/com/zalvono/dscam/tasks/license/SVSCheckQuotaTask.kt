/*
 * Builds one ApiSrvLicense request for SZ_METHOD_CHECK_QUOTA at API_VERSION and adds the param's
 * pairs. It sends the request once and returns the reply after checkApiResultIsValid has been run
 * on it.
 */
package com.zalvono.dscam.tasks.license

import com.zalvono.dscam.net.svswebapi.ApiSrvLicense
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.license.SVSLicenseQuotasVo
import com.zalvono.dscam.webapi.param.camera.save.SVSCheckQuotaParam

/** License BatCheckQuota: whether the server's licences cover the cameras the param would add. */
class SVSCheckQuotaTask(private val param: SVSCheckQuotaParam) : NetworkTask<Any, Any, SVSLicenseQuotasVo>() {

    override fun doNetworkAction(): SVSLicenseQuotasVo {
        val request = ApiSrvLicense<SVSLicenseQuotasVo>(SVSLicenseQuotasVo::class.java)
        request.setApiMethod(ApiSrvLicense.SZ_METHOD_CHECK_QUOTA)
        request.setApiVersion(ApiSrvLicense.API_VERSION)
        request.putParams(param.pairs)

        // The reply is cast to SVSLicenseQuotasVo, the class given to the request, so a reply of
        // any other type throws ClassCastException.
        val responseVo = request.call() as SVSLicenseQuotasVo
        checkApiResultIsValid(request, responseVo)
        return responseVo
    }
}

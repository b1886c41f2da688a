/*
 * Sends a Load request, version 1, with no parameters and returns the parsed LicenseLoadVo.
 */
package com.zalvono.dscam.tasks.license;

import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvLicense;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.svswebapi.license.LicenseLoadVo;

public class SrvLicenseLoadTask extends NetworkTask<Void, Void, LicenseLoadVo> {

    @Override
    protected LicenseLoadVo doNetworkAction() throws Exception {
        LicenseLoadVo rtVo = null;

        ApiSrvLicense apiLicense = new ApiSrvLicense<>(LicenseLoadVo.class);
        apiLicense.setApiMethod("Load").setApiVersion(1);

        // process result
        rtVo = (LicenseLoadVo) apiLicense.call();
        // A null response fails with a plain Exception, and an error object becomes a
        // WebApiException built from its code. Data is not checked, so the returned value may have
        // none.
        if (rtVo == null) {
            throw new Exception("Fail to get license load response");
        } else if (rtVo.getError() != null) {
            throw WebApiException.get(ApiSrvLicense.class, apiLicense.getErrorInfo(rtVo.getError().getCode()));
        }
        return rtVo;
    }
}

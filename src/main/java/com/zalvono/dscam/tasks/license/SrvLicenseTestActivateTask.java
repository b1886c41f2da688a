/*
 * Sends a TestActivation request, version 1, with no parameters and returns the parsed
 * LicenseActVo.
 */
package com.zalvono.dscam.tasks.license;

import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvLicense;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.svswebapi.license.LicenseActVo;

public class SrvLicenseTestActivateTask extends NetworkTask<Void, Void, LicenseActVo> {

    @Override
    protected LicenseActVo doNetworkAction() throws Exception {
        LicenseActVo rtVo = null;
        ApiSrvLicense apiLicense = new ApiSrvLicense<>(LicenseActVo.class);
        apiLicense.setApiMethod("TestActivation").setApiVersion(1);

        // process result
        rtVo = (LicenseActVo) apiLicense.call();
        // Only an error object throws. A null response is returned as null, so callers must handle
        // a null result.
        if (rtVo != null && rtVo.getError() != null) {
            throw WebApiException.get(ApiSrvLicense.class, apiLicense.getErrorInfo(rtVo.getError().getCode()));
        }
        return rtVo;
    }
}

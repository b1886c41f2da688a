package com.zalvono.DScam.tasks.license;

import com.zalvono.DScam.net.WebApiException;
import com.zalvono.DScam.net.svswebapi.ApiSrvLicense;
import com.zalvono.DScam.tasks.NetworkTask;
import com.zalvono.DScam.vos.svswebapi.license.LicenseActVo;

public class SrvLicenseTestActivateTask extends NetworkTask<Void, Void, LicenseActVo> {

    @Override
    protected LicenseActVo doNetworkAction() throws Exception {
        LicenseActVo rtVo = null;
        ApiSrvLicense apiLicense = new ApiSrvLicense<>(LicenseActVo.class);
        apiLicense.setApiMethod("TestActivation").setApiVersion(1);

        // process result
        rtVo = (LicenseActVo) apiLicense.call();
        if (rtVo != null && rtVo.getError() != null) {
            throw WebApiException.get(ApiSrvLicense.class, apiLicense.getErrorInfo(rtVo.getError().getCode()));
        }
        return rtVo;
    }
}

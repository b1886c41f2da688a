/*
 * Loads the server's license list with no extra parameters and returns the parsed reply. An error
 * object in the reply is thrown as a WebApiException, while a null reply is returned unchanged.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.net.svswebapi.ApiSrvLicense;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.license.LicenseLoadVo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvLicenseLoadTask extends NetworkTask<Void, Void, LicenseLoadVo> {

    @Override
    protected LicenseLoadVo doNetworkAction() throws Exception {
        ApiSrvLicense api = new ApiSrvLicense<>(LicenseLoadVo.class);
        api.setApiName("SYNO.SurveillanceStation.License")
                .setApiMethod("Load")
                .setApiVersion(1);

        LicenseLoadVo vo = (LicenseLoadVo) api.call();
        if (vo != null) {
            ErrorCodeVo error = vo.getError();
            if (error != null) {
                throw WebApiException.get(ApiSrvLicense.class, SVSApiErrorInfo.getErrorInfo(error.getCode()));
            }
        }
        return vo;
    }
}

/*
 * Sends a VerifyKey request, version 1, with a server id and a license code list and returns the
 * parsed LicenseVerifyVo. Unlike the activate task, it puts the parameters on the request as plain
 * values, without passing them through SynoUtils.encryptParams.
 */
package com.zalvono.dscam.tasks.license;

import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvLicense;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.svswebapi.license.LicenseVerifyVo;

public class SrvLicenseVerifyTask extends NetworkTask<Void, Void, LicenseVerifyVo> {
    private final int mDsId;
    private final String mStrCodeList;

    /**
     * These names are the same as the first two keys the activate task sends.
     */
    private static final String KEY_DS_ID = "serverId";
    private static final String KEY_CODE_LIST = "licenseList";

    public SrvLicenseVerifyTask(int dsId, String strCodeList) {
        mDsId = dsId;
        mStrCodeList = strCodeList;
    }

    @Override
    protected LicenseVerifyVo doNetworkAction() throws Exception {
        LicenseVerifyVo rtVo = null;
        ApiSrvLicense apiLicense = new ApiSrvLicense<>(LicenseVerifyVo.class);
        apiLicense.setApiMethod("VerifyKey").setApiVersion(1).putParam(KEY_DS_ID, String.valueOf(mDsId))
                .putParam(KEY_CODE_LIST, mStrCodeList);

        rtVo = (LicenseVerifyVo) apiLicense.call();
        // An error object becomes a WebApiException built from its code. A null response or one
        // missing data fails with a plain Exception, so a returned value always has data.
        if (rtVo != null && rtVo.getError() != null) {
            throw WebApiException.get(ApiSrvLicense.class, apiLicense.getErrorInfo(rtVo.getError().getCode()));
        } else if (rtVo == null || rtVo.getData() == null) {
            throw new Exception("Fail to get license verification response");
        }
        return rtVo;
    }
}

/*
 * Adds license keys to a server and returns the parsed reply as the task result. It throws a
 * WebApiException when the reply carries an error code.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.net.svswebapi.ApiSrvLicense;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.license.LicenseActVo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvLicenseActivateTask extends NetworkTask<Void, Void, LicenseActVo> {

    private static final String KEY_CODE_LIST = "licenseList";
    private static final String KEY_DS_ID = "serverId";

    /**
     * Server id, sent as serverId in decimal text.
     */
    private int mDsId;
    /**
     * Passed through unchanged as licenseList; its format is up to the caller.
     */
    private String mStrCodeList;

    public SrvLicenseActivateTask(int dsId, String strCodeList) {
        mDsId = dsId;
        mStrCodeList = strCodeList;
    }

    @Override
    protected LicenseActVo doNetworkAction() throws Exception {
        ApiSrvLicense api = new ApiSrvLicense<>(LicenseActVo.class);
        api.setApiName("SYNO.SurveillanceStation.License")
                .setApiMethod("AddKey")
                .setApiVersion(1)
                .putParam(KEY_DS_ID, String.valueOf(mDsId))
                .putParam(KEY_CODE_LIST, mStrCodeList);

        // A null reply skips the error check and is returned as null.
        LicenseActVo vo = (LicenseActVo) api.call();
        if (vo != null) {
            ErrorCodeVo error = vo.getError();
            if (error != null) {
                throw WebApiException.get(ApiSrvLicense.class, SVSApiErrorInfo.getErrorInfo(error.getCode()));
            }
        }
        return vo;
    }
}

/*
 * Deletes license keys on the server and returns the reply, or throws a WebApiException built from
 * the reply's error code.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.net.svswebapi.ApiSrvLicense;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.license.LicenseLoadVo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvLicenseDeleteTask extends NetworkTask<Void, Void, LicenseLoadVo> {

    private static final String KEY_LIST = "lic_list";

    private String mStrIdList;

    /**
     * A single id becomes its decimal string, for example 7 becomes "7".
     */
    public SrvLicenseDeleteTask(int id) {
        mStrIdList = String.valueOf(id);
    }

    /**
     * A prepared list string is sent as lic_list without change.
     */
    public SrvLicenseDeleteTask(String strCodeList) {
        mStrIdList = strCodeList;
    }

    @Override
    protected LicenseLoadVo doNetworkAction() throws Exception {
        ApiSrvLicense api = new ApiSrvLicense<>(LicenseLoadVo.class);
        api.setApiName("SYNO.SurveillanceStation.License")
                .setApiMethod("DeleteKey")
                .setApiVersion(1)
                .putParam(KEY_LIST, mStrIdList);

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

/*
 * Sends a DeleteKey request, version 1, with a list of license ids under lic_list and returns the
 * parsed LicenseLoadVo.
 */
package com.zalvono.dscam.tasks.license;

import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvLicense;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.svswebapi.license.LicenseLoadVo;

public class SrvLicenseDeleteTask extends NetworkTask<Void, Void, LicenseLoadVo> {
    private final String mStrIdList;
    private static final String KEY_LIST = "lic_list";

    /**
     * The single id, as its decimal string, becomes the whole list value.
     */
    public SrvLicenseDeleteTask(int id) {
        mStrIdList = String.valueOf(id);
    }

    public SrvLicenseDeleteTask(String strIdList) {
        mStrIdList = strIdList;
    }

    @Override
    protected LicenseLoadVo doNetworkAction() throws Exception {
        LicenseLoadVo rtVo = null;

        ApiSrvLicense apiLicense = new ApiSrvLicense<>(LicenseLoadVo.class);
        apiLicense.setApiMethod("DeleteKey").setApiVersion(1).putParam(KEY_LIST, mStrIdList);

        // process result
        rtVo = (LicenseLoadVo) apiLicense.call();
        // Only a null response or one carrying an error object fails. Unlike the activate and
        // verify tasks, a response without data is still returned.
        if (rtVo == null) {
            throw new Exception("Fail to delete licenses");
        } else if (rtVo.getError() != null) {
            throw WebApiException.get(ApiSrvLicense.class, apiLicense.getErrorInfo(rtVo.getError().getCode()));
        }
        return rtVo;
    }
}

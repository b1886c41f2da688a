/*
 * Sends an AddKey request, version 1, that adds license codes for one server id and returns the
 * parsed LicenseActVo. The parameters are built as name and value pairs and passed to
 * SynoUtils.encryptParams along with the result of SynoUtils.fetchEncryptInfo. Only the list that
 * call returns is put on the request, so no parameter is sent in its plain form.
 */
package com.zalvono.dscam.tasks.license;

import android.text.TextUtils;

import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvLicense;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.svswebapi.license.LicenseActVo;
import kotlin.Pair;

import java.util.ArrayList;
import java.util.List;

public class SrvLicenseActivateTask extends NetworkTask<Void, Void, LicenseActVo> {
    private static final String KEY_DS_ID = "serverId";
    private static final String KEY_CODE_LIST = "licenseList";
    private static final String KEY_SEED = "encSeed";
    private static final String KEY_ENC_DATA = "encData";

    private final int mDsId;
    private final String mStrCodeList;
    private int mSeed;
    private String mEncData;

    public SrvLicenseActivateTask(int dsId, String strCodeList) {
        // A seed of -1 marks it as unset, so the two-argument constructor sends no encSeed. The
        // empty mEncData likewise sends no encData.
        mSeed = -1;
        mEncData = "";
        mDsId = dsId;
        mStrCodeList = strCodeList;
    }

    public SrvLicenseActivateTask(int dsId, String strCodeList, int seed, String encData) {
        this(dsId, strCodeList);
        mSeed = seed;
        mEncData = encData;
    }

    @Override
    protected LicenseActVo doNetworkAction() throws Exception {
        LicenseActVo rtVo = null;
        ApiSrvLicense apiLicense = new ApiSrvLicense<>(LicenseActVo.class);
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_DS_ID, String.valueOf(mDsId)));
        params.add(new Pair<>(KEY_CODE_LIST, mStrCodeList));
        // Because -1 is the unset marker, a seed whose real value is -1 can never be sent.
        if (mSeed != -1) {
            params.add(new Pair<>(KEY_SEED, String.valueOf(mSeed)));
        }
        // Null and empty strings are both skipped here, and TextUtils.isEmpty treats them alike.
        if (!TextUtils.isEmpty(mEncData)) {
            params.add(new Pair<>(KEY_ENC_DATA, SynoUtils.getDoubleQuotedString(mEncData)));
        }
        List<Pair<String, String>> encParams = SynoUtils.encryptParams(params, SynoUtils.fetchEncryptInfo());
        apiLicense.setApiMethod("AddKey").setApiVersion(1).putParams(encParams);

        // process result
        rtVo = (LicenseActVo) apiLicense.call();
        // A response carrying an error object becomes a WebApiException built from its code. A
        // null response, or one without data, fails with a plain Exception, so a returned value
        // always has data.
        if (rtVo != null && rtVo.getError() != null) {
            throw WebApiException.get(ApiSrvLicense.class, apiLicense.getErrorInfo(rtVo.getError().getCode()));
        } else if (rtVo == null || rtVo.getData() == null) {
            throw new Exception("Fail to add license");
        }
        return rtVo;
    }
}

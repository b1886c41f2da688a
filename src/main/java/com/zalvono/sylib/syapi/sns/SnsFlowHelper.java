package com.zalvono.sylib.syapi.sns;

import com.zalvono.dscam.net.svswebapi.ApiSrvNotification;
import com.zalvono.dscam.net.svswebapi.ApiSrvNotificationMobileSetting;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;
import com.zalvono.sylib.syapi.sns.request.SnsRegisterRequest;
import com.zalvono.sylib.syapi.sns.response.SnsPairInfoResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationTokenGetResponseVo;

/**
 * The SNS register flow against the NAS's notification WebAPI: the register token comes from
 * its notification API, and the target id the SNS server gives is handed to its mobile setting.
 * Subclasses give the SNS client.
 */
public abstract class SnsFlowHelper extends AbstractSnsFlowHelper {

    public SnsFlowHelper(String pkgName) {
        super(pkgName);
    }

    /** Paired when the SNS server lists this device for the package under the NAS's token. */
    @Override
    public boolean requestQueryPairStat() throws SnsException {
        PersonalNotificationTokenGetResponseVo token = doWebApiRequest(generateTokenGetRequest());
        if (!token.isSuccess()) {
            throw SnsException.generateInstance_ErrorInResult();
        }
        String site = token.getSite();
        String address = site.endsWith("/") ? site + PATH_REGISTER : site + "/" + PATH_REGISTER;
        SnsClient client = generateSnsClient();
        SnsPairInfoResponseVo info = client.doSnsRequest(address, new SnsRegisterRequest().setAsPairInfo(token, getUUID()));
        return info != null && info.isSuccess() && info.hasEventCategory(mPackage);
    }

    @Override
    protected ApiRequestCall<PersonalNotificationTokenGetResponseVo> generateTokenGetRequest() {
        ApiSrvNotification<PersonalNotificationTokenGetResponseVo> request = new ApiSrvNotification<>(PersonalNotificationTokenGetResponseVo.class);
        request.setApiMethod(ApiSrvNotification.SZ_METHOD_GET_REGISTER_TOKEN).setApiVersion(ApiSrvNotification.API_VERSION);
        return new ApiRequestCall<>(request, PersonalNotificationTokenGetResponseVo.class);
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> generateMobilePairRequest(long targetId) throws SnsException {
        ApiSrvNotificationMobileSetting<BasicResponseVo> request = new ApiSrvNotificationMobileSetting<>(BasicResponseVo.class);
        request.setApiMethod("SetTargetId").setApiVersion(1)
                .putParam(SVSNetworkUtilsKt.SVSApiParam("target_id", targetId));
        return new ApiRequestCall<>(request, BasicResponseVo.class);
    }
}

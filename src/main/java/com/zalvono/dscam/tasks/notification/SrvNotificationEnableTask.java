/*
 * Turns mobile push on through one of three server calls. When push is synced with DSM, the
 * ApiDSMNotificationPushConf set call is used. Otherwise the package version decides between the
 * newer mobile setting call, which sends only the enable flag, and the older push service call,
 * which rewrites all push settings. The older path relies on push info that
 * SrvNotificationGetInfoTask caches in SrvNotificationDataManager.
 */
package com.zalvono.dscam.tasks.notification;

import com.zalvono.dscam.models.SrvNotificationDataManager;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.dsmwebapi.ApiDSMNotificationPushConf;
import com.zalvono.dscam.net.svswebapi.ApiSVSNotificationPushService;
import com.zalvono.dscam.net.svswebapi.ApiSrvNotificationMobileSetting;
import com.zalvono.dscam.tasks.AbstractNetworkTask;
import com.zalvono.dscam.vos.dsmwebapi.DSMNotificationInfo;
import com.zalvono.dscam.vos.svswebapi.notification.SrvNotificationPushInfo;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.dscam.vos.BasicVo;

public class SrvNotificationEnableTask extends AbstractNetworkTask<BasicVo> {

    @Override
    protected BasicVo doNetworkAction() throws Exception {
        // The sync flag is read as last stored in SrvNotificationDataManager, so a get-info task
        // must have run first for it to be current.
        if (SrvNotificationDataManager.getInstance().isSVSPushSyncDSM()) {
            return enablePushOnDSM();
        } else {
            return enablePushOnSVS();
        }
    }

    private BasicVo enablePushOnDSM() throws Exception {
        // Use DSM API to enable push
        final ApiDSMNotificationPushConf<DSMNotificationInfo> api = new ApiDSMNotificationPushConf<>(DSMNotificationInfo.class);
        api.setApiMethod("set");
        api.setApiVersion(1);
        api.putParam(SVSNetworkUtilsKt.SVSApiParam("mobile_enable", true));

        final DSMNotificationInfo dsmNotificationInfo = api.call();
        // Throws only when the call failed and carries an error. A failed reply without an error
        // object is returned as is for the caller to inspect.
        if (!dsmNotificationInfo.isSuccess() && dsmNotificationInfo.getError() != null) {
            throw WebApiException.get(ApiDSMNotificationPushConf.class, api.getErrorInfo(dsmNotificationInfo.getError().getCode()));
        }

        return dsmNotificationInfo;
    }

    private BasicVo enablePushOnSVS() throws Exception {
        // Servers that support non-admin push info accept the enable flag on its own.
        if (SVSPkgVersionUtils.INSTANCE.isSupportNonAdminPushEnabledInfo()) {
            return enablePushWebAPI();
        } else {
            return enablePushOldWebAPI();
        }
    }

    private BasicVo enablePushWebAPI() throws Exception {
        // Use SVS API to enable push
        final ApiSrvNotificationMobileSetting<BasicVo> api = new ApiSrvNotificationMobileSetting<>(BasicVo.class);
        api.setApiMethod("SetSetting");
        api.setApiVersion(1);
        api.putParam(SVSNetworkUtilsKt.SVSApiParam("mobileEnable", true));

        final BasicVo response = api.call();
        // As on the DSM path, a failed reply without an error object is returned rather than
        // thrown.
        if (!response.isSuccess() && response.getError() != null) {
            throw WebApiException.get(ApiSVSNotificationPushService.class, api.getErrorInfo(response.getError().getCode()));
        }
        return response;
    }

    private BasicVo enablePushOldWebAPI() throws Exception {
        // Use SVS API to enable push
        // Add `mobileEnable` param for enabling push cap
        SrvNotificationPushInfo info = SrvNotificationDataManager.getInstance().getSVSPushInfo();
        if (info == null) {
            // With nothing cached, a fresh info object supplies the values that are sent.
            info = new SrvNotificationPushInfo();
        }
        final ApiSVSNotificationPushService<SrvNotificationPushInfo> api = new ApiSVSNotificationPushService<>(SrvNotificationPushInfo.class);
        api.setApiMethod("SetSetting");
        api.setApiVersion(1);
        api.putParam(SVSNetworkUtilsKt.SVSApiParam("synoMailEnable", info.getData().isSynoMailEnable()))
                .putParam(SVSNetworkUtilsKt.SVSApiParam("mobileEnable", true))
                .putParam(SVSNetworkUtilsKt.SVSApiParam("attachSnapshot", info.getData().isAttachSnapshot()))
                .putParam(SVSNetworkUtilsKt.SVSApiParam("enableInterval", info.getData().isEnableInterval()))
                .putParam(SVSNetworkUtilsKt.SVSApiParam("msgInterval", info.getData().getMsgInterval()))
                .putParam(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted("primaryEmail", info.getData().getPrimaryEmail()))
                .putParam(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted("secondaryEmail", info.getData().getSecondaryEmail()));

        final SrvNotificationPushInfo response = api.call();
        if (!response.isSuccess() && response.getError() != null) {
            throw WebApiException.get(ApiSVSNotificationPushService.class, api.getErrorInfo(response.getError().getCode()));
        }

        return response;
    }

}

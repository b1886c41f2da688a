/*
 * Reads whether mobile push is enabled in two dependent calls. GetAdvSetting version 3 first
 * reports whether SVS notifications follow DSM, and that answer decides whether the enabled flag
 * comes from the DSM push configuration or from the SVS push service. Both results are written to
 * SrvNotificationDataManager only after both calls succeed. When push is off, the shared
 * notification data is reset.
 */
package com.zalvono.dscam.tasks.notification;

import com.zalvono.dscam.models.NotificationDataManager;
import com.zalvono.dscam.models.SrvNotificationDataManager;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.dsmwebapi.ApiDSMNotificationPushConf;
import com.zalvono.dscam.net.svswebapi.ApiSVSNotificationPushService;
import com.zalvono.dscam.net.svswebapi.ApiSrvNotification;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.dsmwebapi.DSMNotificationInfo;
import com.zalvono.dscam.vos.svswebapi.notification.SrvNotificationInfo;
import com.zalvono.dscam.vos.svswebapi.notification.SrvNotificationPushInfo;

public class SrvNotificationGetInfoTask extends NetworkTask<Void, Void, Boolean> {
    @Override
    protected Boolean doNetworkAction() throws Exception {
        final boolean isSVSPushSyncDSM = isSVSNotificationSyncDSM();
        // The source can be chosen only once the sync flag is known. The DSM path does not refresh
        // the cached SVS push info.
        final boolean isPushEnabled = isSVSPushSyncDSM ? getPushInfoFromDSM() : getPushInfoFromSVS();
        // The flags are stored only after both calls return, so a thrown WebApiException leaves
        // the previous values in place.
        SrvNotificationDataManager.getInstance().setSVSPushSyncDSM(isSVSPushSyncDSM);
        SrvNotificationDataManager.getInstance().setSVSPushEnabled(isPushEnabled);
        // When push is disabled, the data held by NotificationDataManager is cleared and false is
        // returned.
        if (!isPushEnabled) {
            final NotificationDataManager.AbsNotificationDataManager notificationDataManager = NotificationDataManager.Companion.getInstance();
            notificationDataManager.resetData();
        }
        return isPushEnabled;
    }

    private boolean isSVSNotificationSyncDSM() throws Exception {
        ApiSrvNotification<SrvNotificationInfo> api = new ApiSrvNotification<>(SrvNotificationInfo.class);
        api.setApiMethod("GetAdvSetting").setApiVersion(3);
        final SrvNotificationInfo srvNotificationInfo = api.call();

        // Error handling
        if (!srvNotificationInfo.isSuccess() || srvNotificationInfo.getData() == null) {
            throw WebApiException.get(ApiSrvNotification.class, api.getErrorInfo(srvNotificationInfo.getError().getCode()));
        }

        return srvNotificationInfo.getData().isSyncDSMNotify();
    }

    private boolean getPushInfoFromDSM() throws Exception {
        final ApiDSMNotificationPushConf<DSMNotificationInfo> api = new ApiDSMNotificationPushConf<>(DSMNotificationInfo.class);
        api.setApiMethod("get").setApiVersion(1);
        final DSMNotificationInfo dsmNotificationInfo = api.call();

        // Error handling
        if (!dsmNotificationInfo.isSuccess() || dsmNotificationInfo.getData() == null) {
            throw WebApiException.get(ApiDSMNotificationPushConf.class, api.getErrorInfo(dsmNotificationInfo.getError().getCode()));
        }

        return dsmNotificationInfo.getData().isMobileEnabled();
    }

    private boolean getPushInfoFromSVS() throws Exception {
        final ApiSVSNotificationPushService<SrvNotificationPushInfo> api = new ApiSVSNotificationPushService<>(SrvNotificationPushInfo.class);
        api.setApiMethod("GetSetting").setApiVersion(1);
        final SrvNotificationPushInfo svsNotificationInfo = api.call();

        // Error handling
        if (!svsNotificationInfo.isSuccess() || svsNotificationInfo.getData() == null) {
            throw WebApiException.get(ApiSVSNotificationPushService.class, api.getErrorInfo(svsNotificationInfo.getError().getCode()));
        }

        // The whole reply is cached, so SrvNotificationEnableTask can later resend the other
        // settings unchanged on older servers.
        SrvNotificationDataManager.getInstance().setSVSPushInfo(svsNotificationInfo);
        return svsNotificationInfo.getData().isMobileEnabled();
    }
}

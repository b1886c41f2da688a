/*
 * Reads the mobile push settings with GetSetting version 2 and stores three values in
 * SrvNotificationDataManager: the DSM sync flag, the enabled flag and the non-admin push
 * capability. It returns whether the manager then reports push as available, and clears the
 * NotificationDataManager data when it does not.
 */
package com.zalvono.dscam.tasks.notification;

import com.zalvono.dscam.models.NotificationDataManager;
import com.zalvono.dscam.models.SrvNotificationDataManager;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvNotification;
import com.zalvono.dscam.net.svswebapi.ApiSrvNotificationMobileSetting;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.svswebapi.notification.SrvNotificationPushInfoNew;

public class SrvNotificationGetInfoNewTask extends NetworkTask<Void, Void, Boolean> {
    @Override
    protected Boolean doNetworkAction() throws Exception {
        final ApiSrvNotificationMobileSetting<SrvNotificationPushInfoNew> api = new ApiSrvNotificationMobileSetting<>(SrvNotificationPushInfoNew.class);
        api.setApiMethod("GetSetting").setApiVersion(2);
        final SrvNotificationPushInfoNew snpin = api.call();

        // Error handling
        if (!snpin.isSuccess() || snpin.getData() == null) {
            throw WebApiException.get(ApiSrvNotification.class, api.getErrorInfo(snpin.getError().getCode()));
        }
        // This point is reached only with a successful reply that has data. A failure throws
        // before anything is stored, so the cached flags keep their old values.
        final SrvNotificationDataManager dataManager = SrvNotificationDataManager.getInstance();
        dataManager.setSVSPushSyncDSM(snpin.getData().isSyncDSMNotify());
        dataManager.setSVSPushEnabled(snpin.getData().isMobileEnabled());
        dataManager.setNonAdminPushCap(snpin.getData().getNonAdminSetting());

        // Availability is computed by the manager from the values just stored, so it must be read
        // after the three setters.
        final boolean isSVSPushAvailable = dataManager.isSVSPushAvailable();
        if (!isSVSPushAvailable) {
            final NotificationDataManager.AbsNotificationDataManager notificationDataManager = NotificationDataManager.Companion.getInstance();
            notificationDataManager.resetData();
        }
        return isSVSPushAvailable;
    }
}

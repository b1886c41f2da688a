/*
 * Checks the notification target id, then reads the mute schedule for that target with GetSchedule
 * version 1. On success it copies the schedule into the shared mute data and refreshes the snooze
 * icon.
 */
package com.zalvono.dscam.tasks.notification;

import com.zalvono.dscam.models.SrvNotificationDataManager;
import com.zalvono.dscam.net.svswebapi.ApiSrvNotificationMobileSetting;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.tasks.AbstractNetworkTask;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.svswebapi.notification.SrvNotificationMuteInfo;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;

public class SrvNotificationGetMuteTask extends AbstractNetworkTask<SrvNotificationMuteInfo> {
    @Override
    protected SrvNotificationMuteInfo doNetworkAction() throws Exception {
        // Check TARGET_ID
        if (!SNSManager.isTargetIdLegal()) {
            // Fails before any request is made, so no call is sent with an illegal target_id.
            throw new IllegalArgumentException("TARGET_ID is illegal");
        }

        ApiSrvNotificationMobileSetting<SrvNotificationMuteInfo> api = new ApiSrvNotificationMobileSetting<>(SrvNotificationMuteInfo.class);
        api.setApiMethod("GetSchedule")
                .setApiVersion(1)
                .putParam(SVSNetworkUtilsKt.SVSApiParam("target_id", SNSManager.getTargetId()));
        SrvNotificationMuteInfo result = api.call();

        checkApiResultIsValid(api, result);

        return result;
    }

    @Override
    protected void onPostSuccess(final SrvNotificationMuteInfo srvNotificationMuteInfo) {
        super.onPostSuccess(srvNotificationMuteInfo);
        // Returns early on a null result, after super.onPostSuccess has already run.
        if (srvNotificationMuteInfo == null) {
            return;
        }
        SrvNotificationMuteInfo.SrvNotificationMuteVo data = srvNotificationMuteInfo.getData();
        // The enabled flag, start, end and duration are stored before updateSnoozeIcon is called,
        // so the icon update runs after the shared mute data holds the new schedule.
        SrvNotificationDataManager.getInstance().getMuteData()
                .setData(data.isScheEnabled(), data.getScheStart(), data.getScheEnd(), data.getDuration());
        SynoUtils.updateSnoozeIcon();
    }
}

/*
 * Sends a notification mute setting for this device's push target and, once the server accepts it,
 * copies the same values into the shared mute data held by the SrvNotificationDataManager
 * instance. Each task is built for one mode: a mute duration in seconds, or a daily mute schedule
 * given as start and end hours and minutes. doNetworkAction sends the values the constructor
 * stored, and onPostSuccess then writes those same fields into local state.
 */
package com.zalvono.dscam.tasks.notification;

import com.zalvono.dscam.models.SrvNotificationDataManager;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvNotificationMobileSetting;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.tasks.AbstractNetworkTask;
import com.zalvono.dscam.vos.svswebapi.notification.SrvNotificationPushInfo;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;
import com.zalvono.dscam.vos.BasicVo;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class SrvNotificationSetMuteTask extends AbstractNetworkTask<BasicVo> {

    /**
     * Selects which parameters are sent; NONE is only the field's initial value, since both
     * constructors replace it.
     */
    enum Type {
        NONE,
        DURATION,
        SCHEDULE
    }

    private boolean blMuteSchedule = false;
    private int muteScheduleStart = 0;
    private int muteScheduleEnt = 0;
    private long muteDurationSeconds = 0;
    private Type muteType = Type.NONE;

    public SrvNotificationSetMuteTask(long muteDurationSeconds) {
        muteType = Type.DURATION;
        this.muteDurationSeconds = muteDurationSeconds;
    }

    public SrvNotificationSetMuteTask(boolean blMuteSchedule, int fromHours, int fromMins, int toHours, int toMins) {
        muteType = Type.SCHEDULE;
        this.blMuteSchedule = blMuteSchedule;
        // Each end of the schedule is turned into an SVS schedule value from hours and minutes and
        // then translated from local to NAS form, so the stored and sent values are already in the
        // server's form.
        muteScheduleStart = SrvNotificationDataManager.translateLocalToNasSchedule(SrvNotificationDataManager.getSVSScheduleType(fromHours, fromMins));
        muteScheduleEnt = SrvNotificationDataManager.translateLocalToNasSchedule(SrvNotificationDataManager.getSVSScheduleType(toHours, toMins));
    }

    @Override
    protected BasicVo doNetworkAction() throws Exception {
        int target_id = SNSManager.getTargetId();
        // Without a positive target id nothing is sent and null is returned.
        if (muteType != Type.NONE && target_id > 0) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(SVSNetworkUtilsKt.SVSApiParam("target_id", target_id));
            if (muteType == Type.DURATION) {
                params.add(SVSNetworkUtilsKt.SVSApiParam("mute_for", muteDurationSeconds));
            } else {
                params.add(SVSNetworkUtilsKt.SVSApiParam("mute_sche_enable", blMuteSchedule));
                params.add(SVSNetworkUtilsKt.SVSApiParam("mute_sche_start", muteScheduleStart));
                params.add(SVSNetworkUtilsKt.SVSApiParam("mute_sche_end", muteScheduleEnt));
            }
            ApiSrvNotificationMobileSetting<SrvNotificationPushInfo> apiSrvNotificationMobileSetting = new ApiSrvNotificationMobileSetting<>(SrvNotificationPushInfo.class);
            apiSrvNotificationMobileSetting.setApiMethod("SetSchedule")
                    .setApiVersion(1)
                    .putParams(params);
            BasicVo vo = apiSrvNotificationMobileSetting.call();
            // Only a failed reply that carries an error code becomes an exception; a failed reply
            // without one is returned and then skipped by onPostSuccess.
            if (!vo.isSuccess() && vo.getError() != null) {
                throw WebApiException.get(ApiSrvNotificationMobileSetting.class, apiSrvNotificationMobileSetting.getErrorInfo(vo.getError().getCode()));
            }
            return vo;
        }
        return null;
    }

    @Override
    protected void onPostSuccess(BasicVo result) {
        super.onPostSuccess(result);
        // A null result from a skipped request, or an unsuccessful reply, leaves the shared mute
        // data untouched.
        if (result == null || !result.isSuccess()) {
            return;
        }
        // Writes the fields of whichever mode this task was built for, matching the parameters
        // sent in doNetworkAction.
        if (muteType == Type.DURATION) {
            SrvNotificationDataManager.getInstance().getMuteData().setDurationEndTime(muteDurationSeconds);
        } else {
            SrvNotificationDataManager.getInstance().getMuteData().setScheduleEnabled(blMuteSchedule);
            SrvNotificationDataManager.getInstance().getMuteData().setScheduleStart(muteScheduleStart);
            SrvNotificationDataManager.getInstance().getMuteData().setScheduleEnd(muteScheduleEnt);
        }
    }
}

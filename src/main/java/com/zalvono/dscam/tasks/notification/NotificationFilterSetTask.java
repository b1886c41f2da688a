/*
 * Sends a batch of notification filter changes to the server in one "Set" call at API version 1,
 * with one parameter per event type carrying its filter value. The task yields no value; a reply
 * that holds an error becomes a WebApiException.
 */
package com.zalvono.dscam.tasks.notification;

import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSVSNotificationFilter;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.svswebapi.notification.SVSNotificationFilterGetVo;

import java.util.List;

public class NotificationFilterSetTask extends NetworkTask<Void, Void, Void> {
    // The call returns nothing: an empty result is its success.
    { setAcceptNullResult(true); }

    private final List<SVSNotificationFilterGetVo.NotificationFilterListVo> mModifyList;

    public NotificationFilterSetTask(List<SVSNotificationFilterGetVo.NotificationFilterListVo> modifyList) {
        mModifyList = modifyList;
    }

    @Override
    protected Void doNetworkAction() throws Exception
    {
        setToSVS();
        return null;

    }

    private void setToSVS() throws Exception {
        // A null or empty list skips the request entirely, so the task succeeds without contacting
        // the server.
        if ((mModifyList != null) && (!mModifyList.isEmpty())) {
            ApiSVSNotificationFilter<BasicVo> api = new ApiSVSNotificationFilter<>(BasicVo.class);

            api.setApiMethod("Set")
                    .setApiVersion(1);

            for (SVSNotificationFilterGetVo.NotificationFilterListVo modifyVo : mModifyList) {
                api.putParam(String.valueOf(modifyVo.getEventType()), String.valueOf(modifyVo.getFilter()));
            }

            BasicVo vo = api.call();
            // Only an error object in the reply fails the task; a null reply counts as success.
            if ((vo != null) && (vo.getError() != null)) {
                throw WebApiException.get(ApiSVSNotificationFilter.class, api.getErrorInfo(vo.getError().getCode()));
            }
        }
    }
}

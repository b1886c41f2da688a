/*
 * Fetches the notification filter settings with the Get method, version 2, in the device's
 * language code, and turns any failed or empty reply into an exception.
 */
package com.zalvono.dscam.tasks.notification;

import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSVSNotificationFilter;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.utils.SynoLanguageUtils;
import com.zalvono.dscam.vos.svswebapi.notification.SVSNotificationFilterGetVo;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;

public class NotificationFilterGetTask extends NetworkTask<Void, Void, SVSNotificationFilterGetVo> {
    private static final String PARAM_LANG = "lang";

    @Override
    protected SVSNotificationFilterGetVo doNetworkAction() throws Exception {
        return fetchNotificationFilter();
    }

    private SVSNotificationFilterGetVo fetchNotificationFilter() throws Exception {
        ApiSVSNotificationFilter<SVSNotificationFilterGetVo> apiSVSNotificationFilter = new ApiSVSNotificationFilter<>(SVSNotificationFilterGetVo.class);
        apiSVSNotificationFilter.setApiMethod("Get")
                .setApiVersion(2)
                        .putParam(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(PARAM_LANG, SynoLanguageUtils.getSynoLanguageCode()));
        SVSNotificationFilterGetVo resultVo = apiSVSNotificationFilter.call();
        // A null reply, or one with neither error nor data, raises a RuntimeException. A reply
        // carrying an error is mapped through getErrorInfo to a WebApiException. Only a reply with
        // data reaches the cleanup and is returned.
        if (resultVo == null || (resultVo.getError() == null && resultVo.getData() == null)) {
            throw new RuntimeException("Query result is null.");
        } else if (resultVo.getError() != null) {
            throw WebApiException.get(ApiSVSNotificationFilter.class,
                                      apiSVSNotificationFilter.getErrorInfo(resultVo.getError().getCode()));
        } else {
            // Remove empty event items
            resultVo.getData().getDisplayInfo().removeEmptyEventInfo();
            return resultVo;
        }
    }
}

/*
 * Fetches the server's system info and pulls the time-zone label out of its description. It stores
 * that label in LoginModel and refreshes the snooze icon. The task's own result is always null.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.net.DSMApiErrorInfo;
import com.zalvono.dscam.net.WebApiErrorInfo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvSystem;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.svswebapi.misc.SrvSystemInfoVo;
import com.zalvono.svslib.core.model.LoginModel;

public class SrvSystemGetInfoTask extends NetworkTask<Void, Void, Void> {
    @Override
    protected Void doNetworkAction() throws Exception {
        ApiSrvSystem<SrvSystemInfoVo> apiSystem = new ApiSrvSystem<>(SrvSystemInfoVo.class);
        apiSystem.setApiMethod("Info")
                 .setApiVersion(1);
        SrvSystemInfoVo vo = apiSystem.call();
        // A failed call or missing data becomes a WebApiException. It uses the server's error code
        // when one is present and UNKNOWN otherwise.
        if (!vo.isSuccess() || vo.getData() == null) {
            WebApiErrorInfo errorInfo = vo.getError() != null ? apiSystem.getErrorInfo(vo.getError()
                                                                                         .getCode()) : DSMApiErrorInfo.UNKNOWN;
            throw WebApiException.get(ApiSrvSystem.class, errorInfo);
        }

        // take the text inside the first pair of parentheses, e.g. GMT+08:00
        String[] strings = vo.getData()
                             .getTimeZoneDesc()
                             .split("\\(");
        // For (GMT+08:00) Taipei, the first split gives an empty string and GMT+08:00) Taipei, and
        // the second split keeps GMT+08:00. Text with no opening parenthesis makes strings[1]
        // throw, and NetworkTask stores that as the task's exception.
        String timeZoneDesc = strings[1].split("\\)")[0];
        LoginModel.INSTANCE.setTimezoneDesc(timeZoneDesc);
        SynoUtils.updateSnoozeIcon();
        return null;
    }
}

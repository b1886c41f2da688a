/*
 * Sends one of two push-target calls to the notification mobile setting API, SetTargetId or
 * UnpairTargetId, for a given target id, and returns the server's reply.
 */
package com.zalvono.dscam.tasks.notification;

import com.zalvono.dscam.net.DSMApiErrorInfo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvInfo;
import com.zalvono.dscam.net.svswebapi.ApiSrvNotificationMobileSetting;
import com.zalvono.dscam.tasks.AbstractNetworkTask;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;
import com.zalvono.svslib.core.vos.BasicVo;

public class SrvNotificationTargetID extends AbstractNetworkTask<BasicVo>{
    private final int targetID;
    private final String strMethod;

    public SrvNotificationTargetID(int targetID, String strMethod){
        this.targetID = targetID;
        this.strMethod = strMethod;
    }

    @Override
    protected BasicVo doNetworkAction() throws Exception {
        // The id and the method name are both checked before any request, so a non-positive id or
        // any other method name fails at once with an UNKNOWN error and nothing is sent.
        boolean blIdVaild = targetID > 0;
        boolean blMethodVaild = "SetTargetId".equals(strMethod) ||
                "UnpairTargetId".equals(strMethod);
        if(blIdVaild == false || blMethodVaild == false) {
            throw WebApiException.get(ApiSrvNotificationMobileSetting.class, DSMApiErrorInfo.UNKNOWN);
        }
        ApiSrvNotificationMobileSetting<BasicVo> apiSrvNotificationMobileSetting = new ApiSrvNotificationMobileSetting<>(BasicVo.class);
        apiSrvNotificationMobileSetting.setApiMethod(strMethod)
                .setApiVersion(1)
                .putParam(SVSNetworkUtilsKt.SVSApiParam("target_id", targetID));

        BasicVo vo = apiSrvNotificationMobileSetting.call();
        // Any reply that carries an error is raised as an exception, whatever its success flag; a
        // null reply is returned as null.
        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(ApiSrvInfo.class, apiSrvNotificationMobileSetting.getErrorInfo(vo.getError().getCode()));
        }
        return vo;
    }
}

/*
 * Uploads the geofence centre, radius and delay held by HomeModeInfoManager to the server, then
 * refreshes home mode info after a successful save. The values are read when doNetworkAction runs,
 * not when the task is built, so any change made before execution is the one sent.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.misc.HomeModeInfoManager;
import com.zalvono.dscam.net.svswebapi.ApiSrvHomeMode;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

/**
 * Post geofence information to surveillance station server
 */
public class SrvHomeModeSaveGeofenceTask extends NetworkTask<Void, Void, Void> {

    private BasicVo mVo;

    public SrvHomeModeSaveGeofenceTask() {
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        mVo = saveGeofence();
        return null;
    }

    @Override
    protected void onPostSuccess(final Void aVoid) {
        super.onPostSuccess(aVoid);
        if (mVo != null && mVo.isSuccess()) {
            HomeModeInfoManager.getInstance().updateOnce();
        }
    }

    private BasicVo saveGeofence() throws Exception {
        // The reply is parsed as a plain BasicVo; only getError and isSuccess are used from it.
        ApiSrvHomeMode api = new ApiSrvHomeMode<>(BasicVo.class);
        // Each value is converted with String.valueOf, so numbers reach the server in Java's
        // default decimal text form.
        api.setApiName("SYNO.SurveillanceStation.HomeMode")
                .setApiMethod("SaveGeofence")
                .setApiVersion(1)
                .putParam("geo_lat", String.valueOf(HomeModeInfoManager.getVo().geo_lat))
                .putParam("geo_lng", String.valueOf(HomeModeInfoManager.getVo().geo_lng))
                .putParam("geo_radius", String.valueOf(HomeModeInfoManager.getVo().geo_radius))
                .putParam("geo_delay_time", String.valueOf(HomeModeInfoManager.getVo().geo_delay_time));

        BasicVo vo = (BasicVo) api.call();
        if (vo != null) {
            ErrorCodeVo error = vo.getError();
            if (error != null) {
                throw WebApiException.get(ApiSrvHomeMode.class, SVSApiErrorInfo.getErrorInfo(error.getCode()));
            }
        }
        return vo;
    }
}

/*
 * Uploads the geofence stored in home-mode preferences (latitude, longitude, radius) through the
 * SaveGeofence call, API version 1. After a reply flagged as success, it asks HomeModeManager to
 * query home-mode info again.
 */
package com.zalvono.dscam.tasks.homemode;

import com.zalvono.dscam.homemode.HomeModeManager;
import com.zalvono.dscam.homemode.HomeModePrefUtils;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvHomeMode;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.BasicVo;

public class SrvHomeModeSaveGeofenceTask extends NetworkTask<Void, Void, BasicVo> {
    @Override
    protected BasicVo doNetworkAction() throws Exception {
        return saveGeofence();
    }

    @Override
    protected void onPostSuccess(BasicVo vo) {
        super.onPostSuccess(vo);

        // The follow-up query runs only for a reply flagged as success.
        if (vo.isSuccess()) {
            HomeModeManager.getInstance().queryHomeModeInfo();
        }
    }

    private BasicVo saveGeofence() throws Exception {
        ApiSrvHomeMode<BasicVo> saveGeofence = new ApiSrvHomeMode<>(BasicVo.class);
        // Each preference is read when the request is built and sent as its String.valueOf text. A
        // later change to the preferences needs another save.
        saveGeofence.setApiMethod("SaveGeofence")
                .setApiVersion(1)
                .putParam("geo_lat", String.valueOf(HomeModePrefUtils.getLatitude()))
                .putParam("geo_lng", String.valueOf(HomeModePrefUtils.getLongitude()))
                .putParam("geo_radius", String.valueOf(HomeModePrefUtils.getRadius()));
        BasicVo vo = saveGeofence.call();
        // A null reply is returned as it is, without an exception. Only a reply that carries an
        // error is turned into a WebApiException.
        if (vo != null) {
            if (vo.getError() != null) {
                throw WebApiException.get(ApiSrvHomeMode.class, saveGeofence.getErrorInfo(vo.getError().getCode()));
            }
        }
        return vo;
    }
}

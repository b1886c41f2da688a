/*
 * Removes a device from the server's home mode mobile list. The device id defaults to this
 * device's own id when the task is built and can be replaced through setUuid to unbind another
 * device. Local cleanup runs only when the id sent is this device's own.
 */
package com.zalvono.dscam.tasks.homemode;

import com.zalvono.dscam.homemode.GeoLocationManager;
import com.zalvono.dscam.homemode.HomeModeManager;
import com.zalvono.dscam.homemode.HomeModePrefUtils;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSVSHomeModeMobile;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.svswebapi.homemode.SrvHomeModeVo;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;
import com.zalvono.svslib.core.vos.BasicVo;

import java.util.Objects;

/**
 * 發送取消綁定此裝置的 API 並更新資料
 */
public class SrvHomeModeUnbindGeofenceTask extends NetworkTask<Void, Void, BasicVo> {
    /**
     * Read once when the task is constructed, so setUuid must be called before the task runs to
     * take effect.
     */
    private String uuid = SNSManager.deviceID(App.getContext());

    public SrvHomeModeUnbindGeofenceTask setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    protected BasicVo doNetworkAction() throws Exception {
        return unbind();
    }

    @Override
    protected void onPostSuccess(BasicVo vo) {
        super.onPostSuccess(vo);
        if (vo != null && vo.isSuccess()) {
            // Local binding, stored location and monitoring are cleared only when the uuid sent
            // is this device's own id.
            boolean isSelf = Objects.equals(uuid, SNSManager.deviceID(App.getContext()));
            if (isSelf) {
                HomeModePrefUtils.setBinding(false);
                HomeModePrefUtils.clearLocationPreference();
            }
            // The info refresh runs whichever device was unbound, so the mobile list updates. For
            // this device only, preferences are cleared before the refresh and monitoring is
            // stopped after it.
            HomeModeManager.getInstance().queryHomeModeInfo();
            if (isSelf) {
                GeoLocationManager.getInstance().stopMonitoring();
            }
        }
    }

    private BasicVo unbind() throws Exception {
        ApiSVSHomeModeMobile<SrvHomeModeVo> api = new ApiSVSHomeModeMobile<>(SrvHomeModeVo.class);
        api.setApiMethod("Unbind")
                .setApiVersion(1)
                .putParam(SVSNetworkUtilsKt.SVSApiParam("device_id", uuid));
        BasicVo vo = api.call();
        // An error reply becomes a WebApiException, which keeps the cleanup in onPostSuccess from
        // running.
        if (vo != null && vo.getError() != null) {
            LogUtility.e(getTagName(), "Failed to unbind this device.");
            throw WebApiException.get(ApiSVSHomeModeMobile.class, api.getErrorInfo(vo.getError().getCode()));
        }
        return vo;
    }

}

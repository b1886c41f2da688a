/*
 * Registers this phone in the server's home mode mobile list, sending the device model as its
 * name, the device id, the app version and a fixed OS type. On a successful reply it records the
 * binding locally and asks HomeModeManager to refresh the home mode info.
 */
package com.zalvono.dscam.tasks.homemode;

import android.os.Build;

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
import com.zalvono.svslib.core.util.SVSUtils;
import com.zalvono.svslib.core.vos.BasicVo;

/**
 * 將裝置註冊到 DSM
 */
public class SrvHomeModeBindGeofenceTask extends NetworkTask<Void, Void, BasicVo> {

    @Override
    protected BasicVo doNetworkAction() throws Exception {
        return bind();
    }

    @Override
    protected void onPostSuccess(BasicVo vo) {
        super.onPostSuccess(vo);
        // The local binding flag is set only after the server confirms, so a failed bind leaves
        // the stored state untouched.
        if (vo.isSuccess()) {
            LogUtility.d(getTagName(), "Bind success.");
            HomeModePrefUtils.setBinding(true);
            HomeModeManager.getInstance().queryHomeModeInfo();
        }
    }

    /**
     * A reply that carries an error object is turned into a WebApiException with the mapped error
     * info, so errors take the fault path instead of reaching onPostSuccess. A null reply is
     * returned unchanged.
     */
    private BasicVo bind() throws Exception {
        ApiSVSHomeModeMobile<SrvHomeModeVo> api = new ApiSVSHomeModeMobile<>(SrvHomeModeVo.class);
        api.setApiMethod("Bind")
                .setApiVersion(1)
                .putParam(SVSNetworkUtilsKt.SVSApiParam("name", Build.MODEL))
                .putParam(SVSNetworkUtilsKt.SVSApiParam("device_id", SNSManager.deviceID(App.getContext())))
                .putParam(SVSNetworkUtilsKt.SVSApiParam("os_type", 2))
                .putParam(SVSNetworkUtilsKt.SVSApiParam("ds_cam_version", SVSUtils.INSTANCE.getAppVersionString()))
                .putParam(SVSNetworkUtilsKt.SVSApiParam("wifi_ssid", ""));

        BasicVo vo = api.call();
        if (vo != null && vo.getError() != null) {
            LogUtility.e(getTagName(), "Failed to bind this device.");
            throw WebApiException.get(ApiSVSHomeModeMobile.class, api.getErrorInfo(vo.getError().getCode()));
        }
        return vo;
    }

}

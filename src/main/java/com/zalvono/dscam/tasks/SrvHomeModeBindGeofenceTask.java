/*
 * Registers this handset with the Surveillance Station home mode service. It sends the device
 * model, the device id, the app version and, optionally, a Wi-Fi SSID, then refreshes home mode
 * info once the server reports success. doNetworkAction makes the call and stores the reply in
 * mVo, and onPostSuccess reads it afterwards, so both must run in that order on the same instance.
 */
package com.zalvono.dscam.tasks;

import android.os.Build;
import android.util.Log;

import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.misc.HomeModeInfoManager;
import com.zalvono.dscam.net.svswebapi.ApiSrvHomeMode;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.sns.Utils;
import com.zalvono.dscam.utils.PreferenceUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.homemode.SrvHomeModeVo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

/**
 * Binds this device to the surveillance station server for geofence
 */
public class SrvHomeModeBindGeofenceTask extends NetworkTask<Void, Void, Void> {

    private static final String TAG = "SrvHomeModeBindGeofenceTask";

    /**
     * Reply from the Bind call, written by doNetworkAction and read by onPostSuccess; it stays
     * null if bind throws, because the assignment never happens.
     */
    private BasicVo mVo;

    public SrvHomeModeBindGeofenceTask() {
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        mVo = bind();
        return null;
    }

    @Override
    protected void onPostSuccess(final Void aVoid) {
        super.onPostSuccess(aVoid);
        // A null reply, or one whose isSuccess is false, skips the refresh without any log.
        if (mVo != null && mVo.isSuccess()) {
            Log.i(TAG, "Bind success.");
            HomeModeInfoManager.getInstance().updateOnce();
        }
    }

    private BasicVo bind() throws Exception {
        ApiSrvHomeMode api = new ApiSrvHomeMode<>(SrvHomeModeVo.class);
        // The SSID comes from the home mode info only when geofence Wi-Fi is enabled in
        // preferences; otherwise an empty value is sent.
        api.setApiName("SYNO.SurveillanceStation.HomeMode.Mobile")
                .setApiMethod("Bind")
                .setApiVersion(1)
                .putParam("name", SynoUtils.getDoubleQuotedString(Build.MODEL))
                .putParam("device_id", SynoUtils.getDoubleQuotedString(SNSManager.getUUID(App.getContext())))
                .putParam("os_type", "2")
                .putParam("ds_cam_version", SynoUtils.getDoubleQuotedString(Utils.getVersionName(App.getContext())))
                .putParam("wifi_ssid", PreferenceUtils.isGeofenceWiFiEnabled() ? HomeModeInfoManager.getVo().wifi_ssid : "");

        BasicVo vo = (BasicVo) api.call();
        if (vo != null) {
            ErrorCodeVo error = vo.getError();
            // An error object in the reply is turned into a WebApiException from its code, so a
            // reply carrying an error is never returned.
            if (error != null) {
                Log.e(TAG, "Failed to bind this device.");
                throw WebApiException.get(ApiSrvHomeMode.class, SVSApiErrorInfo.getErrorInfo(error.getCode()));
            }
        }
        return vo;
    }
}

/*
 * Removes this device's home mode binding on the server, using its quoted device UUID, and
 * refreshes home mode info after success. doNetworkAction stores the reply in mVo for
 * onPostSuccess to check.
 */
package com.zalvono.dscam.tasks;

import android.content.Context;
import android.util.Log;

import com.zalvono.dscam.misc.HomeModeInfoManager;
import com.zalvono.dscam.net.svswebapi.ApiSrvHomeMode;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.homemode.SrvHomeModeVo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

/**
 * Unbinds this device from the surveillance station server
 */
public class SrvHomeModeUnbindGeofenceTask extends NetworkTask<Void, Void, Void> {

    private static final String TAG = "SrvHomeModeUnbindGeofenceTask";

    /**
     * Used only to look up the device UUID for the request.
     */
    private Context mContext;
    private BasicVo mVo;

    public SrvHomeModeUnbindGeofenceTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        mVo = unbind();
        return null;
    }

    @Override
    protected void onPostSuccess(final Void aVoid) {
        super.onPostSuccess(aVoid);
        if (mVo != null && mVo.isSuccess()) {
            Log.i(TAG, "Unbind success.");
            HomeModeInfoManager.getInstance().updateOnce();
        }
    }

    private BasicVo unbind() throws Exception {
        ApiSrvHomeMode api = new ApiSrvHomeMode<>(SrvHomeModeVo.class);
        // The device id is quoted the same way as in the bind request, so both requests send the
        // id in the same form.
        api.setApiName("SYNO.SurveillanceStation.HomeMode.Mobile")
                .setApiMethod("Unbind")
                .setApiVersion(1)
                .putParam("device_id", SynoUtils.getDoubleQuotedString(SNSManager.getUUID(mContext)));

        BasicVo vo = (BasicVo) api.call();
        if (vo != null) {
            ErrorCodeVo error = vo.getError();
            // An error object becomes a WebApiException built from its code, so an error reply is
            // never returned.
            if (error != null) {
                Log.e(TAG, "Failed to unbind this device.");
                throw WebApiException.get(ApiSrvHomeMode.class, SVSApiErrorInfo.getErrorInfo(error.getCode()));
            }
        }
        return vo;
    }
}

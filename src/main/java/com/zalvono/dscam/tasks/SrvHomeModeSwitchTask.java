/*
 * Turns home mode on or off on the server and refreshes home mode info when the reply reports
 * success.
 */
package com.zalvono.dscam.tasks;

import android.util.Log;

import com.zalvono.dscam.misc.HomeModeInfoManager;
import com.zalvono.dscam.net.svswebapi.ApiSrvHomeMode;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.svswebapi.homemode.SrvHomeModeVo;

/**
 * Switches home mode on or off on the surveillance station server
 */
public class SrvHomeModeSwitchTask extends NetworkTask<Void, Void, Void> {

    private static final String TAG = "SrvHomeModeSwitchTask";

    private BasicVo mVo;
    /**
     * Requested state, sent as the "on" parameter with the value "true" or "false".
     */
    private boolean mOn;

    public SrvHomeModeSwitchTask(final boolean on) {
        mOn = on;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        mVo = switchHomeMode();
        return null;
    }

    @Override
    protected void onPostSuccess(final Void aVoid) {
        super.onPostSuccess(aVoid);
        // switchHomeMode does not check the reply's error object, so an error reply simply fails
        // isSuccess here and skips the refresh.
        if (mVo != null && mVo.isSuccess()) {
            Log.i(TAG, "Switch Home Mode success.");
            HomeModeInfoManager.getInstance().updateOnce();
        }
    }

    private BasicVo switchHomeMode() throws Exception {
        ApiSrvHomeMode api = new ApiSrvHomeMode<>(SrvHomeModeVo.class);
        api.setApiName("SYNO.SurveillanceStation.HomeMode")
                .setApiMethod("Switch")
                .setApiVersion(1)
                .putParam("on", mOn ? "true" : "false");

        return (BasicVo) api.call();
    }
}

/*
 * Tells the server that this device entered or left the home geofence, as chosen by the
 * constructor flag. On success it stores that status in GeoLocationManager and refreshes the home
 * mode info. Success, failure and fault are each logged with "enter" or "exit".
 */
package com.zalvono.dscam.tasks.homemode;

import com.zalvono.dscam.homemode.GeoLocationManager;
import com.zalvono.dscam.homemode.HomeModeManager;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.net.svswebapi.ApiSVSHomeModeMobile;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.svswebapi.homemode.SrvHomeModeVo;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;
import com.zalvono.svslib.core.vos.BasicVo;

/**
 * 當用戶進入 / 離開居家範圍時通知 DSM
 */
public class SrvHomeModeEnterHomeTask extends NetworkTask<Void, Void, BasicVo> {
    private final boolean mIsEnter;

    public SrvHomeModeEnterHomeTask(boolean isEnter) {
        mIsEnter = isEnter;
    }

    @Override
    protected BasicVo doNetworkAction() throws Exception {
        return sendRequest();
    }

    @Override
    protected void onPostSuccess(BasicVo vo) {
        super.onPostSuccess(vo);
        // sendRequest does not turn an error reply into an exception. A null reply, or one whose
        // isSuccess is false, therefore lands in the else branch and is only logged.
        if (vo != null && vo.isSuccess()) {
            LogUtility.d(getTagName(), "Geofence trigger success: <" + (!mIsEnter ? "exit" : "enter") + ">");
            // The status is recorded only on a confirmed success, so a failed report leaves the
            // previous enter or exit state in place.
            GeoLocationManager.getInstance().updateLastLocationStatus(mIsEnter);
            HomeModeManager.getInstance().queryHomeModeInfo();
        } else {
            LogUtility.e(getTagName(), "Geofence trigger failed: <" + (!mIsEnter ? "exit" : "enter") + ">");
        }
    }

    @Override
    protected void onPostFault(Exception e) {
        super.onPostFault(e);
        LogUtility.e(getTagName(), "Geofence trigger onPostFault: <" + (mIsEnter ? "enter" : "exit") + ">");
    }

    private BasicVo sendRequest() throws Exception {
        LogUtility.d(getTagName(), "sendRequest : <" + (mIsEnter ? "enter" : "exit") + ">");
        ApiSVSHomeModeMobile<SrvHomeModeVo> api = new ApiSVSHomeModeMobile<>(SrvHomeModeVo.class);
        api.setApiMethod("EnterHome")
                .setApiVersion(1)
                .putParam(SVSNetworkUtilsKt.SVSApiParam("device_id", SNSManager.deviceID(App.getContext())))
                .putParam(SVSNetworkUtilsKt.SVSApiParam("enter_home", mIsEnter));
        return api.call();
    }

}

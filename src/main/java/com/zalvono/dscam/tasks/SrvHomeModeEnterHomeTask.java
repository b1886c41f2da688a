/*
 * Tells the server that this device entered or left home and keeps GeofenceManager's pending state
 * in step with the outcome. doNetworkAction stores the reply. On success, onPostSuccess records
 * the new location status and clears any unsent request; otherwise it saves the direction as an
 * unsent request. onPostFault also saves the direction and then broadcasts a relay update.
 * mIsEnter picks "enter" or "exit" in every message and in the request parameter.
 */
package com.zalvono.dscam.tasks;

import android.content.Context;
import android.content.Intent;

import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.misc.GeofenceManager;
import com.zalvono.dscam.misc.HomeModeInfoManager;
import com.zalvono.dscam.net.svswebapi.ApiSrvHomeMode;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.svswebapi.homemode.SrvHomeModeVo;

/**
 * Reports to the surveillance station server that this device entered or left home.
 */
public class SrvHomeModeEnterHomeTask extends NetworkTask<Void, Void, Void> {

    private static final String TAG = "SrvHomeModeEnterHomeTask";

    // data
    private Context mContext;
    /**
     * True for entering home, false for leaving; sent as enter_home "true" or "false".
     */
    private boolean mIsEnter;
    private BasicVo mVo;

    /**
     * Create an enter/exit home task.
     */
    public SrvHomeModeEnterHomeTask(Context context, boolean isEnter) {
        mContext = context;
        mIsEnter = isEnter;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        mVo = sendRequest();
        return null;
    }

    @Override
    protected void onPostSuccess(final Void aVoid) {
        super.onPostSuccess(aVoid);
        // sendRequest does not inspect the reply's error object, so a reply that is null or not
        // successful is handled by the else branch here.
        if (mVo != null && mVo.isSuccess()) {
            DebugUtility.sendLocalNotification(4, TAG, "Geofence trigger success: <" + (mIsEnter ? "enter" : "exit") + ">");
            GeofenceManager.getInstance().updateCurLocationStatus(mIsEnter);
            // The unsent request is cleared only after the new status is recorded, so a success
            // leaves no stale direction behind.
            GeofenceManager.getInstance().clearUnsentRequest();
            HomeModeInfoManager.getInstance().updateOnce();
        } else {
            DebugUtility.sendLocalNotification(5, TAG, "Geofence trigger failed: <" + (mIsEnter ? "enter" : "exit") + ">");
            GeofenceManager.getInstance().updateUnsentRequest(mIsEnter);
        }
    }

    @Override
    protected void onPostFault(Exception e) {
        super.onPostFault(e);
        DebugUtility.sendLocalNotification(5, TAG, "Geofence trigger onPostFault: <" + (mIsEnter ? "enter" : "exit") + ">");
        GeofenceManager.getInstance().updateUnsentRequest(mIsEnter);
        // The relay broadcast is sent only on fault, not when the reply is merely unsuccessful.
        updateRelayAction();
    }

    private BasicVo sendRequest() throws Exception {
        DebugUtility.sendLocalNotification(4, TAG, "sendRequest : <" + (mIsEnter ? "enter" : "exit") + ">");
        ApiSrvHomeMode api = new ApiSrvHomeMode<>(SrvHomeModeVo.class);
        api.setApiName("SYNO.SurveillanceStation.HomeMode.Mobile")
                .setApiMethod("EnterHome")
                .setApiVersion(1)
                .putParam("device_id", SynoUtils.getDoubleQuotedString(SNSManager.getUUID(mContext)))
                .putParam("enter_home", mIsEnter ? "true" : "false");

        return (BasicVo) api.call();
    }

    private void updateRelayAction() {
        Intent intent = new Intent();
        intent.setAction("com.zalvono.sylib.syhttp.UPDATE_RELAY");
        // Broadcast through the application context rather than mContext.
        App.getContext().sendBroadcast(intent);
    }

}

/*
 * Push provider backed by the XG push manager. It registers and unregisters using the application
 * context. It does no process check, so checkPushNotification always returns true.
 */
package com.zalvono.dscam.provider;

import android.content.Context;

import com.tencent.android.tpush.XGPushManager;

public class XingeProvider implements IProvider {

    @Override
    public void startPushService(Context context) {
        // The application context keeps the registration independent of the calling component's
        // lifetime.
        XGPushManager.registerPush(context.getApplicationContext());
    }

    @Override
    public void stopPushService(Context context) {
        XGPushManager.unregisterPush(context.getApplicationContext());
    }

    @Override
    public boolean checkPushNotification(Context context) {
        // will assume that we are in main process
        return true;
    }
}

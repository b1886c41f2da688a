/*
 * Stand-in for Play services' InstanceIDListenerService (play-services-gcm is not served): a service
 * that calls onTokenRefresh each time it is started, as the real one does when its token must be
 * renewed. No GCM server is reached, so nothing starts it here.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}

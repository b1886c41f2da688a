/*
 * Service that cannot be bound (onBind returns null) and stops the GeofenceManager watch when the
 * app's task is removed.
 */
package com.zalvono.dscam.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvono.dscam.misc.GeofenceManager;

public class AppLifeCycleService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        GeofenceManager.getInstance().stopWatch();
    }
}

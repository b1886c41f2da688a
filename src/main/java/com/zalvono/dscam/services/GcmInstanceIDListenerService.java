/*
 * Reacts to an instance ID token refresh by starting TaskIntentService with the intent built by
 * generateRegisterIntent.
 */
package com.zalvono.dscam.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        Intent intent = TaskIntentService.generateRegisterIntent(this);
        startService(intent);
    }
}

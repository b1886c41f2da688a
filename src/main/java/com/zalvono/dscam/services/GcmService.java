/*
 * Hands each incoming GCM message, with its sender and data bundle, to TaskIntentService by
 * starting it with the intent built by generateMessageReceivedIntent.
 */
package com.zalvono.dscam.services;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class GcmService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        Intent intent = TaskIntentService.generateMessageReceivedIntent(this, from, data);
        startService(intent);
    }
}

/*
 * Each call builds a new PushNotificationController from the given Context and returns it as the
 * PushNotificationHelper.
 */
package com.zalvono.dscam.models.push;

import android.content.Context;

import com.zalvono.dscam.util.PushNotificationController;

public class PushNotificationHelperFactory {

    public static PushNotificationHelper generatePushNotificationHelper(Context context) {
        return new PushNotificationController(context);
    }
}

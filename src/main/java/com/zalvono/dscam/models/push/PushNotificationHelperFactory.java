package com.zalvono.DScam.models.push;

import android.content.Context;

import com.zalvono.DScam.util.PushNotificationController;

public class PushNotificationHelperFactory {

    /**
     * Always returns a new PushNotificationController bound to the given context.
     */
    public static PushNotificationHelper generatePushNotificationHelper(Context context) {
        return new PushNotificationController(context);
    }
}

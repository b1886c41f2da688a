/*
 * Push-token source for builds where the given Context is ignored and loadToken() returns null, so
 * callers receive no token from it.
 */
package com.zalvono.dscam.util;

import android.content.Context;

import com.zalvono.dscam.models.push.PushNotificationHelper;

public class PushNotificationController implements PushNotificationHelper {

    public PushNotificationController(Context context) {
    }

    /**
     * @return Push token, always null here.
     */
    @Override
    public String loadToken() {
        return null;
    }

}

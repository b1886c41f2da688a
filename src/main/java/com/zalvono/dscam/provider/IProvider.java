/*
 * Contract for a push-notification backend: check whether push applies in the current context,
 * then start or stop the service.
 */
package com.zalvono.dscam.provider;

import android.content.Context;

public interface IProvider {
    boolean checkPushNotification(Context context);
    void startPushService(Context context);
    void stopPushService(Context context);
}

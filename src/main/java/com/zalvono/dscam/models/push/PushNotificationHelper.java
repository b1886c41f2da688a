package com.zalvono.DScam.models.push;

/**
 * Implementations supply the push token through loadToken.
 */
public interface PushNotificationHelper {
    String loadToken();
}

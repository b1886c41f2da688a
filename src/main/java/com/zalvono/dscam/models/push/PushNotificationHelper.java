/*
 * Defines a one-method interface whose loadToken returns a String.
 */
package com.zalvono.dscam.models.push;

public interface PushNotificationHelper {
    String loadToken();
}

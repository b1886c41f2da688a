/*
 * Request type for the SYNO.Core.Notification.Push.Conf API at version 1, offering get and set
 * methods; the constructor passes the response Type straight to ApiRequest.
 */
package com.zalvono.dscam.net.dsmwebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

public class ApiDSMNotificationPushConf<Result> extends ApiRequest<Result> {
    public ApiDSMNotificationPushConf(Type type) {
        super(type);
    }
    public static final int API_VERSION = 1;
    public static final String SZ_METHOD_GET = "get";
    public static final String SZ_METHOD_SET = "set";
    @Override
    public String getApiName() { return "SYNO.Core.Notification.Push.Conf"; }
}

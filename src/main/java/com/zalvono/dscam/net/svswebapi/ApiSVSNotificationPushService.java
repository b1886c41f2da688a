/*
 * Request type for the push service notification web API at version 1; only the API name is
 * defined here, and the response Type goes unchanged to ApiRequest.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

public class ApiSVSNotificationPushService<Result> extends ApiRequest<Result> {
    public static final int API_VERSION = 1;
    /**
     * Both methods share API_VERSION; no other method string is defined for this API.
     */
    public static final String SZ_METHOD_GETSETTING = "GetSetting";
    public static final String SZ_METHOD_SETSETTING = "SetSetting";

    public ApiSVSNotificationPushService(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return "SYNO.SurveillanceStation.Notification.PushService";
    }
}

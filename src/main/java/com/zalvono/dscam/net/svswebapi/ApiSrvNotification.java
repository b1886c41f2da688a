/*
 * Request type for the notification web API, with the register token and advanced setting method
 * strings under two version constants.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

public class ApiSrvNotification<Result> extends ApiRequest<Result> {
    public static final int API_VERSION = 1;
    /**
     * Version 3 is named for the advanced setting call, while API_VERSION stays 1 for the rest.
     */
    public static final int API_VERSION_ADV_SETTING = 3;
    public static final String SZ_METHOD_GET_REGISTER_TOKEN = "GetRegisterToken";
    public static final String SZ_METHOD_GET_ADV_SETTING = "GetAdvSetting";

    public ApiSrvNotification(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return "SYNO.SurveillanceStation.Notification";
    }
}

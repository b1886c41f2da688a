/*
 * Request type for the mobile notification setting web API, defining target pairing, schedule and
 * setting method strings under two version constants.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

/**
 * Synology SurveillanceStation (DS Cam) API: SYNO.SurveillanceStation.Notification.MobileSetting
 *
 */
public class ApiSrvNotificationMobileSetting<Result> extends ApiRequest<Result> {
    public static final int API_VERSION = 1;
    /**
     * Version 2 is named for the get-setting call; the other methods keep API_VERSION 1.
     */
    public static final int API_VERSION_GET_SETTING = 2;

    public static final String SZ_METHOD_SET_TARGET_ID = "SetTargetId";
    public static final String SZ_METHOD_UNPAIR_TARGET_ID = "UnpairTargetId";
    public static final String SZ_METHOD_GET_SCHEDULE = "GetSchedule";
    public static final String SZ_METHOD_SET_SCHEDULE = "SetSchedule";

    /**
     * These strings equal the push service API's setting methods; only getApiName tells those
     * requests apart.
     */
    public static final String SZ_METHOD_GET_SETTING = "GetSetting";
    public static final String SZ_METHOD_SET_SETTING = "SetSetting";

    public ApiSrvNotificationMobileSetting(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return "SYNO.SurveillanceStation.Notification.MobileSetting";
    }
}

/*
 * Request type for the home mode web API at version 1, defining its three method strings and the
 * parameter keys used for geofence settings and the on switch.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

/**
 * Synology SurveillanceStation (DS Cam) API: SYNO.SurveillanceStation.HomeMode
 *
 */
public class ApiSrvHomeMode<Result> extends ApiRequest<Result> {
    public static final int API_VERSION = 1;

    public static final String SZ_METHOD_SAVE_GEOFENCE = "SaveGeofence";
    public static final String SZ_METHOD_GET_INFO = "GetInfo";
    public static final String SZ_METHOD_SWITCH = "Switch";

    /**
     * Geofence parameter keys; each string must match the server's field name exactly.
     */
    public static final String SZK_LATITUDE = "geo_lat";
    public static final String SZK_LONGITUDE = "geo_lng";
    public static final String SZK_RADIUS = "geo_radius";
    public static final String SZK_DELAY_TIME = "geo_delay_time";
    public static final String SZK_NEED_MOBILES = "need_mobiles";

    /**
     * This key has no geo_ prefix, so it is not part of the geofence group above.
     */
    public static final String SZK_ON = "on";

    public ApiSrvHomeMode(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return "SYNO.SurveillanceStation.HomeMode";
    }
}

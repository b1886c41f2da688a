/*
 * Request type for the info web API, plus supportedVersion, which picks the version to send from
 * what WebAPI has recorded for SZ_API. The version constants rise one by one from 1 to 8, and
 * supportedVersion caps its answer at the highest of them.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.vos.ApiVo;

import java.lang.reflect.Type;

/**
 * Synology DS Cam API: SYNO.SurveillanceStation.Info
 */
public class ApiSrvInfo<Result> extends ApiRequest<Result> {
    /**
     * Keep these in ascending order, because supportedVersion compares against them numerically.
     */
    public static final int API_VERSION_ONE = 1;
    public static final int API_VERSION_TWO = 2;
    public static final int API_VERSION_USER_PRIV = 3; //Add user privilege
    public static final int API_VERSION_PRIV_SNAPSHOT = 4;
    public static final int API_VERSION_PRIV_BITWISE = 5;
    public static final int API_VERSION_SESSION_CONSTANTS = 6;
    public static final int API_VERSION_PRIV_STRING = 7;
    public static final int API_VERSION_TIMEZONE_TZDB = 8;

    public static final String SZ_API = "SYNO.SurveillanceStation.Info";
    public static final String SZ_METHOD_GET_INFO = "GetInfo";
    public static final int SZV_DS_CAM_ANDROID = 4;
    public static final String SZK_CLIENT_TYPE = "client_type";

    public static final String SZ_METHOD_SET_LOGIN_INFO = "SetLoginInfo";
    public static final String SZK_TARGET_ID = "target_id";
    public static final String SZK_CLIENT_VERSION = "client_version";

    public ApiSrvInfo(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return ApiSrvInfo.SZ_API;
    }

    /**
     * Falls back to API_VERSION_TWO when the API is unknown or its max version is below 3.
     * Otherwise it returns the server max capped at 8, so a max of 5 gives 5 and a max of 10 gives
     * 8.
     */
    public static int supportedVersion() {
        int apiVersion = ApiSrvInfo.API_VERSION_TWO;
        ApiVo apiInfo = WebAPI.getInstance().getKnownAPI(SZ_API);
        if (apiInfo != null && apiInfo.getMaxVersion() >= ApiSrvInfo.API_VERSION_USER_PRIV) {
            apiVersion = Math.min(apiInfo.getMaxVersion(), API_VERSION_TIMEZONE_TZDB);
        }
        return apiVersion;
    }
}

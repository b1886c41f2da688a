/*
 * Names the home mode mobile web API and holds the method and parameter strings callers put into
 * its requests; the class itself only supplies the API name, and sending is left to ApiRequest.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

public class ApiSVSHomeModeMobile<Result> extends ApiRequest<Result> {

    public static final int API_VERSION = 1;

    /**
     * Method strings for this API, all sent at API_VERSION; callers pick one and fill in the SZK_
     * keys below.
     */
    public static final String SZ_METHOD_BIND = "Bind";
    public static final String SZ_METHOD_UNBIND = "Unbind";
    public static final String SZ_METHOD_ENTER_HOME = "EnterHome";

    /**
     * Request parameter keys; the server reads fields by these exact strings, so renaming a value
     * changes what it receives.
     */
    public static final String SZK_WIFI_SSID = "wifi_ssid";
    public static final String SZK_NAME = "name";
    public static final String SZK_DEVICE_ID = "device_id";
    public static final String SZK_OS_TYPE = "os_type";
    public static final String SZK_DS_CAM_VERSION = "ds_cam_version";
    public static final String SZK_ENTER_HOME = "enter_home";

    public ApiSVSHomeModeMobile(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return "SYNO.SurveillanceStation.HomeMode.Mobile";
    }
}

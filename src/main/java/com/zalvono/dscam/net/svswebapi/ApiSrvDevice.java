/*
 * Request type for the device web API at version 2, whose only defined method string is ListCMS;
 * the response Type is forwarded unchanged to ApiRequest.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

public class ApiSrvDevice<Result> extends ApiRequest<Result> {
    public static final int API_VERSION = 2;
    public static final String SZ_METHOD_LIST_CMS = "ListCMS";

    public ApiSrvDevice(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return "SYNO.SurveillanceStation.Device";
    }
}

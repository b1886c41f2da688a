/*
 * Request type for the system web API at version 1 with the single Info method; the response Type
 * is forwarded unchanged to ApiRequest.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

public class ApiSrvSystem<Result> extends ApiRequest<Result> {

    public static final int API_VERSION = 1;
    public static final String SZ_METHOD_INFO = "Info";

    public ApiSrvSystem(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return "SYNO.SurveillanceStation.System";
    }
}

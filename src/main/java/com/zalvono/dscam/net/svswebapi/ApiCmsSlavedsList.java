/*
 * Binds ApiRequest to the web API named in getApiName at version 1, with Load as its one method
 * string; the response Type is passed unchanged to ApiRequest.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

/**
 * Get slave cam inside server
 */
public class ApiCmsSlavedsList<Result> extends ApiRequest<Result> {
    public static final int API_VERSION = 1;
    public static final String SZ_METHOD_LOAD = "Load";

    public ApiCmsSlavedsList(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return "SYNO.SurveillanceStation.CMS.SlavedsList";
    }
}

package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

/**
 * The CMS API of the server: GetInfo tells whether it is a CMS host, slave or neither.
 */
public class ApiCms<Result> extends ApiRequest<Result> {
    public static final int API_VERSION = 1;
    public static final String SZ_METHOD_GET_INFO = "GetInfo";

    public ApiCms(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return "SYNO.SurveillanceStation.CMS";
    }
}

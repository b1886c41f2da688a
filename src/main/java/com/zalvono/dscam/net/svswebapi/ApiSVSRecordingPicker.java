/*
 * Request type for the recording picker web API, defining version 1 and the EnumInterval method
 * string; all request handling comes from ApiRequest.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

public class ApiSVSRecordingPicker<Result> extends ApiRequest<Result> {
    public static final int API_VERSION_ONE = 1;
    public static final String SZ_METHOD_ENUM_INTERVAL = "EnumInterval";

    public ApiSVSRecordingPicker(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return "SYNO.SurveillanceStation.RecordingPicker";
    }

}

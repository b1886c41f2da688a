/*
 * Request type for the external recording web API at version 1 with the single Record method; the
 * response Type goes unchanged to ApiRequest, and getApiName returns a fixed name.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

/**
 * Synology SurveillanceStation API: SYNO.SurveillanceStation.ExternalRecording
 *
 */
public class ApiSrvExternalRecording<Result> extends ApiRequest<Result> {
    public static final int API_VERSION = 1;
    public static final String SZ_METHOD_RECORD = "Record";

    public ApiSrvExternalRecording(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return "SYNO.SurveillanceStation.ExternalRecording";
    }
}

/*
 * Request type for the remote audio-output API that holds its method name and version constants
 * and passes the result Type up to ApiRequest.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

public class ApiSrvTwoWayAudio<Result> extends ApiRequest<Result> {

    public static final String SZ_METHOD_CHECK_OCCUPIED = "CheckOccupied";
    public static final int API_VERSION_ONE = 1;

    public ApiSrvTwoWayAudio(Type type) {
        super(type);
    }

    @Override
    public String getApiName() {
        return "SYNO.SurveillanceStation.AudioOut";
    }
}

package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

/**
 * SYNO.SurveillanceStation.PTZ: Move, Zoom, AutoFocus, ListPreset/GoPreset and
 * ListPatrol/RunPatrol of a camera, all at version 2 (the PTZ tasks set method and version).
 */
public class ApiSrvPtz<Result> extends ApiRequest<Result> {
    public static final String SZ_API = "SYNO.SurveillanceStation.PTZ";

    public ApiSrvPtz(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return SZ_API;
    }
}

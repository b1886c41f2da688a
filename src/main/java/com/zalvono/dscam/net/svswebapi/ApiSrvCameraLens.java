/*
 * Request type for the PTZ web API at version 5, covering object tracking and auto pan; getApiName
 * returns SZ_API, so the name is also available to callers as a constant.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

/**
 * Synology SurveillanceStation (DS Cam) API: SYNO.SurveillanceStation.PTZ
 *
 */
public class ApiSrvCameraLens<Result> extends ApiRequest<Result> {
    public static final int API_VERSION_FIFTH = 5;
    public static final String SZ_API = "SYNO.SurveillanceStation.PTZ";
    public static final String SZ_METHOD_OBJ_TRACK = "ObjTracking";
    public static final String SZ_METHOD_AUTO_PAN = "AutoPan";

    /**
     * These keys are camel case, unlike the snake_case keys of other APIs in this package, so copy
     * them exactly.
     */
    public static final String SZK_CAMERA_ID = "cameraId";
    public static final String SZK_MOVE_TYPE = "moveType";
    /**
     * Values for the SZK_MOVE_TYPE key.
     */
    public static final String SZV_MOVE_TYPE_STEP = "Step";
    public static final String SZV_MOVE_TYPE_STOP = "Stop";

    public ApiSrvCameraLens(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return SZ_API;
    }
}

/*
 * Request type for the camera intercom web API at version 1, with the DoorControl method and the
 * integer codes that select which door action is requested.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

/**
 * Synology SurveillanceStation (DS Cam) API: SYNO.SurveillanceStation.Camera.Intercom
 *
 */
public class ApiSrvCameraIntercom<Result> extends ApiRequest<Result> {
    public static final int API_VERSION_FIRST = 1;
    public static final String SZ_METHOD_DOOR_CONTROL = "DoorControl";
    /**
     * Door action codes are 0, 1 and 2 and are sent as numbers, so changing a value changes the
     * action the server receives.
     */
    public static final int INTERCOM_DOOR_CONTROL_LOCK = 0;
    public static final int INTERCOM_DOOR_CONTROL_UNLOCK = 1;
    public static final int INTERCOM_DOOR_CONTROL_ACCESS = 2;

    public ApiSrvCameraIntercom(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return "SYNO.SurveillanceStation.Camera.Intercom";
    }
}

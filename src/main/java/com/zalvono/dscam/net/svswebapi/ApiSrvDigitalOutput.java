/*
 * Request type for the digital output web API; its four method strings share API_VERSION 1, and
 * the class supplies only the API name.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

/**
 * Synology SurveillanceStation API: SYNO.SurveillanceStation.DigitalOutput
 */
public class ApiSrvDigitalOutput<Result> extends ApiRequest<Result> {
    public static final int API_VERSION = 1;

    /**
     * Each string is a separate method of the same API and version, so one request class covers
     * LED, wiper, enum and multi-save calls.
     */
    public static final String SZ_METHOD_SAVEMULTI = "SaveMulti";
    public static final String SZ_METHOD_CTRL_LED = "CtrlLED";
    public static final String SZ_METHOD_CTRL_WIPER = "CtrlWiper";
    public static final String SZ_METHOD_ENUM = "Enum";

    public ApiSrvDigitalOutput(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return "SYNO.SurveillanceStation.DigitalOutput";
    }
}

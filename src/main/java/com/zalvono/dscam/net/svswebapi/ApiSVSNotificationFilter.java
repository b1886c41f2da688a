/*
 * Request type for the notification filter web API that also implements TagName; it only supplies
 * the API name and passes the response Type to ApiRequest.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;
import com.zalvono.svslib.core.define.TagName;

import java.lang.reflect.Type;

/**
 * Get and set notification filter
 */
public class ApiSVSNotificationFilter<Result> extends ApiRequest<Result>
    implements TagName {
    /**
     * Get and Set use different versions, so METHOD_GET goes with API_GET_VERSION 2 and METHOD_SET
     * with API_SET_VERSION 1.
     */
    public static final int API_GET_VERSION = 2;
    public static final int API_SET_VERSION = 1;

    public static final String METHOD_GET = "Get";
    public static final String METHOD_SET = "Set";

    public ApiSVSNotificationFilter(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return "SYNO.SurveillanceStation.Notification.Filter";
    }
}

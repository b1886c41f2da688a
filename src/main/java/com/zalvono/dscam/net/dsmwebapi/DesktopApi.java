/*
 * Request type for the SYNO.Core.Desktop.Timeout API at version 1, whose one method name is check;
 * the response Type goes to ApiRequest.
 */
package com.zalvono.dscam.net.dsmwebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

public class DesktopApi<Result> extends ApiRequest<Result> {
    public DesktopApi(Type type) {
        super(type);
    }

    public static final int API_VERSION = 1;
    public static final String SZ_METHOD = "check";
    @Override
    public String getApiName() { return "SYNO.Core.Desktop.Timeout"; }
}

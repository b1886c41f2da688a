/*
 * Request type for the SYNO.API.Encryption API at version 1, whose one named method is getinfo;
 * the response Type goes to ApiRequest.
 */
package com.zalvono.dscam.net.dsmwebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

public class ApiEncrypt<Result> extends ApiRequest<Result> {
    public ApiEncrypt(Type type) {
        super(type);
    }
    public static final String SZ_METHOD_GET_INFO = "getinfo";
    public static final int API_VERSION = 1;
    @Override
    public String getApiName() { return "SYNO.API.Encryption"; }
}

/*
 * Request type bound to the SYNO.API.Auth endpoint: getApiName reports that name to the ApiRequest
 * base, and the constants give the login and logout method names and the version numbers a caller
 * can choose from.
 */
package com.zalvono.dscam.net.dsmwebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

public class ApiAuth<Result> extends ApiRequest<Result> {
    public ApiAuth(Type type) {
        super(type);
    }

    public static final String SZ_API = "SYNO.API.Auth";
    public static final String SZ_METHOD_LOGIN = "login";
    public static final String SZ_METHOD_LOGOUT = "logout";

    /**
     * Four distinct version numbers of the same API; nothing in this class picks between them.
     */
    public static final int API_VERSION = 1;
    public static final int API_VERSION_PORTAL = 4;
    public static final int API_VERSION_OTP_TRUST_DEVICE = 6;
    public static final int API_VERSION_OTP_ENFORCED = 5;

    @Override
    public String getApiName() { return SZ_API; }
}

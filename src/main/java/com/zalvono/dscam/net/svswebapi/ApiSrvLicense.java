/*
 * Names the Surveillance Station license Web API and lists its method names and single version,
 * leaving request building and parsing to ApiRequest.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

public class ApiSrvLicense<Result> extends ApiRequest<Result>{
    private static final String TAG = ApiSrvLicense.class.getSimpleName();

    public static final String SZ_METHOD_LOAD = "Load";
    public static final String SZ_METHOD_VERIFYKEY = "VerifyKey";
    public static final String SZ_METHOD_ADDKEY = "AddKey";
    public static final String SZ_METHOD_DELETEKEY = "DeleteKey";
    public static final String SZ_METHOD_CHECK_QUOTA = "BatCheckQuota";
    public static final String SZ_METHOD_TEST_ACTIVATION = "TestActivation";

    public static final int API_VERSION = 1;

    public ApiSrvLicense(Type resultType) {
        super(resultType);
    }

    /**
     * The API name is returned as a literal, since this class has no SZ_API constant like the
     * camera and snapshot classes.
     */
    @Override
    public String getApiName() {
        return "SYNO.SurveillanceStation.License";
    }
}

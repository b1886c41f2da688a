package com.zalvono.dscam.net.dsmwebapi;

import com.zalvono.dscam.net.ApiRequest;
import com.zalvono.dscam.vos.dsmwebapi.QueryVo;

import java.lang.reflect.Type;

/**
 * Request type for SYNO.API.Info; a query for "all" lists the APIs the server offers.
 */
public class ApiInfo<Result> extends ApiRequest<Result> {
    public ApiInfo(Type type) {
        super(type);
    }

    public static final String SZ_API = "SYNO.API.Info";

    public static final int API_VERSION = 1;

    public static final String SZ_METHOD_QUERY = "query";

    public static final String SZK_QUERY = "query";

    public static final String SZV_ALL = "all";

    /**
     * Passes the query result to the WebAPI held by the base request as its known APIs.
     */
    public void updateWebAPI(QueryVo data) {
        mWebapi.setKnownAPIs(data);
    }

    @Override
    public String getApiName() { return SZ_API; }
}

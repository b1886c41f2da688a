package com.zalvono.sylib.syapi.webapi.net;

import com.zalvono.dscam.net.ApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

/**
 * A WebAPI request to the NAS with the type its reply is read as.
 */
public class ApiRequestCall<ResultVo extends BasicResponseVo> {
    private final ApiRequest<?> mRequest;
    private final Class<ResultVo> mReturnType;

    public ApiRequestCall(ApiRequest<?> request, Class<ResultVo> returnType) {
        mRequest = request;
        mReturnType = returnType;
    }

    public ApiRequest<?> getRequest() {
        return mRequest;
    }

    public Class<ResultVo> getReturnType() {
        return mReturnType;
    }
}

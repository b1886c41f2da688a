package com.zalvono.sylib.syapi.sns.request;

import com.zalvono.sylib.syapi.sns.response.SnsResponseVo;

/**
 * A request to the SNS server with the type its reply is read as.
 */
public class SnsRequestCall<RequestParamsType extends SnsRequest, ResponseType extends SnsResponseVo> {
    private final RequestParamsType mRequest;
    private final Class<ResponseType> mReturnType;

    public SnsRequestCall(RequestParamsType request, Class<ResponseType> returnType) {
        mRequest = request;
        mReturnType = returnType;
    }

    public RequestParamsType getRequest() {
        return mRequest;
    }

    public Class<ResponseType> getReturnType() {
        return mReturnType;
    }
}

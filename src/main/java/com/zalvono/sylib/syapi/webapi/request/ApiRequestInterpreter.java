package com.zalvono.sylib.syapi.webapi.request;

import com.zalvono.dscam.net.ApiRequest;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.sylibx.syhttp3.requestBody.SyFormEncodingBuilder;

import java.io.IOException;

import okhttp3.RequestBody;

/**
 * Writes a WebAPI request as the form body the NAS reads, once the NAS is known to offer its API
 * at the asked version.
 */
public class ApiRequestInterpreter {
    private final WebAPI mWebAPI;

    public ApiRequestInterpreter(WebAPI webAPI) {
        mWebAPI = webAPI;
    }

    public RequestBody generateRequestBody(ApiRequest<?> request) throws IOException {
        mWebAPI.fetchAPI(request.getApiName(), request.getApiVersion());
        return new SyFormEncodingBuilder().addAll(request.getParams()).build();
    }
}

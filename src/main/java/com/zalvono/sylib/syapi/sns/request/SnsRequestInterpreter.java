package com.zalvono.sylib.syapi.sns.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Writes an SNS request as the form body the SNS server reads.
 */
public class SnsRequestInterpreter {
    public RequestBody generateRequestBody(SnsRequestCall<?, ?> call) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> param : call.getRequest().getParams().entrySet()) {
            builder.add(param.getKey(), param.getValue());
        }
        return builder.build();
    }
}

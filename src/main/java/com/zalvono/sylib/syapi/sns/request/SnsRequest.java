package com.zalvono.sylib.syapi.sns.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The form fields of a request to the SNS server, in the order they were set.
 */
public class SnsRequest {
    private final Map<String, String> mParams = new LinkedHashMap<>();

    protected void putParam(String key, Object value) {
        if (value != null) {
            mParams.put(key, String.valueOf(value));
        }
    }

    public Map<String, String> getParams() {
        return mParams;
    }
}

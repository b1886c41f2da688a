/*
 * Unchecked exception pairing an error-table entry with the simple name of the request class that
 * hit it. The message is built once in the constructor from that name, the entry's code and
 * message, and an optional detail. The static get methods are how callers create it; the form
 * without a class uses a fixed name.
 */
package com.zalvono.dscam.net;

import android.text.TextUtils;

public class WebApiException extends RuntimeException {

    /**
     * Falls back to "UnknownApi" when empty; the message is built before this, so it shows the
     * name as given.
     */
    private final String apiName;
    private final WebApiErrorInfo errorInfo;
    private int error;

    private WebApiException(WebApiErrorInfo errorInfo) {
        this("DSCAM", errorInfo, null);
    }

    <Api extends ApiRequest> WebApiException(Class<Api> api, WebApiErrorInfo errorInfo) {
        this(api.getSimpleName(), errorInfo, null);
    }

    <Api extends ApiRequest> WebApiException(Class<Api> api, WebApiErrorInfo errorInfo, String detailMessage) {
        this(api.getSimpleName(), errorInfo, detailMessage);
    }

    private WebApiException(String apiName, WebApiErrorInfo errorInfo, String detailMessage) {
        // e.g. class LoginApi, code 400 and no detail give "WebAPI: LoginApi, error code: 400,
        // message:" followed by the entry's message.
        super("WebAPI: " + apiName + ", error code: " + errorInfo.getErrorCode() +
                ", message:" + errorInfo.getMessage() + (TextUtils.isEmpty(detailMessage) ? "" : ", " + detailMessage));
        this.apiName = TextUtils.isEmpty(apiName) ? "UnknownApi" : apiName;
        this.errorInfo = errorInfo;
    }

    public String getApiName() {
        return apiName;
    }

    public WebApiErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public int getResId() {
        return errorInfo.getResId();
    }

    public static <T extends ApiRequest> WebApiException get(Class<T> api, WebApiErrorInfo errorInfo) {
        return get(api, errorInfo, null);
    }

    public static <T extends ApiRequest> WebApiException get(Class<T> api, WebApiErrorInfo errorInfo, String detailMessage) {
        return new WebApiException(api, errorInfo, detailMessage);
    }

    public static <T extends ApiRequest> WebApiException get(WebApiErrorInfo errorInfo) {
        return new WebApiException(errorInfo);
    }
}

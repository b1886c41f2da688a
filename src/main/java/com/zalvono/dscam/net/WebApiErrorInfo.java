/*
 * Common contract for API error descriptors: a numeric code, a string resource, a matching
 * exception and message text.
 */
package com.zalvono.dscam.net;

import com.zalvono.dscam.utils.SynoUtils;

public interface WebApiErrorInfo {
    int getErrorCode();

    int getResId();

    WebApiException getException();

    default String getMessage() {
        return SynoUtils.getString(getResId());
    }
}

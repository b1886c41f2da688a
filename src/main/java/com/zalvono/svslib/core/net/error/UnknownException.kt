/*
 * Fallback web API exception with no API, its error info coded zero.
 */
package com.zalvono.svslib.core.net.error

import com.zalvono.svslib.core.define.TagName

class UnknownException : WebApiException(null, UnknownErrorInfo()), TagName {

    class UnknownErrorInfo : WebApiErrorInfo(0, 0)
}

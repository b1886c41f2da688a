/*
 * Unchecked web API exception with no API and error info code zero.
 */
package com.zalvono.svslib.core.net.error

import com.zalvono.svslib.core.define.TagName

class NoSuchApiException : WebApiException(null, NoSuchApiErrorInfo()), TagName {

    class NoSuchApiErrorInfo : WebApiErrorInfo(0, 0)
}

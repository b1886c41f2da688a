/*
 * Base unchecked exception pairing an optional API with its error info; message empty.
 */
package com.zalvono.svslib.core.net.error

import com.zalvono.svslib.core.net.api.AbsApi

abstract class WebApiException(
        val api: AbsApi?,
        val errorInfo: WebApiErrorInfo
) : RuntimeException("")

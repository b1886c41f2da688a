/*
 * Holds an error code and a resource id; message re-fetches text via SVSUtils.getString on each
 * read.
 */
package com.zalvono.svslib.core.net.error

import com.zalvono.svslib.core.util.SVSUtils

open class WebApiErrorInfo(
        val errorCode: Int,
        private val resId: Int
) {

    val message: String?
        get() = SVSUtils.getString(resId)
}

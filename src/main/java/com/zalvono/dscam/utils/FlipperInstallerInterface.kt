/*
 * Declares an install hook and an OkHttp interceptor getter; by default install does nothing and
 * the getter returns null.
 */
package com.zalvono.dscam.utils

import android.content.Context
import okhttp3.Interceptor

interface FlipperInstallerInterface {
    fun install(context: Context) {

    }

    fun getInterceptor(): Interceptor? {
        return null
    }
}

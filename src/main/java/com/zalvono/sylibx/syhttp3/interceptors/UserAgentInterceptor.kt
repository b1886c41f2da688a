package com.zalvono.sylibx.syhttp3.interceptors

import android.os.Build
import com.zalvono.svslib.core.model.SVSManager
import com.zalvono.svslib.core.util.SVSUtils
import okhttp3.Interceptor
import okhttp3.Response

/** Names the app, its version and the device in each request's User-Agent header. */
class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val userAgent = SVSManager.context.packageName + "/" + SVSUtils.getAppVersionString() +
            " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")"
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())
    }
}

package com.zalvono.sylibx.login.util

import android.content.Context
import com.zalvono.sylibx.syhttp3.relay.utils.RelayCommon
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

object SynoLoginUtil {
    private const val AUTH_SESSION_COOKIE = "id"

    /** The address actually connected to for a login URL: a QuickConnect ID resolved through its relay record. */
    fun parseRealUrl(httpUrl: HttpUrl): HttpUrl {
        val url = httpUrl.toUrl()
        val real = RelayUtil.getRealURL(url, RelayCommon.isHttps(url.protocol))
        return if (real == url) httpUrl else real.toString().toHttpUrl()
    }

    /** The cookie the server keeps the login session in. */
    fun getAuthSessionName(context: Context) = AUTH_SESSION_COOKIE
}

package com.zalvono.sylibx.login.util

import android.content.Context
import com.zalvono.sylibx.syhttp3.relay.utils.RelayCommon
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object SynoLoginUtil {
    private const val AUTH_SESSION_COOKIE = "id"
    private const val DEFAULT_HTTP_PORT = 5000
    private const val DEFAULT_HTTPS_PORT = 5001

    /**
     * The base URL of what the user typed: "host", "host:port" or a full http(s) URL. Without a
     * port, 5000 (HTTP) or 5001 (HTTPS); a scheme typed in the address wins over isHttps.
     */
    fun parseBaseUrl(userInputAddress: String, isHttps: Boolean): HttpUrl? {
        val address = userInputAddress.trim()
        if (address.isEmpty()) return null
        val hasScheme = address.startsWith("http://", true) || address.startsWith("https://", true)
        val url = (if (hasScheme) address else "${if (isHttps) "https" else "http"}://$address").toHttpUrlOrNull() ?: return null
        val portGiven = Regex("^(https?://)?(\\[[^]]+]|[^/:]+):\\d+", RegexOption.IGNORE_CASE).containsMatchIn(address)
        return url.newBuilder().encodedPath("/")
            .port(if (portGiven) url.port else if (url.isHttps) DEFAULT_HTTPS_PORT else DEFAULT_HTTP_PORT)
            .build()
    }

    /** The address actually connected to for a login URL: a QuickConnect ID resolved through its relay record. */
    fun parseRealUrl(httpUrl: HttpUrl): HttpUrl {
        val url = httpUrl.toUrl()
        val real = RelayUtil.getRealURL(url, RelayCommon.isHttps(url.protocol))
        return if (real == url) httpUrl else real.toString().toHttpUrl()
    }

    /** The cookie the server keeps the login session in. */
    fun getAuthSessionName(context: Context) = AUTH_SESSION_COOKIE
}

package com.zalvono.sylibx.login.util

import android.content.Context
import android.content.pm.PackageManager
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Addresses and names a login needs. */
object SynoLoginUtil {
    private const val META_AUTH_SESSION = "authSession"
    const val DEFAULT_HTTP_PORT = 5000
    const val DEFAULT_HTTPS_PORT = 5001

    /**
     * The base URL of what the user typed: "host", "host:port" or a full http(s) URL. Without a
     * port, 5000 (HTTP) or 5001 (HTTPS); a scheme typed in the address wins over isHttps.
     */
    fun parseBaseUrl(userInputAddress: String, isHttps: Boolean): HttpUrl? {
        val address = userInputAddress.trim()
        if (address.isEmpty()) return null
        val hasScheme = address.startsWith("http://", true) || address.startsWith("https://", true)
        val scheme = if (isHttps) "https" else "http"
        val url = (if (hasScheme) address else "$scheme://$address").toHttpUrlOrNull() ?: return null
        val portGiven = Regex("^(https?://)?(\\[[^]]+]|[^/:]+):\\d+", RegexOption.IGNORE_CASE).containsMatchIn(address)
        return url.newBuilder().encodedPath("/")
            .port(if (portGiven) url.port else if (url.isHttps) DEFAULT_HTTPS_PORT else DEFAULT_HTTP_PORT)
            .build()
    }

    /** The URL requests go to; a direct address is used as it is. */
    fun parseRealUrl(httpUrl: HttpUrl): HttpUrl = httpUrl

    /** The session name sent with SYNO.API.Auth: the manifest's "authSession" meta-data, else the package name. */
    fun getAuthSessionName(context: Context): String {
        try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.getString(META_AUTH_SESSION)?.let { return it }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return context.packageName
    }
}

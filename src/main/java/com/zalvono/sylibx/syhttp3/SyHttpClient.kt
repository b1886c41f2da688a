package com.zalvono.sylibx.syhttp3

import android.content.Context
import com.zalvono.sylibx.sycertificatemanager.CertificateTrustManager
import java.net.CookieHandler
import java.net.URI
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import okhttp3.Call
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.tls.OkHostnameVerifier

/**
 * The app's HTTP client over OkHttp: one cookie store (an OkHttp cookie jar or a java.net cookie
 * handler), timeouts, interceptors and whether server certificates are checked. The OkHttp client
 * is built on first use and rebuilt after a setting changes.
 */
open class SyHttpClient @JvmOverloads constructor(cookieJar: CookieJar = CookieJar.NO_COOKIES) {
    private val builder = OkHttpClient.Builder().cookieJar(cookieJar)
    private var built: OkHttpClient? = null
    private var cookieHandler: CookieHandler? = null
    private var verifyCertificateFingerprint = true

    init {
        // A server certificate passes when the system or the user trusts it.
        val trust = CertificateTrustManager()
        builder.sslSocketFactory(SSLContext.getInstance("TLS").apply { init(null, arrayOf(trust), null) }.socketFactory, trust)
    }

    val client: OkHttpClient
        @Synchronized get() = built ?: builder.build().also { built = it }

    fun newCall(request: Request): Call = client.newCall(request)

    @Synchronized
    fun setConnectTimeout(timeout: Long, unit: TimeUnit) {
        builder.connectTimeout(timeout, unit)
        built = null
    }

    @Synchronized
    fun setReadTimeout(timeout: Long, unit: TimeUnit) {
        builder.readTimeout(timeout, unit)
        built = null
    }

    @Synchronized
    fun addInterceptor(interceptor: Interceptor) {
        builder.addInterceptor(interceptor)
        built = null
    }

    fun getCookieHandler(): CookieHandler? = cookieHandler

    /** Keeps cookies in a java.net cookie handler instead of the jar given at construction. */
    @Synchronized
    fun setCookieHandler(handler: CookieHandler) {
        cookieHandler = handler
        builder.cookieJar(object : CookieJar {
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                handler.put(url.toUri(), mapOf("Set-Cookie" to cookies.map { it.toString() }))
            }

            override fun loadForRequest(url: HttpUrl): List<Cookie> =
                handler.get(url.toUri(), emptyMap())["Cookie"].orEmpty()
                    .flatMap { it.split(";") }
                    .mapNotNull { Cookie.parse(url, it.trim()) }
        })
        built = null
    }

    /** With false too, a server certificate passes only when the system or the user trusts it, and its host name is checked. */
    @Synchronized
    fun setVerifyCertificate(verify: Boolean) {
        if (!verify) {
            val trust = CertificateTrustManager()
            val context = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trust), SecureRandom()) }
            builder.sslSocketFactory(context.socketFactory, trust).hostnameVerifier(OkHostnameVerifier)
            built = null
        } else {
            val trust = CertificateTrustManager()
            builder.sslSocketFactory(SSLContext.getInstance("TLS").apply { init(null, arrayOf(trust), null) }.socketFactory, trust)
                .hostnameVerifier(OkHostnameVerifier)
            built = null
        }
    }

    /** Whether a certificate the user accepted before is checked by its fingerprint. */
    fun setVerifyCertificateFingerprint(verify: Boolean) {
        verifyCertificateFingerprint = verify
    }

    companion object {
        /** Hole punching reaches outside relay servers; this client connects directly and only keeps the choice. */
        @JvmStatic
        var useHolePunch = false
            private set

        @JvmStatic
        fun setUseHolePunch(context: Context, enable: Boolean) {
            useHolePunch = enable
        }
    }
}

private fun HttpUrl.toUri(): URI = URI(scheme, null, host, port, encodedPath, null, null)

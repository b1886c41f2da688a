package com.zalvono.svslib.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.google.gson.Gson
import com.zalvono.svslib.core.model.SVSManager
import com.zalvono.sylibx.syhttp3.SyHttpClient
import com.zalvono.sylibx.syhttp3.relay.RelayRecordKey
import com.zalvono.sylibx.syhttp3.relay.utils.RelayCommon
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.webapi.EncryptedSharedPrefsCookiePersistor
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/** A WebAPI parameter whose value is sent JSON-encoded: strings in double quotes, numbers and booleans as they are. */
fun SVSApiParam(key: String, value: Any?): Pair<String, String> = Pair(key, Gson().toJson(value))

/** A WebAPI parameter whose value is sent as written. */
fun SVSApiParamWithoutDoubleQuoted(key: String, value: Any?): Pair<String, String> = Pair(key, value.toString())

/**
 * The app's shared HTTP client and cookie jar, the connection checks (Wi-Fi, SSID) and how the
 * server is reached (see [getConnectivity]).
 */
object SVSNetworkUtils {
    const val CONNECTIVITY_DIRECT = 1
    private const val TIME_OUT_SECONDS = 30L

    private var syHttpClient: SyHttpClient? = null
    private var cookieJar: ClearableCookieJar? = null
    private var authInterceptorProvider: (() -> Interceptor?)? = null

    /** The session's cookies, kept across starts. */
    @Synchronized
    fun getCookieJar(): ClearableCookieJar = cookieJar
        ?: PersistentCookieJar(SetCookieCache(), EncryptedSharedPrefsCookiePersistor(SVSManager.context)).also { cookieJar = it }

    /** The client every WebAPI call goes through: the session cookie jar and the auth interceptor, if one is provided. */
    @Synchronized
    fun getSyHttpClient(): SyHttpClient = syHttpClient ?: SyHttpClient(getCookieJar()).apply {
        setConnectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        setReadTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        addInterceptor { chain -> authInterceptorProvider?.invoke()?.intercept(chain) ?: chain.proceed(chain.request()) }
    }.also { syHttpClient = it }

    /** Drops the shared client; the next [getSyHttpClient] builds a new one. */
    @Synchronized
    fun resetSyHttpClient() {
        syHttpClient = null
    }

    /** A client without the session's cookies, for calls to other servers; certificates are checked as in [getSyHttpClient]. */
    fun getOkHttpClient(): OkHttpClient = SyHttpClient().apply {
        setConnectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        setReadTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
    }.client

    /** Like [getOkHttpClient], for the SNS QC debug switch; certificates and host names are checked as there. */
    fun getUnsafeOkHttpClient(): OkHttpClient = SyHttpClient().apply {
        setConnectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        setReadTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        setVerifyCertificate(false)
    }.client

    /** Gives the interceptor that keeps the session alive; asked on each call, it may give none. */
    fun setAuthInterceptorProvider(provider: () -> Interceptor?) {
        authInterceptorProvider = provider
    }

    /**
     * How a URL is reached: 1 direct (IP or DDNS), 2 QuickConnect LAN, 3 QuickConnect DDNS,
     * 4 QuickConnect FQDN, 5 QuickConnect WAN, 6 hole punching, 7 relay tunnel. A QuickConnect ID
     * gives the kind its relay record tells; any other host is reached directly.
     */
    fun getConnectivity(url: URL): Int {
        val key = getRelayRecordKey(url) ?: return CONNECTIVITY_DIRECT
        return RelayUtil.getRelayRecord(key)?.connectivity ?: CONNECTIVITY_DIRECT
    }

    /** The relay record key of a URL whose host is a QuickConnect ID, else null. */
    fun getRelayRecordKey(url: URL): RelayRecordKey? =
        if (RelayUtil.isQuickConnectId(url.host)) {
            RelayRecordKey.getInstanceWithCorrectHttps(url.host, RelayCommon.isHttps(url.protocol))
        } else {
            null
        }

    fun isConnectToWifi(): Boolean {
        val manager = SVSManager.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    /** The SSID of the Wi-Fi the device is on, without quotes; empty when there is none. */
    fun getConnectedWifiSSID(): String {
        if (!isConnectToWifi()) return ""
        val manager = SVSManager.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        @Suppress("DEPRECATION")
        val ssid = manager.connectionInfo?.ssid ?: return ""
        return if (ssid == WifiManager.UNKNOWN_SSID) "" else ssid.removeSurrounding("\"")
    }
}

private val IPV4_REGEX = Regex("""^((25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)\.){3}(25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)$""")
private val HOST_LABEL_REGEX = Regex("""^[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?$""")

/** Dotted-quad IPv4 address, each part 0..255 without leading zeros. */
fun String.isValidIpv4(): Boolean = IPV4_REGEX.matches(this)

/** An IPv6 address (colon form, at most one "::", an IPv4 tail allowed). */
fun String.isValidIpv6(): Boolean {
    if (!contains(':') || count { it == ':' } > 7 || split("::").size > 2) return false
    val groups = split(':').filter { it.isNotEmpty() }
    val tailIpv4 = groups.lastOrNull()?.isValidIpv4() == true
    val hexGroups = if (tailIpv4) groups.dropLast(1) else groups
    val groupCount = hexGroups.size + if (tailIpv4) 2 else 0
    if (!contains("::") && groupCount != 8 || groupCount > 8) return false
    return hexGroups.all { it.length in 1..4 && it.all { c -> c.isDigit() || c.lowercaseChar() in 'a'..'f' } }
}

/** An IPv4 or IPv6 address, or a host name of dot-separated labels (letters, digits, inner hyphens). */
fun isValidHost(host: String?): Boolean {
    if (host.isNullOrEmpty() || host.length > 253) return false
    if (host.isValidIpv4() || host.isValidIpv6()) return true
    // All-numeric dotted text that failed the IPv4 check is a bad address, not a name.
    if (host.all { it.isDigit() || it == '.' }) return false
    return host.removeSuffix(".").split('.').all { HOST_LABEL_REGEX.matches(it) }
}

@JvmName("isValidHostOf")
fun String.isValidHost(): Boolean = isValidHost(this)

/** TCP port 1..65535. */
fun isValidPort(port: Int): Boolean = port in 1..65535

@JvmName("isValidPortOf")
fun Int.isValidPort(): Boolean = isValidPort(this)

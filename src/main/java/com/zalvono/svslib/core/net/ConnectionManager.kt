/*
 * Holds process-wide connection state: the target URL, a shared HTTP client and a map from each
 * API name to its version range and path. Callers register APIs with appendApi, look up versions
 * and paths by name, and build request URLs by putting the API path under the webapi base on the
 * target's protocol, host and port. The client is built on first access to httpClient and reads
 * url and the certificate preferences only then, so url should be set before that.
 */
package com.zalvono.svslib.core.net

import com.zalvono.svslib.core.model.SVSManager
import com.zalvono.svslib.core.net.api.AbsApi
import com.zalvono.svslib.core.net.api.ApiInfo
import com.zalvono.svslib.core.util.SVSPrefUtils
import com.zalvono.svslib.core.vos.ApiVo
import com.zalvono.sylib.data.SynoURL
import com.zalvono.sylib.syhttp3.SyHttpClient
import com.zalvono.sylib.syhttp3.cookieStore.CipherPersistentCookieStore
import com.zalvono.sylib.syhttp3.relay.utils.RelayCommon
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil

import java.net.CookieManager
import java.net.CookiePolicy
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

import kotlin.LazyThreadSafetyMode
import kotlin.ranges.coerceIn

object ConnectionManager {
    private const val DEFAULT_DSM_HTTP_PORT = 5000
    private const val DEFAULT_DSM_HTTPS_PORT = 5001
    const val DEFAULT_VERIFY_CERTIFICATE = false
    const val DEFAULT_VERIFY_CERTIFICATE_FINGERPRINT = true

    private const val BASE_URL = "webapi"
    private const val TIME_OUT_SECONDS = 30L

    lateinit var networkPool: ExecutorCoroutineDispatcher
    lateinit var url: URL
    /**
     * Starts with only the ApiInfo entry (versions 1 to 1, query.cgi). reset clears that entry
     * too, so every lookup misses until appendApi adds entries again.
     */
    private lateinit var apiMap: HashMap<String, ApiVo>
    val httpClient: SyHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createHttpClient() }

    init {
        networkPool = Executors.newCachedThreadPool().asCoroutineDispatcher()
        url = URL("http", "", "")
        apiMap = hashMapOf(
            ApiInfo.apiName to ApiVo(
                minVersion = 1,
                maxVersion = 1,
                path = "query.cgi"
            )
        )
    }

    fun appendApi(apiMap: HashMap<String, ApiVo>) {
        // An incoming entry replaces any existing entry with the same name.
        this.apiMap.putAll(apiMap)
    }

    fun reset() {
        this.apiMap.clear()
    }

    fun hasApi(apiName: String): Boolean {
        return getApiVo(apiName) != null
    }

    fun getSupportVersion(apiName: String, version: Int): Int {
        // Clamps the requested version into the entry's range. With min 1 and max 3, a request for
        // 5 gives 3 and a request for 0 gives 1. An unknown name gives -1.
        return getApiVo(apiName)?.let {
            version.coerceIn(it.minVersion, it.maxVersion)
        } ?: -1
    }

    fun getPath(apiName: String): String {
        // An unknown name gives an empty string, not null.
        return getApiVo(apiName)?.path.orEmpty()
    }

    fun getConvertUrl(targetUrl: URL, api: AbsApi): URL {
        // Keeps the protocol, host and port, with -1 staying the default port. Any existing path
        // or query is replaced by /webapi/ plus the API's own path.
        return SynoURL.convertIPv4MappingUrl(
            URL(
                targetUrl.protocol,
                targetUrl.host,
                targetUrl.port,
                "/$BASE_URL/${api.getPath()}"
            )
        )
    }

    fun getRealURL(targetUrl: URL, api: AbsApi): URL {
        val convertUrl = getConvertUrl(targetUrl, api)
        return RelayUtil.getRealURL(convertUrl, RelayCommon.isHttps(convertUrl.protocol))
    }

    private fun getApiVo(apiName: String): ApiVo? {
        return apiMap[apiName]
    }

    internal fun createHttpClient(): SyHttpClient {
        val httpClient = SyHttpClient()

        httpClient.setConnectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        httpClient.setReadTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)

        httpClient.setCookieHandler(CookieManager(CipherPersistentCookieStore(SVSManager.context), CookiePolicy.ACCEPT_ALL))
        httpClient.setVerifyCertificate(isVerifyCertificate)
        httpClient.setVerifyCertificateFingerprint(SVSPrefUtils.isVerifyCertificateFingerprint)
        return httpClient
    }

    private val isVerifyCertificate: Boolean
        get() {
            // Verification is off whenever RelayUtil.isQuickConnectId accepts the current url
            // host, even if the preference is on.
            return SVSPrefUtils.isVerifyCertificate &&
                !RelayUtil.isQuickConnectId(url.host)
        }
}

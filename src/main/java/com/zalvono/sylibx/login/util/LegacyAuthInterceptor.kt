/*
 * An OkHttp interceptor that spots session errors in WebAPI JSON replies, logs in again and
 * replays the request. intercept proceeds, tests the reply with isSessionError, and on a match
 * closes it, calls renewSession and proceeds once more, returning the retry as is, so a second
 * session error is not retried. renewSession is synchronized, so concurrent failures renew one
 * after another, each with its own login. The subclass supplies credentials();
 * LegacyAuthInterceptor sends the password as passwd.
 */
package com.zalvono.sylibx.login.util

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zalvono.svslib.core.model.SVSManager
import com.zalvono.svslib.core.net.SVSConnectionManager
import com.zalvono.svslib.core.util.SVSNetworkUtils
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager
import java.io.IOException
import okhttp3.Cookie
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Keeps a session alive: when a WebAPI reply carries one of [sidErrorCodes] (the session was
 * dropped or revoked), it logs in again with SYNO.API.Auth at the path the connection manager
 * knows, keeps the new session cookie in the app's cookie jar and sends the request once more.
 */
abstract class SessionRenewInterceptor(
    protected val connectionManager: SVSConnectionManager,
    protected val account: String,
    protected val authCookieName: String,
    protected val sidErrorCodes: List<Int>
) : Interceptor {

    /** The login parameters besides api/method/version: how this kind of interceptor proves the account. */
    protected abstract fun credentials(): Map<String, String>

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (!isSessionError(response)) return response
        // Closing the failed reply releases its connection before the retry.
        response.close()
        renewSession()
        return chain.proceed(request)
    }

    private fun isSessionError(response: Response): Boolean {
        val type = response.body?.contentType()
        // Non-JSON, non-plain bodies such as images pass through unchecked; a body with no content
        // type is still parsed.
        if (type != null && type.subtype != "json" && type.subtype != "plain") return false
        val reply = try {
            // peekBody reads up to 64 KiB without consuming the body, so the caller can still read
            // a reply that is not a session error; a longer reply is cut off, fails to parse and
            // counts as no error.
            JsonParser.parseString(response.peekBody(MAX_PEEK_BYTES).string()).takeIf { it.isJsonObject }?.asJsonObject
        } catch (e: Exception) {
            null
        } ?: return false
        // Only an explicit success:false counts; a missing field gives null, which is not false.
        if (reply.get("success")?.asBoolean != false) return false
        val code = reply.getAsJsonObject("error")?.get("code")?.asInt ?: return false
        return code in sidErrorCodes
    }

    /** SYNO.API.Auth login through a client without this interceptor; the new session cookie goes into the app's jar. */
    @Synchronized
    private fun renewSession() {
        connectionManager.checkAndQueryAllBlocking()
        val authApi = connectionManager.getApi(API_AUTH)
        val baseUrl = connectionManager.loginData.baseUrl ?: throw IOException("Login data has no base URL")
        val realUrl = SynoLoginUtil.parseRealUrl(baseUrl)
        val url = realUrl.newBuilder().encodedPath("/webapi/" + authApi.path).build()
        // version is the lower of the server's maximum and 6: a maximum of 7 sends 6, a maximum of
        // 3 sends 3.
        val body = FormBody.Builder()
            .add("api", API_AUTH)
            .add("method", "login")
            .add("version", minOf(authApi.maxVersion, AUTH_VERSION).toString())
            .add("account", account)
            .add("session", SwitchAccountManager.authSessionName(SVSManager.context))
            .add("format", "cookie")
            .apply { credentials().forEach { (key, value) -> add(key, value) } }
            .build()
        // Any exception here, from the network, a non-object reply or the failed-login IOException
        // below, leaves intercept and fails the original call with no retry.
        SVSNetworkUtils.getOkHttpClient().newCall(Request.Builder().url(url).post(body).build()).execute().use { response ->
            val reply = JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
            if (reply.get("success")?.asBoolean != true) {
                throw IOException("Re-login failed, error " + reply.getAsJsonObject("error")?.get("code"))
            }
            keepSessionCookie(realUrl, response, reply.getAsJsonObject("data"))
        }
    }

    private fun keepSessionCookie(url: HttpUrl, response: Response, data: JsonObject?) {
        val cookies = Cookie.parseAll(url, response.headers).toMutableList()
        val sid = data?.get("sid")?.asString
        // When no Set-Cookie carries authCookieName, a host-only cookie at path / is built from
        // the sid in the reply's data.
        if (cookies.none { it.name == authCookieName } && !sid.isNullOrEmpty()) {
            cookies.add(Cookie.Builder().name(authCookieName).value(sid).hostOnlyDomain(url.host).path("/").build())
        }
        // Stored under the real URL, the same host the login was posted to.
        SVSNetworkUtils.getCookieJar().saveFromResponse(url, cookies)
    }

    companion object {
        const val API_AUTH = "SYNO.API.Auth"
        private const val AUTH_VERSION = 6
        private const val MAX_PEEK_BYTES = 64 * 1024L
    }
}

/** Renews the session with the account's password. */
class LegacyAuthInterceptor(
    connectionManager: SVSConnectionManager,
    account: String,
    private val password: String,
    authCookieName: String,
    sidErrorCodes: List<Int>
) : SessionRenewInterceptor(connectionManager, account, authCookieName, sidErrorCodes) {
    override fun credentials() = mapOf("passwd" to password)
}

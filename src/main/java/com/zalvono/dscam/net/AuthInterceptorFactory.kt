package com.zalvono.dscam.net

import android.content.Context
import com.zalvono.svslib.core.net.SVSConnectionManager
import com.zalvono.svslib.core.util.SVSNetworkUtils
import com.zalvono.svslib.core.util.SVSPrefUtils
import com.zalvono.sylibx.login.codeauth.AuthResumeInterceptor
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.util.LegacyAuthInterceptor
import com.zalvono.sylibx.login.util.SynoLoginUtil
import com.zalvono.sylibx.webapi.throwable.WebApiErrorCode
import java.security.MessageDigest
import okhttp3.Interceptor

/**
 * Builds an [AuthResumeInterceptor] when the current [LoginData] carries a noise, otherwise a
 * [LegacyAuthInterceptor] when it carries a password. With neither, no interceptor is built.
 *
 * The built interceptor is cached on a SHA-256 digest of the login fields it depends on
 * (account, password, noise did, base URL, user input address and HTTPS flag), so it is only
 * rebuilt when one of them changes.
 */
object AuthInterceptorFactory {

    private var cached: Pair<String, Interceptor>? = null

    fun install(context: Context) {
        val app = context.applicationContext
        // The application context is captured so the provider does not hold on to an Activity.
        SVSNetworkUtils.setAuthInterceptorProvider { getOrCreate(app) }
    }

    /**
     * Synchronized so that concurrent callers share one cache check and do not build two
     * interceptors for the same login.
     */
    @Synchronized
    fun getOrCreate(context: Context): Interceptor? {
        val data = SVSPrefUtils.getCurrentLoginData(context)
        // With no login, the cached interceptor is also dropped.
        if (data == null) {
            cached = null
            return null
        }
        val digest = digestOf(data)
        val existing = cached
        if (existing?.first == digest) return existing.second

        val interceptor = create(context, data)
        // A null result is not cached, so the next call tries to build again.
        if (interceptor != null) {
            cached = digest to interceptor
        }
        return interceptor
    }

    private fun digestOf(data: LoginData): String {
        val md = MessageDigest.getInstance("SHA-256")
        // Null fields become empty strings before joining with "|", so a null field and an empty
        // one give the same digest.
        val raw = listOf(
            data.account,
            data.password,
            data.noise?.did,
            data.baseUrl?.toString(),
            data.userInputAddress,
            data.isHttps.toString(),
        ).joinToString("|") { it.orEmpty() }
        // Hex encoding: 32 digest bytes become a 64-character string.
        return md.digest(raw.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun create(context: Context, data: LoginData): Interceptor? {
        val authCookieName = SynoLoginUtil.getAuthSessionName(context)
        // Error codes treated as a revoked session by both interceptor variants
        val sidErrorCodes = listOf(WebApiErrorCode.WEBAPI_ERR_NO_PERMISSION.code)
        val noise = data.noise
        val password = data.password
        // Returns before building the connection manager, so the blocking query below is skipped.
        if (noise == null && password == null) return null
        val connectionManager = SVSConnectionManager(context, data)
        // Blocks the calling thread, and runs while getOrCreate holds its lock.
        connectionManager.checkAndQueryAllBlocking()

        // When both are present, noise wins over password.
        return when {
            noise != null -> AuthResumeInterceptor(
                connectionManager = connectionManager,
                account = data.account,
                noise = noise,
                authCookieName = authCookieName,
                sidErrorCodes = sidErrorCodes,
            )

            password != null -> LegacyAuthInterceptor(
                connectionManager = connectionManager,
                account = data.account,
                password = password,
                authCookieName = authCookieName,
                sidErrorCodes = sidErrorCodes,
            )

            else -> null
        }
    }
}

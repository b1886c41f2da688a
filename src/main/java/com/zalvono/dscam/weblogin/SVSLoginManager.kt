/*
 * Wraps the account manager's login steps with profiling, plus a timeout and an HTTPS fallback
 * around the query-all step. doQueryAll runs the parent query under a 20-second limit only when
 * the check below asks for it, and turns a timeout into LongHolePunchingException. On any other
 * failure over HTTP it retries once over HTTPS and records that in shouldForceHttps. doAuth reads
 * that flag, so it depends on doQueryAll having run first for the same login. Creating or
 * recovering a connection marks the start of a profiled login.
 */
package com.zalvono.dscam.weblogin

import android.content.Context
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.zalvono.dscam.helper.LongHolePunchingException
import com.zalvono.dscam.misc.LoginProfiler
import com.zalvono.svslib.core.util.SVSNetworkUtils
import com.zalvono.sylibx.login.interfaces.LoginHandler
import com.zalvono.sylibx.login.interfaces.LogoutHandler
import com.zalvono.sylibx.login.interfaces.WebLoginHandler
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.MultipleLoginHandler
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.SwitchHandler
import com.zalvono.sylibx.webapi.ConnectionManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import okhttp3.HttpUrl
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class SVSLoginManager(
    context: Context,
    coroutineScope: CoroutineScope,
    appCookieJar: ClearableCookieJar,
    loginHandler: LoginHandler? = null,
    logoutHandler: LogoutHandler? = null,
    webLoginHandler: WebLoginHandler? = null,
    switchHandler: SwitchHandler? = null,
    multipleLoginHandler: MultipleLoginHandler? = null
) : SwitchAccountManager(
    context = context,
    coroutineScope = coroutineScope,
    appCookieJar = appCookieJar,
    loginHandler = loginHandler,
    logoutHandler = logoutHandler,
    webLoginHandler = webLoginHandler,
    switchHandler = switchHandler,
    multipleLoginHandler = multipleLoginHandler
) {

    private val queryAllTimeout = 20.toDuration(DurationUnit.SECONDS)
    private var shouldForceHttps = false

    override suspend fun doQueryAll(loginData: LoginData) {
        LoginProfiler.stepStart(LoginProfiler.LoginStep.QueryAll)

        // Cleared at the start of every query so an HTTPS fallback from an earlier login does not
        // force HTTPS on this one.
        shouldForceHttps = false

        try {

            val timeout = if (getNeedCheckQueryAllTime(loginData)) {
                queryAllTimeout
            } else {
                // An infinite duration means withTimeout never expires, so the parent query runs
                // unbounded.
                Duration.INFINITE
            }

            withTimeout(timeout) {
                super.doQueryAll(loginData)
            }
        } catch (e: TimeoutCancellationException) {
            throw LongHolePunchingException()
        } catch (e: CancellationException) {
            // Real coroutine cancellation is passed through instead of being treated as a network
            // failure and retried.
            throw e
        } catch (e: Exception) {
            // There is no further fallback once HTTPS was already used.
            if (loginData.isHttps) {
                throw e
            }
            shouldForceHttps = true
            loginData.isHttps = true
            // The retry runs with no timeout, and its failure propagates; whenever an exception
            // escapes, stepEnd below is skipped.
            super.doQueryAll(loginData)
            LoginProfiler.queryAllFallbackSuccess()
        }
        LoginProfiler.stepEnd(LoginProfiler.LoginStep.QueryAll)
    }

    override suspend fun doAuth(loginData: LoginData) {
        LoginProfiler.stepStart(LoginProfiler.LoginStep.Auth)
        if (shouldForceHttps) {
            // The flag only upgrades to HTTPS here; it never switches a login back to HTTP.
            loginData.isHttps = true
        }
        super.doAuth(loginData)
        LoginProfiler.stepEnd(LoginProfiler.LoginStep.Auth)
    }

    override fun createConnectionManager(
        baseUrl: HttpUrl,
        account: String,
        userInputAddress: String,
        cookieJar: ClearableCookieJar?
    ): ConnectionManager {
        // The profiler start is marked after the parent has built the connection manager.
        return super.createConnectionManager(baseUrl, account, userInputAddress, cookieJar).also {
            LoginProfiler.loginStart()
        }
    }

    override fun recoverConnection(loginData: LoginData) {
        LoginProfiler.loginStart()
        super.recoverConnection(loginData)
    }

    // Check if should calculate query all time
    private fun getNeedCheckQueryAllTime(loginData: LoginData): Boolean {
        // Only when not on Wi-Fi and the address resolves to connectivity type 6
        if (!SVSNetworkUtils.isConnectToWifi()) {
            // A missing base URL means no time limit, even off Wi-Fi.
            val baseUrl = loginData.baseUrl
            if (baseUrl != null && 6 == SVSNetworkUtils.getConnectivity(baseUrl.toUrl())) {
                return true
            }
        }

        return false
    }
}

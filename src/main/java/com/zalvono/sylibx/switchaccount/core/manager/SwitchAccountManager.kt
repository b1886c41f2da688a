/*
 * Drives a login as a coroutine on the given scope: doQueryAll resolves the address and builds the
 * ConnectionManager, doAuth logs in through it, and completeLogin stores cookie data and history
 * before reporting success. The loginJob, connectionManager and authVo fields carry state between
 * these steps, so doAuth needs doQueryAll to have run first. A new login or recovery cancels the
 * one in flight. recoverConnection skips doAuth and reuses the saved AuthVo after putting its
 * cookies back into the app's jar. Logout replays the stored cookies, asks the server to end the
 * session, then drops the local cookie data whatever the outcome.
 */
package com.zalvono.sylibx.switchaccount.core.manager

import android.content.Context
import android.content.pm.PackageManager
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.zalvono.sylibx.login.interfaces.LoginHandler
import com.zalvono.sylibx.login.interfaces.LogoutHandler
import com.zalvono.sylibx.login.interfaces.WebLoginHandler
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.throwable.LoginRevokedException
import com.zalvono.sylibx.login.util.SynoLoginUtil
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.MultipleLoginHandler
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.SwitchHandler
import com.zalvono.sylibx.switchaccount.core.manager.other.util.Common
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.throwable.WebApiErrorCode
import com.zalvono.sylibx.webapi.throwable.WebApiException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Logs in to a server (SYNO.API.Info query, then SYNO.API.Auth login), recovers a stored
 * connection from its cookies, and logs out. Each outcome goes to the handlers given.
 */
open class SwitchAccountManager @JvmOverloads constructor(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val appCookieJar: ClearableCookieJar,
    private val loginHandler: LoginHandler? = null,
    private val logoutHandler: LogoutHandler? = null,
    private val webLoginHandler: WebLoginHandler? = null,
    switchHandler: SwitchHandler? = null,
    multipleLoginHandler: MultipleLoginHandler? = null
) {
    /**
     * The login or recovery coroutine in flight; startLogin and recoverConnection cancel it before
     * launching the next one.
     */
    private var loginJob: Job? = null
    /**
     * Set by doQueryAll or recoverConnection, and read by doAuth and by the OTP branch of
     * startLogin.
     */
    private var connectionManager: ConnectionManager? = null
    /**
     * The reply of the last doAuth; startLogin reads it right after doAuth to finish the login.
     */
    private var authVo: AuthVo? = null

    fun startLogin(loginData: LoginData) {
        loginJob?.cancel()
        loginJob = coroutineScope.launch {
            try {
                doQueryAll(loginData)
                doAuth(loginData)
                val auth = authVo ?: return@launch
                completeLogin(auth, loginData)
            } catch (e: CancellationException) {
                // Rethrown so that cancellation ends the coroutine instead of reaching onLoginFail
                // through the catch-all below.
                throw e
            } catch (e: WebApiException) {
                if (WebApiErrorCode.isOtpError(e.webApiErrorCode)) {
                    val authApi = connectionManager?.allApis?.get(ConnectionManager.API_AUTH)
                    // The third argument tells whether the auth API reaches version 6: maxVersion
                    // 7 gives true and 3 gives false. A missing API or connection manager counts
                    // as 0, which also gives false.
                    loginHandler?.onOtpError(e, loginData, (authApi?.maxVersion ?: 0) >= 6)
                } else {
                    loginHandler?.onLoginFail(e, loginData)
                }
            } catch (e: Exception) {
                // Any other failure goes to onLoginFail, including the UnknownHostException from
                // doQueryAll and the IllegalStateException from doAuth.
                loginHandler?.onLoginFail(e, loginData)
            }
        }
    }

    fun cancelLogin() {
        loginJob?.cancel()
        loginJob = null
        // onLoginCancel is called even when no login was running.
        loginHandler?.onLoginCancel()
    }

    /** Resolves the address, queries the server's API list and lets the handler check it. */
    open suspend fun doQueryAll(loginData: LoginData) {
        // A null from parseBaseUrl means the address could not be made into a URL; it becomes an
        // UnknownHostException and so reaches onLoginFail.
        val baseUrl = SynoLoginUtil.parseBaseUrl(loginData.userInputAddress, loginData.isHttps)
            ?: throw UnknownHostException(loginData.userInputAddress)
        // Kept on the login data so that logout can reuse the resolved URL without parsing the
        // address again.
        loginData.baseUrl = baseUrl
        val manager = createConnectionManager(baseUrl, loginData.account, loginData.userInputAddress, appCookieJar)
        connectionManager = manager
        val allApis = manager.queryAll()
        // Anything validateQueryAll throws ends the login through startLogin's catch blocks before
        // doAuth runs.
        loginHandler?.validateQueryAll(allApis, loginData)
    }

    /** SYNO.API.Auth login with the account, password and one-time code of the login data. */
    open suspend fun doAuth(loginData: LoginData) {
        val manager = connectionManager ?: throw IllegalStateException("doQueryAll must run first")
        val authApi = manager.getApi(ConnectionManager.API_AUTH)
        // passwd becomes an empty string when the password is null.
        val params = mutableMapOf(
            "account" to loginData.account,
            "passwd" to loginData.password.orEmpty(),
            "session" to sessionName(),
            "format" to "cookie"
        )
        // otp_code is sent only for a non-empty code, enable_device_token only for a trusted
        // device, and device_id only when a noise value exists. A plain login therefore carries
        // just the four base parameters.
        loginData.otpCode?.takeIf { it.isNotEmpty() }?.let { params["otp_code"] = it }
        if (loginData.isTrustDevice) params["enable_device_token"] = "yes"
        loginData.noise?.let { params["device_id"] = it.did }
        // The version is capped at 6: a server offering 7 is called with 6, and one offering 3 is
        // called with 3.
        val data = manager.call(ConnectionManager.API_AUTH, "login", minOf(authApi.maxVersion, 6), params)
        // A missing sid becomes an empty string, while a missing did stays null.
        authVo = AuthVo(data.get("sid")?.asString.orEmpty(), data.get("did")?.asString)
        // Called only after authVo is set, and with the same manager that just logged in.
        loginHandler?.validateAfterAuthenticated(manager, loginData)
    }

    /**
     * Logins, recoveries and web-login checks build their manager here, so a subclass can return
     * its own. Logout builds a ConnectionManager directly instead.
     */
    open fun createConnectionManager(
        baseUrl: HttpUrl,
        account: String,
        userInputAddress: String,
        cookieJar: ClearableCookieJar?
    ): ConnectionManager = ConnectionManager(context, baseUrl, account, userInputAddress, cookieJar)

    /**
     * Logs in again to a stored connection: with its saved session cookies when there are any,
     * else with its password. Without either, the login is revoked.
     */
    open fun recoverConnection(loginData: LoginData) {
        val cookieData = CookieManager.getInstance(context).getCookieData(loginData)
        if (cookieData == null) {
            // startLogin cancels any running job itself, so this branch returns before the cancel
            // below.
            if (!loginData.password.isNullOrEmpty()) {
                startLogin(loginData)
            } else {
                loginHandler?.onLoginFail(LoginRevokedException(), loginData)
            }
            return
        }
        loginJob?.cancel()
        loginJob = coroutineScope.launch {
            try {
                // The saved base URL is reused rather than parsing the user's address again.
                loginData.baseUrl = cookieData.baseUrl
                // The saved cookies go back into the app's jar before any request, so the
                // manager's calls carry the earlier session.
                appCookieJar.saveFromResponse(cookieData.realUrl, cookieData.cookies)
                val manager = createConnectionManager(cookieData.baseUrl, loginData.account, loginData.userInputAddress, appCookieJar)
                connectionManager = manager
                // These are the same validation hooks as a full login, but no doAuth runs: the
                // saved AuthVo is passed on instead of a new login reply.
                loginHandler?.validateQueryAll(manager.queryAll(), loginData)
                loginHandler?.validateAfterAuthenticated(manager, loginData)
                completeLogin(cookieData.authVo, loginData)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                loginHandler?.onLoginFail(e, loginData)
            }
        }
    }

    /** Asks whether the server of the login data can be reached; an untrusted certificate gives 24577. */
    fun checkSupportWebLogin(loginData: LoginData) {
        coroutineScope.launch {
            // The result is 0 when the API query succeeds, CHECK_RESULT_CERTIFICATE_ERROR for an
            // SSLException, and CHECK_RESULT_FAIL for anything else, such as an address that
            // cannot be parsed.
            val result = try {
                val baseUrl = SynoLoginUtil.parseBaseUrl(loginData.userInputAddress, loginData.isHttps)
                    ?: throw UnknownHostException(loginData.userInputAddress)
                createConnectionManager(baseUrl, loginData.account, loginData.userInputAddress, appCookieJar).queryAll()
                0
            } catch (e: SSLException) {
                CHECK_RESULT_CERTIFICATE_ERROR
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CHECK_RESULT_FAIL
            }
            webLoginHandler?.onCheckSupportWebLoginResult(result)
        }
    }

    /**
     * Logout runs suspend with the app's own jar, which is clearable, so that jar is emptied
     * afterwards.
     */
    fun logout(loginData: LoginData) = suspend(loginData, appCookieJar)

    /** Ends the session of the login data on the server and drops its stored cookies. */
    fun suspend(loginData: LoginData, cookieJar: CookieJar) {
        // The session cookie is kept only with the connection's stored cookie data, not in the persisted jar.
        CookieManager.getInstance(context).getCookieData(loginData)?.let { cookieJar.saveFromResponse(it.realUrl, it.cookies) }
        // Launched without touching loginJob, so a logout neither cancels a running login nor is
        // cancelled by one.
        coroutineScope.launch {
            val isSuccess = try {
                // Prefers the URL resolved at login and parses the address only when that URL is
                // missing.
                val baseUrl = loginData.baseUrl ?: SynoLoginUtil.parseBaseUrl(loginData.userInputAddress, loginData.isHttps)
                    ?: throw UnknownHostException(loginData.userInputAddress)
                val manager = ConnectionManager(context, baseUrl, loginData.account, loginData.userInputAddress, cookieJar)
                // Both blocking calls run on the IO dispatcher rather than on the scope's thread.
                withContext(Dispatchers.IO) {
                    manager.queryAllBlocking()
                    manager.request(ConnectionManager.API_AUTH, "logout", 1, mapOf("session" to sessionName()))
                }
                true
            } catch (e: CancellationException) {
                // On cancellation nothing below runs: the stored cookie data stays and
                // onLogoutFinish is not called.
                throw e
            } catch (e: Exception) {
                false
            }
            // Local cleanup runs even when the server call failed, so the device forgets the
            // connection either way.
            CookieManager.getInstance(context).removeCookieData(loginData)
            (cookieJar as? ClearableCookieJar)?.clear()
            logoutHandler?.onLogoutFinish(loginData, isSuccess)
        }
    }

    /** Stores the session and the connection in the history, then reports success. */
    private fun completeLogin(authVo: AuthVo, loginData: LoginData) {
        // The jar's cookies are saved with the AuthVo before the history entry and the success
        // callback, so a later recoverConnection or logout can find them.
        CookieManager.getInstance(context).setCookieData(loginData, appCookieJar, authVo)
        ShareHistoryManager.getInstance(context)
            .addHistory(HistoryRecord(loginData, LoginCommon.getSynoService(context.packageName)))
        loginHandler?.onLoginSuccess(authVo, loginData)
    }

    private fun sessionName() = authSessionName(context)

    companion object {
        /** The session name sent to SYNO.API.Auth: the manifest's "authSession" meta-data, else the package name. */
        @JvmStatic
        fun authSessionName(context: Context): String = try {
            // Without GET_META_DATA, metaData is not filled in at all.
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(Common.AUTH_SESSION)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: context.packageName

        // Codes passed to onCheckSupportWebLoginResult in addition to 0 for success.
        const val CHECK_RESULT_FAIL = 1
        const val CHECK_RESULT_CERTIFICATE_ERROR = 24577
    }
}

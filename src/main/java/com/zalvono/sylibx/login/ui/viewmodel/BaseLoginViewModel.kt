/*
 * Holds the login form's fields as ObservableFields and turns the login, logout and
 * web-login-check callbacks into LiveData the screens observe. Each login outcome clears
 * isProcessing before posting, and values go out through postValue, so callbacks may come from any
 * thread. Subclasses supply startLogin(LoginData), cancelLogin and the check; a check result of 0
 * starts a login by itself.
 */
package com.zalvono.sylibx.login.ui.viewmodel

import android.app.Application
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.login.interfaces.LoginHandler
import com.zalvono.sylibx.login.interfaces.LogoutHandler
import com.zalvono.sylibx.login.interfaces.WebLoginHandler
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.throwable.WebApiException

/**
 * The login form's fields and the outcomes of a login, as observable values for the login screens.
 */
abstract class BaseLoginViewModel(application: Application) : AndroidViewModel(application),
    LoginHandler, LogoutHandler, WebLoginHandler {

    class OtpException(val exception: WebApiException, val loginData: LoginData, val isSupportTrustDevice: Boolean)

    class LoginException(val exception: Exception, val loginData: LoginData?)

    val address = ObservableField("")
    val account = ObservableField("")
    val password = ObservableField("")
    val isHttps = ObservableField(false)
    val isProcessing = ObservableField(false)

    val authResult = MutableLiveData<Pair<AuthVo, LoginData>?>()
    val loginException = MutableLiveData<LoginException?>()
    val otpException = MutableLiveData<OtpException?>()
    val logoutResult = MutableLiveData<Pair<LoginData?, Boolean>>()
    val checkResultCode = MutableLiveData<Int?>()

    abstract fun startLogin(loginData: LoginData)

    abstract fun cancelLogin()

    /** Checks the address on the form before a login. */
    abstract fun startCheckSupportWebLogin()

    /** The login started last, for a retry from a screen without a form (the portal). */
    protected var lastLoginData: LoginData? = null

    /** Logs in with what the form holds; with an empty form, the last login is tried again. */
    open fun startLogin() {
        val last = lastLoginData
        // Example: an address of "  " with lastLoginData set retries that login; with no last
        // login, the form is used anyway and yields an empty address.
        startLogin(if (address.get().isNullOrBlank() && last != null) last else formLoginData())
    }

    /**
     * Address and account are trimmed, the password is kept as typed, and an unset isHttps counts
     * as false.
     */
    protected fun formLoginData() = LoginData(
        userInputAddress = address.get().orEmpty().trim(),
        account = account.get().orEmpty().trim(),
        password = password.get(),
        isHttps = isHttps.get() == true
    )

    /** A server without the Auth API cannot be logged in to. */
    @Throws(IllegalAccessException::class)
    override fun validateQueryAll(allAPIs: Map<String, ApiVo>, loginData: LoginData) {
        // Only the Auth key's presence is checked, not its versions.
        if (!allAPIs.containsKey(ConnectionManager.API_AUTH)) {
            throw IllegalAccessException("${ConnectionManager.API_AUTH} not found")
        }
    }

    override suspend fun validateAfterAuthenticated(connectionManager: ConnectionManager, loginData: LoginData) = Unit

    override fun onLoginSuccess(authVo: AuthVo, loginData: LoginData) {
        isProcessing.set(false)
        // postValue may run off the main thread; if several values are posted before the main
        // thread runs, observers see only the last.
        authResult.postValue(authVo to loginData)
    }

    override fun onLoginFail(exception: Exception, loginData: LoginData) {
        isProcessing.set(false)
        loginException.postValue(LoginException(exception, loginData))
    }

    override fun onLoginCancel() {
        isProcessing.set(false)
    }

    override fun onOtpError(exception: WebApiException, loginData: LoginData, isSupportTrustDevice: Boolean) {
        isProcessing.set(false)
        otpException.postValue(OtpException(exception, loginData, isSupportTrustDevice))
    }

    override fun onSuggestConn(authVo: AuthVo, loginData: LoginData, url: String) = Unit

    override fun onLogoutFinish(loginData: LoginData?, isSuccess: Boolean) {
        // Logout leaves isProcessing unchanged.
        logoutResult.postValue(loginData to isSuccess)
    }

    override fun onCheckSupportWebLoginResult(resultCode: Int) {
        isProcessing.set(false)
        checkResultCode.postValue(resultCode)
        // Only code 0 goes on to a login; any other code is just published through
        // checkResultCode.
        if (resultCode == 0) startLogin()
    }
}

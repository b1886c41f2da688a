/*
 * Connects the base login view model to SwitchAccountManager, which does the actual work.
 * Subclasses provide the manager, the cookie jar, the activity classes and the current login data.
 */
package com.zalvono.sylibx.switchaccount.core.ui.viewmodel

import android.app.Application
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager
import com.zalvono.sylibx.switchaccount.core.ui.interfaces.ActivityCallBack

/** Logs in, recovers and logs out through the app's SwitchAccountManager. */
abstract class LoginViewModel(application: Application) : BaseLoginViewModel(application) {
    abstract val loginManager: SwitchAccountManager
    abstract val currentLoginData: LoginData?
    abstract val activityCallBack: ActivityCallBack
    abstract val clearableCookieJar: ClearableCookieJar

    override fun startLogin(loginData: LoginData) {
        // lastLoginData is recorded before starting, and isProcessing is set here but never reset
        // anywhere in this class.
        lastLoginData = loginData
        isProcessing.set(true)
        loginManager.startLogin(loginData)
    }

    override fun cancelLogin() {
        loginManager.cancelLogin()
    }

    override fun startCheckSupportWebLogin() {
        isProcessing.set(true)
        // Checks the address from the form, not lastLoginData.
        loginManager.checkSupportWebLogin(formLoginData())
    }

    open fun recoverConnection(loginData: LoginData) {
        lastLoginData = loginData
        isProcessing.set(true)
        loginManager.recoverConnection(loginData)
    }

    fun logout(loginData: LoginData) {
        // Logout sets no processing flag.
        loginManager.logout(loginData)
    }
}

/*
 * Base login screen for account switching. onCreate installs a login-failure handler and watches
 * the view model's isCurrentLeaved flag, showing a dialog when it becomes true. Failures are shown
 * through LoginErrorUtil, with a certificate callback that either restarts the web-login check or
 * calls an overridable hook. Back press can be redirected to a subclass logout.
 */
package com.zalvono.sylibx.switchaccount.core.ui.activity

import android.os.Bundle
import androidx.lifecycle.Observer
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.BaseLoginActivity
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager
import com.zalvono.sylibx.switchaccount.core.manager.other.util.Common
import com.zalvono.sylibx.switchaccount.core.ui.util.ActivityUtil
import com.zalvono.sylibx.switchaccount.core.ui.util.LoginErrorUtil
import com.zalvono.sylibx.switchaccount.core.ui.viewmodel.SwitchLoginViewModel
import com.zalvono.sylibx.sycertificatemanager.util.AbstractCertificateUtil

abstract class AbstractSwitchLoginActivity : BaseLoginActivity() {
    abstract override val viewModel: BaseLoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnLoginFailHandler { exception, loginData ->
            onHandleLoginFail(exception, loginData)
        }
        // This runs switchLoginViewModel, so a subclass whose viewModel is not a
        // SwitchLoginViewModel fails here, during onCreate.
        switchLoginViewModel.isCurrentLeaved
            .observe(this, object : Observer<Boolean?> {
                override fun onChanged(isLeaved: Boolean?) {
                    // A null or false value is ignored; only an explicit true opens the dialog.
                    if (isLeaved == true) {
                        doShowCurrentIsLeavedAlertDialog()
                    }
                }
            })
    }

    /**
     * Checked on every access. It throws if the subclass-provided viewModel has the wrong type,
     * because activityCallBack and the result codes used here live on SwitchLoginViewModel.
     */
    protected val switchLoginViewModel: SwitchLoginViewModel
        get() {
            val viewModel = this.viewModel
            if (viewModel is SwitchLoginViewModel) {
                return viewModel
            } else {
                throw Exception("viewModel must inherit from SwitchLoginViewModel")
            }
        }

    open fun doShowCurrentIsLeavedAlertDialog() {
        ActivityUtil.showCurrentIsLeavedAlertDialog(this, switchLoginViewModel.activityCallBack.loginPortalActivityClass)
    }

    open fun onHandleLoginFail(exception: Exception, loginData: LoginData?) {
        val certificateManageActivityClass = switchLoginViewModel.activityCallBack.certificateManageActivityClass
        val loginActivityClass = switchLoginViewModel.activityCallBack.loginActivityClass
        // Uses the host of the failed login's base URL. A null loginData or URL passes null to the
        // QuickConnect check.
        val isQuickConnect = RelayUtil.isQuickConnectId((loginData?.baseUrl?.host))
        // The failure counts as a certificate error only when the latest check result equals
        // CHECK_RESULT_CERTIFICATE_ERROR. A null result counts as not.
        val isCertificateError = switchLoginViewModel.checkResultCode.value == SwitchAccountManager.CHECK_RESULT_CERTIFICATE_ERROR
        LoginErrorUtil.showError(
            this,
            exception,
            isQuickConnect,
            isCertificateError,
            false,
            object : AbstractCertificateUtil.CallBack {
                override fun trust() {
                    // Once the user trusts the certificate, the flow restarts from the web-login
                    // support check and not from the login call.
                    viewModel.startCheckSupportWebLogin()
                }
                override fun unTrust() {
                    onCertificateUnTrust()
                }
            },
            loginData,
            certificateManageActivityClass,
            loginActivityClass,
        )
    }

    open fun onCertificateUnTrust() {}

    override fun onBackPressed() {
        // The extra defaults to false, so an intent without it gets the normal back behaviour.
        if (intent.getBooleanExtra(Common.LOGOUT_WHEN_BACK_PRESS, false)) {
            doLogoutWhenBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    abstract fun doLogoutWhenBackPressed()
}

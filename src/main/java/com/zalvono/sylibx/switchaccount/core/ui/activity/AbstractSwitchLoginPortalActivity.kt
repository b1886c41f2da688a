/*
 * Portal screen that offers a recommended history record, a fresh login and the list of other
 * connections, all backed by a LoginViewModel. onCreate wires click handlers, a login-failure
 * handler and an OTP error observer, and ties a progress dialog to the view model's isProcessing
 * flag. Picking a recommended record either opens the login screen prefilled or recovers the
 * connection directly. OTP input re-sends the pending login with the code attached. onDestroy
 * removes the processing callback and releases the dialog.
 */
package com.zalvono.sylibx.switchaccount.core.ui.activity

import android.os.Bundle
import androidx.databinding.Observable
import androidx.lifecycle.Observer
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.BaseLoginPortalActivity
import com.zalvono.sylibx.login.ui.OtpInputDialogFragment
import com.zalvono.sylibx.login.ui.util.OtpUtil
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager
import com.zalvono.sylibx.switchaccount.core.manager.ProgressDialogManager
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager
import com.zalvono.sylibx.switchaccount.core.ui.util.ActivityUtil
import com.zalvono.sylibx.switchaccount.core.ui.util.LoginErrorUtil
import com.zalvono.sylibx.switchaccount.core.ui.viewmodel.LoginViewModel
import com.zalvono.sylibx.sycertificatemanager.util.AbstractCertificateUtil

abstract class AbstractSwitchLoginPortalActivity : BaseLoginPortalActivity(), OtpInputDialogFragment.OtpDialogCallBack {
    abstract val loginViewModel: LoginViewModel
    override fun getViewModel(): BaseLoginViewModel {
        return loginViewModel
    }

    /**
     * Takes the recommended record from the shared history. Returns null when there is none.
     */
    override fun getRecommendLoginData(): LoginData? {
        val context = this.applicationContext
        val recommendRecord = ShareHistoryManager.getInstance(context).recommendHistory
        return recommendRecord?.toLoginData()
    }

    /**
     * Set in initProgressDialog during onCreate, so it must not be touched before onCreate or
     * after release in onDestroy.
     */
    lateinit var mProgressDialogManager: ProgressDialogManager
    /**
     * Kept so onDestroy can detach the callback from the view model's observable.
     */
    private var mProcessingCallback: Observable.OnPropertyChangedCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initProgressDialog()
        setOnLoginOtherClickListener {
            onLoginAnotherClick()
        }
        setOnLoginClickListener {
            onLoginClick()
        }
        setOnRecommendClickListener { loginData ->
            onRecommendRecordClick(loginData)
        }
        setOnLoginFailHandler { exception, loginData ->
            onHandleLoginFail(exception, loginData)
        }

        loginViewModel.otpException.observe(this, object : Observer<BaseLoginViewModel.OtpException?> {
            public override fun onChanged(otpError: BaseLoginViewModel.OtpException?) {
                // A cleared OTP state is ignored, so the handler does not run when the value is
                // reset.
                if (otpError == null) return

                OtpUtil.handleOtpError(
                    this@AbstractSwitchLoginPortalActivity,
                    otpError.exception,
                    otpError.isSupportTrustDevice
                )
            }
        })
    }

    override fun onOtpTextInput(input: String, isTrust: Boolean) {
        // The pending OTP error carries the login data that needs the code. Without one, the input
        // is dropped.
        val otpException = getViewModel().otpException.value ?: return
        val loginData = otpException.loginData
        // Mutates that same login data object before retrying the login with it.
        loginData.otpCode = input
        loginData.isTrustDevice = isTrust
        getViewModel().startLogin(loginData)
    }

    override fun onOtpCancel() {
        loginViewModel.cancelLogin()
    }

    private fun initProgressDialog() {
        mProgressDialogManager = ProgressDialogManager(this)
        getViewModel().isProcessing
            .addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
                public override fun onPropertyChanged(observable: Observable, propertyId: Int) {
                    val loading = getViewModel().isProcessing.get()
                    // isProcessing may hold null; only true shows the dialog, and false or null
                    // hides it.
                    if (loading == true) {
                        mProgressDialogManager.showProgressDialog()
                    } else {
                        mProgressDialogManager.hideProgressDialog()
                    }
                }
            }.also { mProcessingCallback = it })

        // Dismissing the dialog by the user cancels the running login.
        mProgressDialogManager.setProgressDialogCancelListener {
            getViewModel().cancelLogin()
        }
    }

    private fun onLoginAnotherClick() {
        ActivityUtil.navigateToAllConnectionActivity(this, loginViewModel.activityCallBack.allConnectionActivityClass)
    }

    private fun onLoginClick() {
        ActivityUtil.navigateToLoginActivity(this, null, loginViewModel.activityCallBack.loginActivityClass)
    }

    /**
     * A null record is ignored. A record that can't be recovered opens the login screen prefilled
     * with it. Otherwise the onHistoryClick hook runs first, then recovery starts.
     */
    private fun onRecommendRecordClick(loginData: LoginData?) {
        if (loginData == null) return

        if (!loginData.isRecoverable) {
            ActivityUtil.navigateToLoginActivity(this, loginData, loginViewModel.activityCallBack.loginActivityClass)
        } else {
            onHistoryClick(loginData)
            recoverRecommendRecordConnection(loginData)
        }
    }

    /**
     * Hook that runs just before a recommended record's connection is recovered. Empty by default.
     */
    open fun onHistoryClick(loginData: LoginData) {
    }

    private fun recoverRecommendRecordConnection(loginData: LoginData) {
        (getViewModel() as LoginViewModel).recoverConnection(loginData)
    }

    open fun onHandleLoginFail(exception: Exception, loginData: LoginData?) {
        val certificateManageActivityClass = loginViewModel.activityCallBack.certificateManageActivityClass
        val loginActivityClass = loginViewModel.activityCallBack.loginActivityClass
        val isQuickConnect = RelayUtil.isQuickConnectId((loginData?.baseUrl?.host))
        // Same certificate-error test as the login screen: true only when the last check result
        // equals CHECK_RESULT_CERTIFICATE_ERROR.
        val isCertificateError = loginViewModel.checkResultCode.value == SwitchAccountManager.CHECK_RESULT_CERTIFICATE_ERROR
        LoginErrorUtil.showError(
            this,
            exception,
            isQuickConnect,
            isCertificateError,
            true,
            object : AbstractCertificateUtil.CallBack {
                override fun trust() {
                    // Without the failed login data there is nothing to retry, so trusting does
                    // nothing.
                    if (loginData == null) return
                    // After trust, recovery is retried with the same login data.
                    recoverRecommendRecordConnection(loginData)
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

    override fun onDestroy() {
        // The callback is removed after super.onDestroy. The dialog manager is released last.
        super.onDestroy()
        mProcessingCallback?.let { getViewModel().isProcessing.removeOnPropertyChangedCallback(it) }
        mProgressDialogManager.release()
    }
}

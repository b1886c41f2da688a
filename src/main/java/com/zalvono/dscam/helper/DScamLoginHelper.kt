/*
 * Turns a login outcome into navigation or an error dialog for the hosting activity. On success it
 * starts onLoginSuccessIntent and finishes the activity, but only once the activity is at least
 * resumed. A success that arrives earlier is completed later by onDScamLoginActivityResumed.
 * isLoginCompleting keeps the start-and-finish from running twice. Failures are sorted by type: a
 * hole-punching failure turns hole punching off and retries the login, a WebApiException becomes
 * an error dialog, and anything else goes to the caller's fallback.
 */
package com.zalvono.dscam.helper

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.DScamSwitchLoginViewModel
import com.zalvono.dscam.homemode.GeoLocationManager
import com.zalvono.dscam.misc.App
import com.zalvono.dscam.net.SVSApiErrorInfo
import com.zalvono.dscam.net.WebApiException
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.synoStr
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel
import com.zalvono.sylibx.syhttp3.SyHttpClient

interface DScamLoginHelper: TagName {

    val activityProvider: FragmentActivity
    val viewModelProvider: BaseLoginViewModel
    val onLoginSuccessIntent: Intent
    /**
     * Set and checked only in onLoginComplete. The implementer must keep its value between calls,
     * or the success callback and the resume hook could each start the main activity.
     */
    var isLoginCompleting: Boolean

    fun onDScamLoginSuccess() {
        LogUtility.d(tagName, "DScam login success, direct to main activity")
        (viewModelProvider as? DScamSwitchLoginViewModel)?.updateNotification(activityProvider)
        if (activityProvider.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) onLoginComplete()
    }

    /**
     * onGeneralLoginFail runs only for exceptions that are neither LongHolePunchingException nor
     * WebApiException.
     */
    fun onDScamLoginFail(
        exception: Exception,
        onGeneralLoginFail: () -> Unit
    ) {
        LogUtility.e(tagName, "DScam login failed, showing error dialog", exception)
        when (exception) {
            is LongHolePunchingException -> onLongHolePunchingException()
            is WebApiException -> onWebApiException(exception)
            else -> onGeneralLoginFail()
        }
    }

    fun onDScamLoginActivityResumed() {
        // For any view model other than DScamSwitchLoginViewModel the safe cast gives null, so
        // resuming never completes a login that succeeded while the activity was in the
        // background.
        if ((viewModelProvider as? DScamSwitchLoginViewModel)?.isLoginSucceeded == true)
            onLoginComplete()
    }

    private fun onLoginComplete() {
        if (isLoginCompleting) return
        isLoginCompleting = true
        GeoLocationManager.getInstance().restartMonitoring()
        directToMainActivity()
    }

    private fun directToMainActivity() {
        activityProvider.startActivity(onLoginSuccessIntent)
        activityProvider.finish()
    }

    // Retries the login with hole punching turned off
    private fun onLongHolePunchingException() {
        LogUtility.d(tagName, "Disable hole punching with host = ${viewModelProvider.address}")
        // Must come before startLogin so that the retried attempt runs with hole punching off.
        SyHttpClient.setUseHolePunch(App.getContext(), false)
        viewModelProvider.startLogin()
    }

    private fun onWebApiException(exception: WebApiException) {
        val errorInfo = exception.errorInfo
        // Compared by identity, so only these two exact error objects pass an extra argument to
        // synoStr. Every other error shows its plain resource string.
        if (errorInfo === SVSApiErrorInfo.SVS_ERR_UNSUPPORTED_SVS_VERSION)
            showErrorAlertDialog(
                errorInfo.resId.synoStr(activityProvider, "6.1")
            )
        else if (errorInfo === SVSApiErrorInfo.WEBAPI_ERR_CLIENT_BLOCKED)
            showErrorAlertDialog(
                errorInfo.resId.synoStr(activityProvider, R.string.app_name)
            )
        else
            showErrorAlertDialog(errorInfo.resId)
    }

    private fun showErrorAlertDialog(strMessage: Int) {
        showErrorAlertDialog(activityProvider.getString(strMessage))
    }

    private fun showErrorAlertDialog(strMessage: CharSequence) {
        // Skips the dialog once the activity is finishing, for example after directToMainActivity
        // has called finish.
        if (activityProvider.isFinishing) return
        val builder = AlertDialog.Builder(activityProvider)
            .setTitle(R.string.str_login)
            .setMessage(strMessage)
            .setPositiveButton(R.string.str_ok, null)
        // The network hint gets an extra button that opens a help page
        if (strMessage.isNotEmpty()
            && strMessage == activityProvider.getString(R.string.error_network_not_available_hint)
        )
        {
            builder.setNegativeButton(R.string.str_detailed_information) { _, _ ->
                SynoUtils.startActivityWithFlag(
                    tagName,
                    activityProvider,
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://help.example/network-hint")
                    )
                )
            }
        }
        builder.create().show()
    }
}

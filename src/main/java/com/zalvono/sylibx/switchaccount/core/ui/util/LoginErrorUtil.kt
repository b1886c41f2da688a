/*
 * Turns a login failure into user-facing feedback. The public overloads all lead into the
 * nine-argument showError. That method sends TLS handshake and peer-verification failures to the
 * certificate helper and turns every other throwable into a non-cancelable AlertDialog.
 * getAlertDialogBuilder supplies the message from getErrorMessage plus an optional tappable
 * learn-more link, and showError then picks the title and buttons by exception type. Some buttons
 * navigate back to the login activity, and the link only becomes tappable once the dialog is
 * shown.
 */
package com.zalvono.sylibx.switchaccount.core.ui.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiLoginException
import com.zalvono.sylib.syhttp3.relay.RelayException
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylib.util.NetworkUtils
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.throwable.BeeNotSupportException
import com.zalvono.sylibx.login.throwable.LoginRevokedException
import com.zalvono.sylibx.login.ui.BaseLoginActivity
import com.zalvono.sylibx.switchaccount.R
import com.zalvono.sylibx.sycertificatemanager.ui.activity.AbstractCertificateManageActivity
import com.zalvono.sylibx.sycertificatemanager.util.AbstractCertificateUtil
import com.zalvono.sylibx.sycertificatemanager.util.CertificateUtil
import com.zalvono.sylibx.webapi.throwable.WebApiErrorCode
import com.zalvono.sylibx.webapi.throwable.WebApiException

import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Stateless holder: each method receives the activity and throwable it works on, so no setup or
 * call order is needed before use.
 */
object LoginErrorUtil {
    /**
     * Targets for the learn-more span; when both could apply, the bee link is chosen over the
     * network-access one.
     */
    private const val LINK_BEE_TUTORIAL = "https://tutorial.example/bee"
    private const val LINK_QC_TUTORIAL = "https://tutorial.example/network-access"

    /**
     * Entry point for callers that hold LoginData: isUsingQC is derived from the saved base URL
     * host via RelayUtil.isQuickConnectId, and isWebLoginInvalidPort is always false from here.
     */
    fun showErrorWithRecord(
        fragmentActivity: FragmentActivity,
        throwable: Throwable,
        canEdit: Boolean,
        certificateCallBack: AbstractCertificateUtil.CallBack?,
        loginData: LoginData?,
        certificateManageActivityClass: Class<out AbstractCertificateManageActivity?>,
        loginActivityClass: Class<out BaseLoginActivity?>
    ) {
        // A null loginData or base URL leaves host null, and that null is still handed to
        // RelayUtil.isQuickConnectId.
        val host: String? = loginData?.baseUrl?.host
        showError(
            fragmentActivity = fragmentActivity,
            throwable = throwable,
            isUsingQC = RelayUtil.isQuickConnectId(host),
            isWebLoginInvalidPort = false,
            canEdit = canEdit,
            certificateCallBack = certificateCallBack,
            loginData = loginData,
            certificateManageActivityClass = certificateManageActivityClass,
            loginActivityClass = loginActivityClass
        )
    }

    /**
     * Overload without login data: the certificate path gets no callback and a null address, and
     * login navigation receives null data.
     */
    fun showError(
        fragmentActivity: FragmentActivity,
        e: Throwable,
        isUsingQC: Boolean,
        canEdit: Boolean,
        certificateManageActivityClass: Class<out AbstractCertificateManageActivity?>,
        loginActivityClass: Class<out BaseLoginActivity?>
    ) {
        showError(
            fragmentActivity = fragmentActivity,
            throwable = e,
            isUsingQC = isUsingQC,
            isWebLoginInvalidPort = false,
            canEdit = canEdit,
            certificateCallBack = null,
            loginData = null,
            certificateManageActivityClass = certificateManageActivityClass,
            loginActivityClass = loginActivityClass
        )
    }

    fun showError(
        fragmentActivity: FragmentActivity,
        throwable: Throwable,
        isUsingQC: Boolean,
        isWebLoginInvalidPort: Boolean,
        canEdit: Boolean,
        certificateCallBack: AbstractCertificateUtil.CallBack?,
        loginData: LoginData?,
        certificateManageActivityClass: Class<out AbstractCertificateManageActivity?>,
        loginActivityClass: Class<out BaseLoginActivity?>
    ) {
        // No feedback is produced while the activity is finishing, so neither a dialog nor the
        // certificate flow starts on a window that is going away.
        if (fragmentActivity.isFinishing()) {
            return
        }

        // TLS failures skip the dialog entirely; whatever CertificateUtil does is the only
        // feedback, and canEdit, isUsingQC and isWebLoginInvalidPort play no part on this path.
        if ((throwable is SSLHandshakeException || throwable is SSLPeerUnverifiedException)) {
            handleCertificateException(
                fragmentActivity = fragmentActivity, throwable = throwable,
                callBack = certificateCallBack, certificateManageActivityClass = certificateManageActivityClass, loginData = loginData
            )
        } else {
            // Message and link are already set here; the branches below add title and buttons, and
            // only the revoked-session branch replaces the message.
            val builder: AlertDialog.Builder = getAlertDialogBuilder(fragmentActivity, throwable, isUsingQC, isWebLoginInvalidPort)
            val titledBuilder: AlertDialog.Builder

            // Checked first, so a RelayException always counts as unreachable and gets a single OK
            // button even when canEdit is true; its text still comes from the errno mapping in
            // getErrorMessage.
            if (isUnreachableException(throwable)) {
                titledBuilder = builder.setTitle(fragmentActivity.getString(R.string.str_invalid_connection))
                    .setPositiveButton(R.string.str_ok, null)
            } else if (canEdit && (throwable is LoginRevokedException)) {
                // setMessage here overwrites the built text, so any learn-more link from
                // getAlertDialogBuilder is dropped for revoked sessions.
                titledBuilder = builder.setTitle(fragmentActivity.getString(R.string.str_invalid_connection))
                    .setMessage(fragmentActivity.getString(R.string.error__login__session_timeout__action))
                    .setPositiveButton(fragmentActivity.getString(R.string.str_ok),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // Navigation runs only for the positive button.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    onPositiveButtonClick(
                                        fragmentActivity, loginData, loginActivityClass
                                    )
                                }
                            }
                        }
                    )
                    .setNegativeButton(fragmentActivity.getString(R.string.str_cancel), null)
            } else if (canEdit && (throwable is WebApiException) && throwable.webApiErrorCode == WebApiErrorCode.WEBAPI_AUTH_ERR_INVALID) {
                titledBuilder = builder.setTitle(fragmentActivity.getString(R.string.str_invalid_connection))
                    .setPositiveButton(fragmentActivity.getString(R.string.str_edit_connection),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    onPositiveButtonClick(
                                        fragmentActivity, loginData, loginActivityClass
                                    )
                                }
                            }
                        }
                    )
                    .setNegativeButton(fragmentActivity.getString(R.string.str_cancel), null)
            } else {
                // Fallback for everything else, including revoked sessions and invalid auth when
                // canEdit is false.
                titledBuilder = builder.setTitle(R.string.error).setPositiveButton(R.string.str_ok, null)
            }

            val dialog = titledBuilder.create()
            // The message view can be found only after the dialog content exists, so the movement
            // method is set on show; without it the URLSpan is drawn but taps do nothing.
            dialog.setOnShowListener(DialogInterface.OnShowListener {
                val messageView = dialog.findViewById<View?>(android.R.id.message)
                if (messageView is TextView) {
                    messageView.setMovementMethod(LinkMovementMethod.getInstance())
                }
            })
            dialog.show()
        }
    }

    /**
     * Network-level failures that earn the invalid-connection title with a plain OK button.
     */
    private fun isUnreachableException(throwable: Throwable?): Boolean {
        return (throwable is ConnectException) ||
            (throwable is SocketTimeoutException) ||
            (throwable is SocketException) ||
            (throwable is UnknownHostException) ||
            (throwable is RelayException)
    }

    private fun onPositiveButtonClick(
        activity: Activity?,
        loginData: LoginData?,
        loginActivityClass: Class<out BaseLoginActivity?>
    ) {
        ActivityUtil.navigateToLoginActivity(activity, loginData, loginActivityClass)
    }

    /**
     * Sends the address the user typed, not the resolved base URL, to CertificateUtil; with null
     * loginData that address is null.
     */
    private fun handleCertificateException(
        fragmentActivity: FragmentActivity?,
        throwable: Throwable,
        callBack: AbstractCertificateUtil.CallBack?,
        certificateManageActivityClass: Class<out AbstractCertificateManageActivity?>,
        loginData: LoginData?
    ) {
        CertificateUtil.handleCertificateError(
            loginData?.userInputAddress, throwable, fragmentActivity, callBack, certificateManageActivityClass
        )
    }

    private fun getAlertDialogBuilder(
        activity: Activity, throwable: Throwable, isUsingQC: Boolean, isWebLoginInvalidPort: Boolean
    ): AlertDialog.Builder {
        val builder = AlertDialog.Builder(activity)
        // Back press and outside touches do not dismiss, so the dialog buttons are the only way
        // out.
        builder.setCancelable(false)
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(
            SpannableString(getErrorMessage(activity, throwable, isUsingQC, isWebLoginInvalidPort))
        )

        // The bee check runs first, so a BeeNotSupportException always gets LINK_BEE_TUTORIAL
        // whatever isUsingQC or connectivity say; otherwise the network-access link depends on
        // showLearnMoreQC.
        val link = if (isBeeNotSupport(throwable)) LINK_BEE_TUTORIAL else if (showLearnMoreQC(activity, throwable, isUsingQC)) LINK_QC_TUTORIAL else null

        if (link != null) {
            // The leading newline puts the link on its own line, and the span runs from 0 to the
            // full length, newline included.
            val linkText = "\n" + activity.getString(R.string.str_learn_more)
            val spannableString = SpannableString(linkText)
            spannableString.setSpan(URLSpan(link), 0, linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.append(spannableString)
        }

        builder.setMessage(spannableStringBuilder)

        return builder
    }

    /**
     * All three must hold; e.g. a SocketTimeoutException on a direct address while online gets the
     * link, but the same error offline or through a quick-connect ID does not.
     */
    private fun showLearnMoreQC(
        context: Context,
        e: Throwable,
        isUsingQC: Boolean
    ): Boolean {
        return NetworkUtils.isNetworkConnected(context) && !isUsingQC && (e is IOException)
    }

    /**
     * Accepts both forms of the condition: a WebApiException carrying the bee-not-supported code,
     * or the dedicated exception type.
     */
    private fun isBeeNotSupport(throwable: Throwable?): Boolean {
        return (throwable is WebApiException && throwable.webApiErrorCode ==
            WebApiErrorCode.WEBAPI_ERR_BEE_OS_NOT_SUPPORT) ||
            throwable is BeeNotSupportException
    }

    /**
     * Branches are tested in order and the first match wins, so connectivity outranks every
     * exception type.
     */
    private fun getErrorMessage(
        context: Context,
        e: Throwable,
        isUsingQC: Boolean,
        isWebLoginInvalidPort: Boolean
    ): String {
        // Default text, kept whenever no branch below sets another.
        var message = context.getString(R.string.error_connect_fail_network)

        // While offline, every throwable, WebApiException included, shows the offline text.
        if (!NetworkUtils.isNetworkConnected(context)) {
            message = context.getString(R.string.error_connect_fail_offline)
        } else if (e is WebApiLoginException) {
            // The exception picks its own resource id, and the choice may differ with isUsingQC.
            message = context.getString(e.getResId(isUsingQC))
        } else if (isBeeNotSupport(e)) {
            message = context.getString(R.string.error__login__bee_not_support)
        } else if (e is WebApiException) {
            val errorCode = e.webApiErrorCode
            // Only the portal-port code reads isWebLoginInvalidPort; both shorter entry points
            // pass false, so they always get the second variant.
            message = if (errorCode == WebApiErrorCode.WEBAPI_AUTH_ERR_PORTAL_PORT_INVALID) {
                if (isWebLoginInvalidPort) {
                    context.getString(R.string.error_login_port_invalid_dsm7)
                } else {
                    context.getString(R.string.error_login_port_invalid_dsm6)
                }
            } else {
                // Any other code supplies its own text through toString(context).
                errorCode.toString(context)
            }
        } else if (e is RelayException) {
            // Only errno 4, 19 and 100 have their own strings; any other errno keeps the default
            // network-failure message.
            when (e.errno) {
                4 -> message = context.getString(R.string.error_connect_fail_relay_qc_id_fail)
                19 -> message = context.getString(R.string.error_tunnel_disabled)
                100 -> message = context.getString(R.string.error_connect_fail_relay_ds_offline)
            }
        }
        return message
    }
}

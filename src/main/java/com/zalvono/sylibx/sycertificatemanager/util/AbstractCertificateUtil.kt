package com.zalvono.sylibx.sycertificatemanager.util

import androidx.fragment.app.FragmentActivity
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.sycertificatemanager.R
import com.zalvono.sylibx.sycertificatemanager.UntrustedCertificateException
import com.zalvono.sylibx.sycertificatemanager.ui.activity.BaseAbstractCertificateManageActivity
import javax.net.ssl.SSLException

/**
 * What a connection does when the server's certificate is not trusted: it asks the user, who
 * trusts the certificate or not.
 */
interface AbstractCertificateUtil {
    interface CallBack {
        fun trust()
        fun unTrust()
    }

    /** Button texts in place of the default accept and cancel; 0 keeps the default. */
    interface ButtonCallBack {
        val positiveButtonRes: Int
        val negativeButtonRes: Int
    }

    val isMobile: Boolean

    fun showCertificateAlertDialog(
        activity: FragmentActivity,
        callBack: CallBack?,
        buttonCallBack: ButtonCallBack?,
        certificateItem: CertificateItem,
        certificateManageActivityClass: Class<out BaseAbstractCertificateManageActivity>
    )

    fun showGeneralCertificateAlertDialog(activity: FragmentActivity, throwable: Throwable, callBack: CallBack?)

    /** Shows the certificate alert for a TLS failure; other errors are left to the caller. */
    fun handleCertificateError(
        userInputAddress: String?,
        throwable: Throwable,
        activity: FragmentActivity?,
        callBack: CallBack?,
        certificateManageActivityClass: Class<out BaseAbstractCertificateManageActivity?>
    ) {
        activity ?: return
        if (activity.isFinishing || !isCertificateError(throwable)) return
        CertificateStorageManager.setIsLegalCertificate(false)
        // A certificate nobody trusts yet is shown, so that the user may trust it for the address.
        val untrusted = generateSequence(throwable) { it.cause }.filterIsInstance<UntrustedCertificateException>().firstOrNull()
        if (untrusted != null && userInputAddress != null) {
            val certificate = untrusted.certificate
            val item = CertificateItem(userInputAddress, CertificateStorageManager.fingerprintOf(certificate),
                certificate.subjectX500Principal.name, certificate.issuerX500Principal.name)
            showCertificateAlertDialog(activity, callBack, null, item, certificateManageActivityClass)
            return
        }
        showGeneralCertificateAlertDialog(activity, throwable, callBack)
    }

    fun handleCertificateError(
        throwable: Throwable,
        activity: FragmentActivity?,
        callBack: CallBack?,
        certificateManageActivityClass: Class<out BaseAbstractCertificateManageActivity?>
    ) = handleCertificateError(null, throwable, activity, callBack, certificateManageActivityClass)

    fun getCertificateAlertMessage(
        activity: FragmentActivity,
        certificateItem: CertificateItem,
        certificateManageActivityClass: Class<out BaseAbstractCertificateManageActivity>
    ): CharSequence = activity.getString(
        R.string.str_certificate_alert_message,
        certificateItem.userInputAddress,
        certificateItem.subject,
        certificateItem.issuer,
        certificateItem.fingerprint
    )

    private fun isCertificateError(throwable: Throwable?): Boolean {
        var cause = throwable
        while (cause != null) {
            if (cause is SSLException) return true
            cause = cause.cause
        }
        return false
    }
}

/*
 * Mobile implementation of AbstractCertificateUtil that warns the user about an untrusted
 * certificate or an SSL failure with a non-cancellable alert dialog. Both methods go through
 * AlertDialogHelper.Builder with request code 9487 and the activity's support fragment manager.
 * Each attaches a callbacks object built from the caller's CallBack, and shows the dialog right
 * away.
 */
package com.zalvono.sylibx.sycertificatemanager.util

import androidx.fragment.app.FragmentActivity
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.sycertificatemanager.R
import com.zalvono.sylibx.sycertificatemanager.ui.activity.BaseAbstractCertificateManageActivity
import javax.net.ssl.SSLPeerUnverifiedException

object CertificateUtil : AbstractCertificateUtil {
    // implement abstract functions
    override val isMobile: Boolean
        get() = true

    // common util functions
    override fun showCertificateAlertDialog(
        activity: FragmentActivity,
        callBack: AbstractCertificateUtil.CallBack?,
        buttonCallBack: AbstractCertificateUtil.ButtonCallBack?,
        certificateItem: CertificateItem,
        certificateManageActivityClass: Class<out BaseAbstractCertificateManageActivity>
    ) {
        // The application context, not the activity, feeds both the storage manager and the
        // builder's string lookups.
        val context = activity.applicationContext
        val certificateManager = CertificateStorageManager.getInstance(context)
        // A zero resource id means the caller supplied no label. For example, positiveButtonRes 0
        // falls back to str_certificate_accept, and a null buttonCallBack uses both defaults.
        val positiveRes = if (buttonCallBack != null
            && buttonCallBack.positiveButtonRes != 0
        ) buttonCallBack.positiveButtonRes else R.string.str_certificate_accept
        val negativeRes = if (buttonCallBack != null
            && buttonCallBack.negativeButtonRes != 0
        ) buttonCallBack.negativeButtonRes else R.string.str_cancel
        // setCancelable(false) means the user must press one of the two buttons to leave the
        // dialog.
        AlertDialogHelper.Builder(context, 9487)
            .setTitle(R.string.str_certificate_not_trust_alert_subject)
            .setMessage(getCertificateAlertMessage(activity, certificateItem, certificateManageActivityClass))
            .setPositiveButton(positiveRes).setNegativeButton(negativeRes).setCancelable(false)
            .setCallBack(
                ShowCertificateAlertDialogCallbacks(
                    certificateManager,
                    certificateItem,
                    callBack
                )
            )
            .setFragmentManger(activity.supportFragmentManager).build().show()
    }

    override fun showGeneralCertificateAlertDialog(
        activity: FragmentActivity,
        throwable: Throwable,
        callBack: AbstractCertificateUtil.CallBack?
    ) {
        var message = activity.getString(R.string.str_connection_ssl_error)
        // A peer that fails verification gets the certificate-replaced message instead of the
        // generic SSL error.
        if (throwable is SSLPeerUnverifiedException) {
            message = activity.getString(R.string.error_certificate_is_replaced)
        }
        // Only a positive button is set here, so the dialog asks for a single acknowledgement.
        // This builder uses the activity rather than the application context.
        AlertDialogHelper.Builder(activity, 9487)
            .setTitle(R.string.str_certificate_not_trust_alert_subject).setMessage(message)
            .setPositiveButton(R.string.str_ok).setCancelable(false)
            .setCallBack(ShowGeneralCertificateAlertDialogCallbacks(callBack))
            .setFragmentManger(activity.supportFragmentManager).build().show()
    }

}

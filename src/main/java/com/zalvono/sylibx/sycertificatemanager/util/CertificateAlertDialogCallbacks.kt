package com.zalvono.sylibx.sycertificatemanager.util

import android.content.DialogInterface
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager

/** Accept trusts the certificate and tells trust(); any other button tells unTrust(). */
class ShowCertificateAlertDialogCallbacks(
    private val certificateManager: CertificateStorageManager,
    private val certificateItem: CertificateItem,
    private val callBack: AbstractCertificateUtil.CallBack?
) : AbstractAlertDialogHelper.ClickCallbacks {
    override fun onDialogButtonClicked(requestCode: Int, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            certificateManager.trust(certificateItem)
            CertificateStorageManager.setIsLegalCertificate(true)
            callBack?.trust()
        } else {
            callBack?.unTrust()
        }
    }
}

/** The alert without a certificate to trust: its button tells unTrust(). */
class ShowGeneralCertificateAlertDialogCallbacks(
    private val callBack: AbstractCertificateUtil.CallBack?
) : AbstractAlertDialogHelper.ClickCallbacks {
    override fun onDialogButtonClicked(requestCode: Int, which: Int) {
        callBack?.unTrust()
    }
}

/*
 * Contract for sharing trusted certificates between apps; queryCertificatesFromSynoApps takes a
 * listener that may be null.
 */
package com.zalvono.sylibx.sycertificatemanager.interfaces

import android.content.Context
import com.zalvono.sylibx.sycertificatemanager.callback.CertificateItemCallback

/** Shares trusted certificates with other apps. */
interface ICertificateShare {
    fun init(context: Context)
    fun queryCertificatesFromSynoApps(certificateSyncListener: CertificateSyncListener?)
    fun getCallBack(): CertificateItemCallback
    fun notifySyncComplete()
}

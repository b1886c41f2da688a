/*
 * Forwards certificate-sharing calls to a swappable ICertificateShare. Until init() installs one,
 * a default object logs a warning for init and queries, returns an empty callback object, and
 * ignores sync completion.
 */
package com.zalvono.sylibx.sycertificatemanager

import android.content.Context
import android.util.Log
import com.zalvono.sylibx.sycertificatemanager.callback.CertificateItemCallback
import com.zalvono.sylibx.sycertificatemanager.interfaces.CertificateSyncListener
import com.zalvono.sylibx.sycertificatemanager.interfaces.ICertificateShare
import kotlin.jvm.JvmStatic

object CertificateShare {

    private const val TAG = "CertificateShare"

    private var impl: ICertificateShare = object : ICertificateShare {
        // Created once, so every getCallBack() on the default returns the same instance.
        private val emptyCallBack = object : CertificateItemCallback {}

        override fun init(context: Context) {
            Log.w(TAG, "You don\'t use any share module for CertificateManager, won\'t do anything.")
        }

        override fun queryCertificatesFromSynoApps(certificateSyncListener: CertificateSyncListener?) {
            Log.w(TAG, "You don\'t use any share module for CertificateManager, won\'t do anything.")
        }

        override fun getCallBack(): CertificateItemCallback {
            return emptyCallBack
        }

        override fun notifySyncComplete() {
            // do nothing.
        }
    }

    @JvmStatic
    fun init(context: Context, impl: ICertificateShare) {
        // The new implementation is stored before its own init runs, so later static calls reach
        // it; another init call replaces it.
        this.impl = impl
        impl.init(context)
    }

    @JvmStatic
    fun queryCertificatesFromSynoApps(certificateSyncListener: CertificateSyncListener?) {
        impl.queryCertificatesFromSynoApps(certificateSyncListener)
    }

    @JvmStatic
    fun getCallBack(): CertificateItemCallback {
        return impl.getCallBack()
    }

    @JvmStatic
    fun notifySyncComplete() {
        impl.notifySyncComplete()
    }
}

/*
 * Callback run once a certificate sync has finished.
 */
package com.zalvono.sylibx.sycertificatemanager.interfaces

fun interface CertificateSyncListener {
    fun onSyncComplete()
}

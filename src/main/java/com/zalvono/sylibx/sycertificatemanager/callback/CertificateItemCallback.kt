/*
 * Listener for adding, deleting or clearing certificate items; each method defaults to a no-op, so
 * implementers override only what they need.
 */
package com.zalvono.sylibx.sycertificatemanager.callback

import com.zalvono.sylibx.sycertificatemanager.CertificateItem

interface CertificateItemCallback {
    fun onDeleteItem(item: CertificateItem) {}
    fun onAddItem(item: CertificateItem) {}
    fun onClearAll() {}
}

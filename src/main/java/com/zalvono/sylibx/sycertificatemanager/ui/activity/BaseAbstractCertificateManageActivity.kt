/*
 * Shows the trusted certificates from CertificateStorageManager in a plain ListView built in code.
 * The list is rebuilt on every onResume. Subclasses supply the current address through
 * getUserInputAddress.
 */
package com.zalvono.sylibx.sycertificatemanager.ui.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.sycertificatemanager.R

/**
 * Lists the trusted certificates, the one of the current address first; tapping one offers to
 * delete it.
 */
abstract class BaseAbstractCertificateManageActivity : AppCompatActivity() {
    abstract fun getUserInputAddress(): String

    private lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listView = ListView(this)
        setContentView(listView)
        setTitle(R.string.str_certificate_manage)
    }

    override fun onResume() {
        super.onResume()
        val address = getUserInputAddress()
        val items = CertificateStorageManager.getInstance(this).allTrustedCertificateItems
            .sortedByDescending { address.isNotEmpty() && it.userInputAddress.equals(address, ignoreCase = true) }
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_2, android.R.id.text1, items.map { "${it.userInputAddress}\n${it.subject}" })
        // Indexes into the same sorted list the adapter shows, so the positions line up.
        listView.setOnItemClickListener { _, _, position, _ -> confirmDelete(items[position]) }
    }

    private fun confirmDelete(item: CertificateItem) {
        AlertDialog.Builder(this)
            .setMessage(item.fingerprint)
            .setPositiveButton(R.string.str_remove) { _, _ ->
                CertificateStorageManager.getInstance(this).delete(item)
                // onResume is called directly to rebuild the list from the store after the delete.
                onResume()
            }
            .setNegativeButton(R.string.str_cancel, null)
            .show()
    }
}

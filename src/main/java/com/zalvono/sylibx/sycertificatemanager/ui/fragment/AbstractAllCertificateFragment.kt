/*
 * Base fragment that shows the trusted certificates as two lists: the one in use for a given
 * address, and all the rest. The address comes from the argument Bundle built by getArg and is
 * read in onCreate. onResume rebuilds both lists each time the fragment comes back to the
 * foreground and passes them to the subclass's invalidateCertificateList. onAttach picks up a host
 * activity or parent fragment that implements CallBack.
 */
package com.zalvono.sylibx.sycertificatemanager.ui.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import java.util.ArrayList

abstract class AbstractAllCertificateFragment : Fragment() {
    /**
     * Empty when no address was passed, which keeps every certificate in the second list.
     */
    protected var userInputAddress = ""
        private set
    protected var callBack: CallBack? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userInputAddress = arguments?.getString(ARGS_USER_INPUT_ADDRESS, "") ?: ""
    }

    override fun onResume() {
        super.onResume()
        val storageManager = CertificateStorageManager.getInstance(context)
        val usedCertificateItem = CertificateStorageManager.getCurrentUsedCertificateItem(
            userInputAddress
        )
        // A fresh copy of the trusted items, so removing the in-use one does not change the
        // storage manager's list.
        val usingCertificates: MutableList<CertificateItem> = ArrayList()
        val allCertificateItems: MutableList<CertificateItem> =
            ArrayList(storageManager.allTrustedCertificateItems)
        // The in-use certificate is moved to its own list only when an address was given and the
        // certificate is still trusted. Otherwise the first list stays empty and every item goes
        // to the second.
        if (usedCertificateItem != null && userInputAddress.isNotEmpty() && allCertificateItems.contains(
                usedCertificateItem
            )
        ) {
            usingCertificates.add(usedCertificateItem)
            allCertificateItems.remove(usedCertificateItem)
        }
        invalidateCertificateList(usingCertificates, allCertificateItems)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CallBack) {
            callBack = context
        }
        val parentFragment = parentFragment
        // This check runs after the activity check, so a parent fragment that implements CallBack
        // takes precedence over the host activity.
        if (parentFragment is CallBack) {
            callBack = parentFragment
        }
    }

    /**
     * Subclasses render both lists here; it is called from every onResume, so it must tolerate
     * repeated calls.
     */
    protected abstract fun invalidateCertificateList(
        newUsingCertificates: List<CertificateItem>,
        newAllCertificates: List<CertificateItem>
    )

    interface CallBack {
        fun onShowCertificateInfo(certificateItem: CertificateItem, canDelete: Boolean)
    }

    protected val urlClickListener = View.OnClickListener { v ->
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://www.vendor.example/knowledgebase/tutorial/Network/How_to_enable_HTTPS_and_create_a_certificate_signing_request")
        )
        // startActivity throws when no app can open the link, and the click is then ignored.
        try {
            v.context.startActivity(intent)
        } catch (e: Exception) {
            // ignore
        }
    }

    companion object {
        private const val ARGS_USER_INPUT_ADDRESS = "args_user_input_address"
        fun getArg(userInputAddress: String?): Bundle {
            val bundle = Bundle()
            // A null or empty address is left out of the Bundle, so onCreate falls back to its
            // empty-string default.
            if (!TextUtils.isEmpty(userInputAddress)) {
                bundle.putString(ARGS_USER_INPUT_ADDRESS, userInputAddress)
            }
            return bundle
        }
    }
}

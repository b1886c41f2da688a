/*
 * Shows a terms-and-conditions page inside the license activation flow. The host builds an
 * AgreementFragment, which hides the host's action button and sends agree and disagree to the
 * host's goNext and goPrevious. Subclasses decide what agreeing leads to.
 */
package com.zalvono.dscam.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.zalvono.dscam.R

@SuppressLint("Registered")
abstract class LicenseAgreementBaseActivity : LicenseActivationBaseActivity() {
    override fun createFragment(): AgreementFragment {
        return AgreementFragment()
    }

    class AgreementFragment : PageFragment() {
        /**
         * Agree and disagree buttons on the page replace the shared action button. Nothing is
         * wired when the fragment sits in any other activity type.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            (activity as? LicenseActivationBaseActivity)?.let { activity ->
                activity.setActionBtnVisibility(View.INVISIBLE)

                view!!.findViewById<Button>(R.id.disagree).setOnClickListener(
                    View.OnClickListener { activity.goPrevious() }
                )
                view!!.findViewById<Button>(R.id.agree).setOnClickListener(
                    View.OnClickListener { activity.goNext() }
                )
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.fragment_license_add_agreement
        }

        override fun getTitleId(): Int {
            return R.string.terms_and_conditions
        }
    }
}

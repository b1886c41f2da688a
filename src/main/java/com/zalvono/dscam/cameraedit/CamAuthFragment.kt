/*
 * Shows account and password preferences for a camera and keeps them in two-way sync with a
 * CamAuthViewModel shared at activity scope. Edits go from the preference change listeners into
 * the view model, and the view model's LiveData pushes the values back into the preference text.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.svslib.ui.preference.SVSInlineEditTextPreference
import com.zalvono.svslib.ui.preference.SVSInlinePasswordPreference

class CamAuthFragment : PreferenceFragmentWithLifecycleLog() {
    private val viewModel: CamAuthViewModel by activityViewModels()
    /**
     * The lazy lookup caches its first result, so it must not be read before the XML is added, or
     * a null would stick for the fragment's lifetime.
     */
    private val account by lazy { findPreference<SVSInlineEditTextPreference>("account") }
    private val password by lazy { findPreference<SVSInlinePasswordPreference>("password") }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_auth_camera)
        bindUiChangeListener()
        bindObserver()
    }

    private fun bindUiChangeListener() {
        account?.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updateAccount(newValue as String)
            true
        }
        password?.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updatePassword(newValue as String)
            true
        }
    }

    private fun bindObserver() {
        viewModel.observeAccount(this) {
            account?.text = it
        }
        viewModel.observePassword(this) {
            password?.text = it
        }
    }
}

/*
 * Keeps the activation form and the activity-scoped CamActivateBaseViewModel in step in both
 * directions. Each committed edit is written into the view model, and the view model's account and
 * password are pushed back into the fields. Because the fragment gets the same view model instance
 * as CamActivateActivity, the activity's checks in onComplete see what was typed here.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.svslib.ui.preference.SVSInlineEditTextPreference
import com.zalvono.svslib.ui.preference.SVSInlinePasswordPreference

/**
 * The account, password and password confirmation for [CamActivateActivity].
 */
class CamActivateFragment : PreferenceFragmentWithLifecycleLog() {
    private val viewModel: CamActivateBaseViewModel by activityViewModels()
    private val account by lazy { findPreference<SVSInlineEditTextPreference>("account") }
    private val password by lazy { findPreference<SVSInlinePasswordPreference>("password") }
    private val confirmPassword by lazy { findPreference<SVSInlinePasswordPreference>("confirm_password") }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_activate_camera)
        // The lazy lookups are first read here, after inflation. If they were read earlier they
        // would cache null for good, and every call on them would be skipped.
        bindUiChangeListener()
        bindObserver()
    }

    private fun bindUiChangeListener() {
        account?.setOnPreferenceChangeListener { _, newValue ->
            viewModel.account = newValue as String
            true
        }
        password?.setOnPreferenceChangeListener { _, newValue ->
            viewModel.password = newValue as String
            true
        }
        confirmPassword?.setOnPreferenceChangeListener { _, newValue ->
            viewModel.confirmPassword = newValue as String
            true
        }
    }

    private fun bindObserver() {
        // The confirmation field has no observer, so only the account and password are refilled
        // from the view model.
        viewModel.observeAccount(this) {
            account?.text = it
        }
        viewModel.observePassword(this) {
            password?.text = it
        }
    }
}

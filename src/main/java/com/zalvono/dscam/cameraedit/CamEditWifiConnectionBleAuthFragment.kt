/*
 * Shows the account and password held in SynoCamWifiEditConfigViewModel's flows, writes each edit
 * back into them, and appends an Authenticate button to the screen. Pressing the button checks the
 * credentials against the camera found over BLE, using the camera model and scan result kept by
 * CamEditWifiConnectionPageViewModel. The page's loading state is shown while the check runs.
 * Success is signalled by emitting false on needAuthenticate; failure shows a wrong account or
 * password dialog and leaves the step where it is.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.svslib.ui.preference.SVSButtonPreference
import com.zalvono.svslib.ui.preference.SVSInlineEditTextPreference
import com.zalvono.svslib.ui.preference.SVSInlinePasswordPreference
import com.zalvono.sylibx.webapi.extension.require
import kotlinx.coroutines.launch

/**
 * The authentication step of the camera's Wi-Fi edit flow: an activated camera found over BLE must
 * accept its account and password before its Wi-Fi can be changed or punched.
 */
class CamEditWifiConnectionBleAuthFragment : PreferenceFragmentWithLifecycleLog() {

    private val pageViewModel: CamEditWifiConnectionPageViewModel by activityViewModels {
        CamEditWifiConnectionPageViewModel.provideFactory(requireActivity())
    }

    /** The same instance as the activity's, which reads the credentials for the punch. */
    private val configViewModel: SynoCamWifiEditConfigViewModel by activityViewModels {
        // The factory runs only when the activity has no such view model yet. If one already
        // exists, it is returned as it is and this camera is not used.
        SynoCamWifiEditConfigViewModel.Factory(requireActivity(), pageViewModel.camModel.require())
    }

    private val account by lazy { findPreference<SVSInlineEditTextPreference>("account") }
    private val password by lazy { findPreference<SVSInlinePasswordPreference>("password") }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_auth_camera)

        // The fields start from the flows' current values, so credentials entered earlier
        // reappear. Later changes to the flows are not observed here.
        account?.text = configViewModel.accountFlow.value
        password?.text = configViewModel.passwordFlow.value
        account?.setOnPreferenceChangeListener { _, newValue ->
            configViewModel.accountFlow.value = newValue as String
            true
        }
        password?.setOnPreferenceChangeListener { _, newValue ->
            configViewModel.passwordFlow.value = newValue as String
            true
        }

        // The button is added in code after the XML preferences. With DEFAULT_ORDER it sorts after
        // them in insertion order, so it appears last.
        preferenceScreen.addPreference(SVSButtonPreference(requireContext()).apply {
            key = "authenticate"
            title = getString(R.string.authenticate)
            order = Preference.DEFAULT_ORDER
            onButtonClickListener = android.view.View.OnClickListener { authenticate() }
        })
    }

    private fun authenticate() {
        // Without a camera or a BLE scan result there is nothing to check against, so the tap is
        // ignored without any feedback.
        val camModel = pageViewModel.camModel ?: return
        val scanResult = pageViewModel.scanResult ?: return
        // The coroutine is bound to the fragment's lifecycle, and loading is turned off before the
        // outcome is shown.
        lifecycleScope.launch {
            pageViewModel.setLoading(true)
            val isVerified = configViewModel.authenticateCamera(requireContext(), camModel, scanResult)
            pageViewModel.setLoading(false)
            if (isVerified) {
                // The step moves on to AP selection or the punch.
                pageViewModel.needAuthenticate.emit(false)
            } else {
                AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.error__login__wrong_account_password)
                    .setPositiveButton(R.string.str_ok, null)
                    .show()
            }
        }
    }
}

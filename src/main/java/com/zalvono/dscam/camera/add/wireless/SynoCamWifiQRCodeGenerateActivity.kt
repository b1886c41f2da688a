/*
 * Hosts a preference screen where the user types the SSID, password and security mode of the
 * network a camera should join, then asks for the QR code. The activity and its fragment share one
 * SynoCamWifiQRCodeGenerateViewModel. The activity builds it with its Factory, and the fragment
 * reaches the same instance through activityViewModels. Each preference is seeded from the view
 * model's values when the screen is built, and each change is passed back through the view model's
 * update methods.
 */
package com.zalvono.dscam.camera.add.wireless

import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.activityViewModels
import androidx.preference.PreferenceFragmentCompat
import com.zalvono.dscam.R
import com.zalvono.svslib.core.util.pref
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity
import com.zalvono.svslib.ui.preference.SVSButtonPreference
import com.zalvono.svslib.ui.preference.SVSInlineEditTextPreference
import com.zalvono.svslib.ui.preference.SVSInlinePasswordPreference
import com.zalvono.svslib.ui.preference.base.SVSListPreference

/**
 * Asks for the Wi-Fi a camera is to join and generates the QR code the camera scans
 * ([SynoCamWifiQRCodeDisplayActivity]).
 */
open class SynoCamWifiQRCodeGenerateActivity : SVSBaseActivity() {

    /**
     * This is created lazily on first access. onCreate touches it before super.onCreate, so the
     * fragment's activityViewModels(), which passes no factory, finds an instance already made.
     */
    open val viewModel: SynoCamWifiQRCodeGenerateViewModel by viewModels {
        SynoCamWifiQRCodeGenerateViewModel.Factory(application)
    }

    override val titleResId = R.string.wifi_qrcode_generate_title

    override val childFragmentClass: Class<out SynoCamWifiQRCodeGenerateFragment>
        get() = SynoCamWifiQRCodeGenerateFragment::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model registers this activity for the display's result, which must happen
        // before STARTED.
        viewModel.attach(this)
        super.onCreate(savedInstanceState)
    }

    open class SynoCamWifiQRCodeGenerateFragment : PreferenceFragmentCompat() {

        private val prefSsid by pref<SVSInlineEditTextPreference>("wifi_ssid")
        private val prefWifiPassword by pref<SVSInlinePasswordPreference>("wifi_password")
        private val prefSecurity by pref<SVSListPreference>("wifi_security")
        private val prefGenerate by pref<SVSButtonPreference>("generate_qrcode")

        open val viewModel: SynoCamWifiQRCodeGenerateViewModel by activityViewModels()

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.pref_wifi_qrcode_generate)

            prefSsid.text = viewModel.ssid
            // Returning true accepts the change, so the preference keeps and shows the new text
            // after the view model has been told.
            prefSsid.setOnPreferenceChangeListener { _, newValue ->
                viewModel.updateSsid(newValue as String)
                true
            }
            prefWifiPassword.text = viewModel.wifiPassword
            prefWifiPassword.setOnPreferenceChangeListener { _, newValue ->
                viewModel.updateWifiPassword(newValue as String)
                true
            }
            // ListPreference pairs entries with entryValues by index. A chosen value is mapped
            // back to a SecurityMode with SecurityMode[...] on change.
            prefSecurity.entries = SecurityMode.displayList
            prefSecurity.entryValues = SecurityMode.valueList
            // An UNKNOWN security type leaves the list with no preselected value.
            if (viewModel.securityType != SecurityMode.UNKNOWN) {
                prefSecurity.value = viewModel.securityType.value
            }
            prefSecurity.setOnPreferenceChangeListener { _, newValue ->
                viewModel.updateSecurityType(SecurityMode[newValue as String])
                true
            }
            prefGenerate.onButtonClickListener = android.view.View.OnClickListener {
                viewModel.generateQrCode()
            }
        }
    }
}

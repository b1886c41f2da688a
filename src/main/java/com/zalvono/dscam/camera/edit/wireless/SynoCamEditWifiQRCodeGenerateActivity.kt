/*
 * Runs the Wi-Fi QR code screen for an existing camera. The activity reads a serial number from
 * its intent, leaves at once if it is missing or empty, and otherwise hands it to a view model
 * shared with its nested preference fragment. The fragment shows account and password fields,
 * copies the view model's values into them and writes each user edit back.
 */
package com.zalvono.dscam.camera.edit.wireless

import android.os.Bundle
import android.text.TextUtils
import androidx.activity.viewModels
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.zalvono.dscam.R
import com.zalvono.dscam.camera.add.wireless.SynoCamWifiQRCodeGenerateActivity
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.pref
import com.zalvono.svslib.ui.preference.SVSInlineEditTextPreference
import com.zalvono.svslib.ui.preference.SVSInlinePasswordPreference

class SynoCamEditWifiQRCodeGenerateActivity : SynoCamWifiQRCodeGenerateActivity() {

    /**
     * A missing extra falls back to "", so onCreate treats it the same as an empty one.
     */
    private val serialNumber: String by lazy {
        intent.getStringExtra("synocamSerialNumber") ?: ""
    }

    override val viewModel: SynoCamEditWifiQRCodeGenerateViewModel by viewModels {
        SynoCamEditWifiQRCodeGenerateViewModel.Factory(application)
    }

    override val childFragmentClass: Class<out SynoCamWifiQRCodeGenerateFragment>
        get() = SynoCamEditWifiQRCodeGenerateFragment::class.java

    class SynoCamEditWifiQRCodeGenerateFragment : SynoCamWifiQRCodeGenerateFragment() {

        private val prefAccount by pref<SVSInlineEditTextPreference>("account")
        private val prefPassword by pref<SVSInlinePasswordPreference>("password")

        /**
         * activityViewModels yields the instance the activity built with its Factory, so serial
         * number, account and password share one owner.
         */
        override val viewModel: SynoCamEditWifiQRCodeGenerateViewModel by activityViewModels()

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.pref_wifi_qrcode_auth)

            viewModel.observeAccount(this, Observer { prefAccount.text = it })
            viewModel.observePassword(this, Observer { prefPassword.text = it })

            // Returning true lets the preference keep the typed text; the cast assumes the field
            // hands over a String.
            prefAccount.setOnPreferenceChangeListener { _, newValue ->
                viewModel.updateAccount(newValue as String)
                true
            }

            prefPassword.setOnPreferenceChangeListener { _, newValue ->
                viewModel.updatePassword(newValue as String)
                true
            }

            // The base setup runs only after these preferences are added and wired.
            super.onCreatePreferences(savedInstanceState, rootKey)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (TextUtils.isEmpty(serialNumber)) {
            LogUtility.e(tagName, "Received empty serial number")
            onBackPressed()
            // Returning here keeps an empty serial number from reaching the view model.
            return
        }

        viewModel.updateSerialNumber(serialNumber)
    }
}

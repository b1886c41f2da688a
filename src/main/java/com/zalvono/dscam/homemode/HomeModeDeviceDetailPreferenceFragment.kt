/*
 * Preference screen that shows a device location and a Wi-Fi name as summaries of two preferences
 * inflated from XML. Either value may be set before or after the screen is built; onResume
 * reapplies both, so a value set early still appears.
 */
package com.zalvono.dscam.homemode

import android.os.Bundle

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.zalvono.dscam.R

class HomeModeDeviceDetailPreferenceFragment : PreferenceFragmentCompat() {

    /**
     * Looked up on every access and null until onCreatePreferences has added the XML, so writes
     * through it are skipped before then.
     */
    private val prefDeviceLocation: Preference?
        get() = findPreference<Preference>("device_location")

    private val prefWifi: Preference?
        get() = findPreference<Preference>("wifi")

    var deviceLocation = "Unknown"
        set(value) {
            field = value
            prefDeviceLocation?.summary = value
        }
    var wifi = "Unknown"
        set(value) {
            field = value
            prefWifi?.summary = value
        }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_home_mode_device_detail)
    }

    override fun onResume() {
        super.onResume()
        prefDeviceLocation?.summary = deviceLocation
        prefWifi?.summary = wifi
    }
}

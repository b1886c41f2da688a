/*
 * Shows the camera's detection settings as a preference screen. Switch changes go to the shared
 * view model. The view model's observed values flow back into the switches. Taps open the matching
 * detail activity. The screen must be inflated before any preference field is read, and the view
 * model reloads on every resume.
 */
package com.zalvono.dscam.cameraedit

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.preference.Preference
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.detection.CamAudioDetectionActivity
import com.zalvono.dscam.cameraedit.detection.CamMotionDetectionActivity
import com.zalvono.dscam.cameraedit.detection.CamTamperingDetectionActivity
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.ui.preference.SVSAdvancedSwitchPreference
import com.zalvono.svslib.ui.utils.SVSPreferenceUtils

class CamDetectSettingsFragment : PreferenceFragmentWithLifecycleLog(), TagName {

    /**
     * activityViewModels returns the host activity's instance, so this fragment and its activity
     * share one view model and its state.
     */
    private val viewModel: CamDetectSettingsViewModel by activityViewModels()

    /**
     * Each lazy lookup stores its first result for good. If one were read before
     * addPreferencesFromResource runs in onCreatePreferences, it would hold null for the
     * fragment's whole life.
     */
    private val peopleVehicle: Preference? by lazy { findPreference("people_vehicles_detection") }
    private val intrusionDetection: SVSAdvancedSwitchPreference? by lazy {
        findPreference<SVSAdvancedSwitchPreference>("intrusion_detection")
    }
    private val motionDetection: SVSAdvancedSwitchPreference? by lazy {
        findPreference<SVSAdvancedSwitchPreference>("motion_detection")
    }

    private val tamperingDetection: SVSAdvancedSwitchPreference? by lazy {
        findPreference<SVSAdvancedSwitchPreference>("tampering_detection")
    }

    private val audioDetection: SVSAdvancedSwitchPreference? by lazy {
        findPreference<SVSAdvancedSwitchPreference>("audio_detection")
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the switches after the user comes back from a detail
        // activity that may have changed them.
        viewModel.loadWhenResume()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_cam_detection_settings)
        // With a null camModel, the comparison with true is false, so the title keeps its value
        // from the XML.
        if (viewModel.camModel?.isFishEye() == true) {
            peopleVehicle?.title = getString(R.string.people_detection)
        }
        initSettings()
        bindSettingsObserver()
    }

    private fun initSettings() {
        // Returning true lets the switch keep its new checked state. The cast assumes the switch
        // always passes a Boolean as newValue.
        intrusionDetection?.setOnPreferenceChangeListener { _, newValue ->
            (newValue as Boolean).also {
                viewModel.updateIntrusionDetectionEnable(it)
            }
            true
        }

        motionDetection?.setOnPreferenceChangeListener { _, newValue ->
            (newValue as Boolean).also {
                viewModel.updateMDEnable(it)
            }
            true
        }

        audioDetection?.setOnPreferenceChangeListener { _, newValue ->
            (newValue as Boolean).also {
                viewModel.updateADEnable(it)
            }
            true
        }

        tamperingDetection?.setOnPreferenceChangeListener { _, newValue ->
            (newValue as Boolean).also {
                viewModel.updateTDEnable(it)
            }
            true
        }

        // This entry is a plain Preference, not a switch, so bindPageEntry opens its page on every
        // click.
        bindPageEntry(peopleVehicle, CamPeopleVehicleDetectionActivity::class.java)

        bindPageEntry(intrusionDetection, CamIntrusionDetectionActivity::class.java)

        bindPageEntry(motionDetection, CamMotionDetectionActivity::class.java)

        bindPageEntry(audioDetection, CamAudioDetectionActivity::class.java)

        bindPageEntry(tamperingDetection, CamTamperingDetectionActivity::class.java)
    }

    private fun bindSettingsObserver() {
        // Each observed value is applied to the matching switch through
        // SVSPreferenceUtils.setSettingEnable, so state loaded by the view model shows up on
        // screen.
        viewModel.observeIntrusionDetection.invoke(this, Observer {
            SVSPreferenceUtils.setSettingEnable(intrusionDetection, it)
        })
        viewModel.observeMDEnable.invoke(this, Observer {
            SVSPreferenceUtils.setSettingEnable(motionDetection, it)
        })
        viewModel.observeADEnable.invoke(this, Observer {
            SVSPreferenceUtils.setSettingEnable(audioDetection, it)
        })
        viewModel.observeTDEnable.invoke(this, Observer {
            SVSPreferenceUtils.setSettingEnable(tamperingDetection, it)
        })
    }

    /**
     * A null pref gets no listener. Any other preference type counts as checked and always
     * navigates. The listener returns true, so the click is treated as handled whether or not
     * navigation happened.
     */
    private fun bindPageEntry(pref: Preference?, targetActivityClass: Class<out Activity>) {
        pref?.setOnPreferenceClickListener {
            // Switch entries only open their page while switched on
            val isChecked = if (it is SVSAdvancedSwitchPreference) it.isChecked else true
            if (isChecked) viewModel.goto(targetActivityClass)
            true
        }
    }
}

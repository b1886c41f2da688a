/*
 * Shows the intrusion-detection preferences and keeps them in sync with the activity-scoped view
 * model both ways. User picks are converted to DetectionDirection and SmartDetectionMode values
 * and sent to the view model. Observers write the view model's values back into the preferences.
 * After each direction pick, the switch-direction checkbox is shown only for OneWay. The
 * detection-mode choice is hidden for fisheye cameras.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.preference.CheckBoxPreference
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.CamEditDefine.DetectionDirection
import com.zalvono.dscam.cameraedit.CamEditDefine.SmartDetectionMode
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.svslib.core.define.TagName

class CamIntrusionDetectionFragment : PreferenceFragmentWithLifecycleLog(), TagName {

    /**
     * activityViewModels shares this instance with the host activity.
     */
    private val viewModel: CamIntrusionDetectionViewModel by activityViewModels()

    /**
     * These are lazy, so the lookups run after onCreatePreferences loads the XML. Reading one
     * earlier would cache null. A key missing from the XML also yields null, which is why every
     * use below is null-safe.
     */
    private val detectionDirection: DetectDirectionIconOptionPreference? by lazy { findPreference("detection_direction") }
    private val enableSwitchDirection: CheckBoxPreference? by lazy { findPreference("enable_switch_direction") }
    private val detectionMode: SmartDetectionModeIconOptionPreference? by lazy { findPreference("detection_mode") }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The XML must be added before initSettings and bindSettingsObserver touch the lazy
        // preferences.
        addPreferencesFromResource(R.xml.pref_cam_intrusion_detection)

        initSettings()
        bindSettingsObserver()
    }

    private fun initSettings() {
        // A null selection is ignored. The view model is updated first so that the visibility
        // check reads the new direction.
        detectionDirection?.setOnSelectionChangeListener { mode ->
            mode?.let {
                viewModel.updateDetectionDirection(DetectionDirection.get(it.value))
                updateEnableSwitchDirection()
            }
        }

        enableSwitchDirection?.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updateEnableSwitchDirection(newValue as Boolean)
            // Returning true lets the checkbox keep the new checked state.
            true
        }

        detectionMode?.setOnSelectionChangeListener { mode ->
            mode?.let {
                viewModel.updateDetectionMode(SmartDetectionMode.get(it.value))
            }
        }
    }

    private fun bindSettingsObserver() {
        // Values flowing back from the view model set the preferences directly. This keeps the
        // screen in step with changes made elsewhere.
        viewModel.observeDetectDirection(this) {
            detectionDirection?.setSelectionMode(it)
        }

        viewModel.observeEnableSwitchDirection(this) {
            enableSwitchDirection?.isChecked = it
        }

        viewModel.observeDetectMode(this) {
            detectionMode?.setSelectionMode(it)
        }

        // This runs once, when observers are bound. A null camModel leaves the detection-mode
        // choice visible.
        viewModel.camModel?.apply {
            if (isFishEye())
                detectionMode?.isVisible = false
        }
    }

    private fun updateEnableSwitchDirection() {
        // Example: OneWay shows the checkbox, and any other direction hides it.
        enableSwitchDirection?.isVisible = viewModel.detectDirection == DetectionDirection.OneWay
    }
}

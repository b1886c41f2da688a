/*
 * Edits the detection mode and the recording condition of the people and vehicle detection task,
 * and holds no state of its own. Both controls send their changes to the activity-scoped
 * CamPeopleVehicleDetectionViewModel and are refreshed from its observers. The mode observer also
 * shows the recording condition only for PeopleVehicle, and the mode choice is hidden for fisheye
 * cameras.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.CamEditDefine.SmartDetectionMode
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.pref
import com.zalvono.svslib.ui.preference.base.SVSListPreference

class CamPeopleVehicleDetectionFragment : PreferenceFragmentWithLifecycleLog(), TagName {

    private val viewModel: CamPeopleVehicleDetectionViewModel by activityViewModels()

    private val detectionMode: SmartDetectionModeIconOptionPreference? by lazy { findPreference("detection_mode") }
    private val recordCondition by pref<SVSListPreference>("record_condition")

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_cam_people_vehicle_detection)

        initSettings()
        bindSettingsObserver()
    }

    private fun initSettings() {
        // Entry values are "false" (either target triggers recording) and "true" (both must).
        recordCondition?.apply {
            entries = arrayOf(
                getString(R.string.record_when_people_or_vehicle_trigger),
                getString(R.string.record_when_people_and_vehicle_trigger)
            )
            // Strings are used because a list preference stores string values. The listener turns
            // them back with toBoolean, so "true" gives true and any other text gives false.
            entryValues = arrayOf(false.toString(), true.toString())
            setOnPreferenceChangeListener { _, newValue ->
                viewModel.updateRecordWhenBothDetect((newValue as String).toBoolean())
                true
            }
        }

        // A null selection is ignored. The mode is looked up again by its value, so an unknown
        // value falls back to People.
        detectionMode?.setOnSelectionChangeListener { mode ->
            mode?.let {
                viewModel.updateDetectionMode(SmartDetectionMode.get(it.value))
            }
        }
    }

    private fun bindSettingsObserver() {
        viewModel.observeDetectMode(this) {
            detectionMode?.setSelectionMode(it)
            // The recording condition only matters when both people and vehicles are detected.
            recordCondition?.isVisible = it == SmartDetectionMode.PeopleVehicle
        }

        viewModel.observeRecordWhenBothDetect(this) {
            // Converted to "true" or "false", the same strings as the entry values set in
            // initSettings, so the matching entry is selected.
            recordCondition?.setValue(it.toString())
        }

        // Fisheye cameras detect people only, so the mode choice is hidden for them.
        viewModel.camModel?.apply {
            if (isFishEye())
                detectionMode?.isVisible = false
        }
    }
}

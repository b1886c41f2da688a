/*
 * Shows a camera stream profile as a preference screen and keeps it in two-way sync with a view
 * model shared with the hosting activity. Sliders hold list indices, and the view model's lists
 * turn those indices into labels and summaries. User edits go to the view model's update methods,
 * while observers push lists, ranges and selected values back into the preferences. The bitrate
 * control mode decides whether the image quality slider or the bitrate field is shown.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.preference.Preference
import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.svslib.ui.preference.SVSEditNumberPreference
import com.zalvono.svslib.ui.preference.SVSSliderPreference

class CamStreamProfileFragment : PreferenceFragmentWithLifecycleLog() {

    /**
     * Scoped to the activity, so this state outlives a recreated fragment and is shared with the
     * activity's other fragments.
     */
    private val viewModel: CamStreamProfileViewModel by activityViewModels()

    /**
     * Each lookup is nullable, and every later use goes through ?., so a key missing from the XML
     * silently skips that preference.
     */
    private val resolution: SVSSliderPreference? by lazy { findPreference("resolution") }
    private val frameRate: SVSSliderPreference? by lazy { findPreference("frame_rate") }
    private val bitrateControl: CamBitrateControlOptionPreference? by lazy { findPreference("bitrate_control") }
    private val imageQuality: SVSSliderPreference? by lazy { findPreference("image_quality") }
    private val bitrate: SVSEditNumberPreference? by lazy { findPreference("bitrate") }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must run before the other three steps, because a lazy lookup made before inflation would
        // find nothing and keep that null for good.
        addPreferencesFromResource(R.xml.pref_stream_profile)
        initUi()
        bindUiChangeListener()
        bindObserver()
    }

    private fun initUi() {
        // The slider position is converted to Int and used as a list index, so it must stay within
        // the boundaries set in bindObserver.
        frameRate?.setLabelFormatter { index -> viewModel.fpsList[index.toInt()].toString() }
        resolution?.setLabelFormatter { value -> viewModel.resolutionList[value.toInt()] }
        imageQuality?.setLabelFormatter { value -> viewModel.imageQualityList[value.toInt()].toString() }

        frameRate?.summaryProvider = Preference.SummaryProvider<SVSSliderPreference> { preference ->
            viewModel.fpsList[preference.value].toString()
        }
        resolution?.summaryProvider = Preference.SummaryProvider<SVSSliderPreference> { preference ->
            viewModel.resolutionList[preference.value]
        }
        imageQuality?.summaryProvider =
            Preference.SummaryProvider<SVSSliderPreference> { preference ->
                val imageQualityList = viewModel.imageQualityList
                val value = imageQualityList[preference.value]
                when (value) {
                    // The chosen entry is compared with the first and last entries, so for a list
                    // of 10, 50, 90, index 0 shows "10" plus the lowest label and index 2 shows
                    // "90" plus the highest label.
                    imageQualityList.first() -> {
                        "${imageQualityList[preference.value]} ${getString(R.string.camera_attr_quality_lowest)}"
                    }
                    imageQualityList.last() -> {
                        "${imageQualityList[preference.value]} ${getString(R.string.camera_attr_quality_highest)}"
                    }
                    else -> {
                        imageQualityList[preference.value].toString()
                    }
                }
            }
    }

    private fun bindUiChangeListener() {
        resolution?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                viewModel.updateResolutionIndex(newValue as Int)
                // Writes the view model's stored index back to the slider, so the slider shows
                // whatever index the view model kept after the update.
                resolution?.setSliderValues(viewModel.resolutionIndex)
                true
            }
        frameRate?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            viewModel.updateFpsIndex(newValue as Int)
            true
        }
        imageQuality?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            viewModel.updateImageQualityIndex(newValue as Int)
            true
        }
        bitrate?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            viewModel.updateBitrate((newValue as String).toInt())
            true
        }
        bitrateControl?.onSelectionChangeListener = { option ->
            option?.let {
                viewModel.updateBitrateControlMode(
                    CamEditDefine.BitrateControlMode.get(it.value))
            }
        }
    }

    private fun bindObserver() {
        viewModel.observeCbrRange(this) {
            // The range's last element becomes the max and its first element the min.
            bitrate?.max = it.last()
            bitrate?.min = it.first()
        }
        viewModel.observeFpsList(this) {
            // Five frame rates give slider positions 0 to 4.
            frameRate?.setSliderBoundary(0, it.size - 1)
        }
        viewModel.observeImageQualityList(this) {
            // A null list is treated as empty, giving a boundary of 0 to -1.
            imageQuality?.setSliderBoundary(0, it.orEmpty().size - 1)
        }
        viewModel.observeFps(this) {
            frameRate?.setSliderValues(it)
        }
        viewModel.observeResolution(this) {
            resolution?.setSliderValues(it)
        }
        viewModel.observeBitrate(this) {
            bitrate?.value = it
        }
        viewModel.observeSelectedImageQualityIndex(this) {
            imageQuality?.setSliderValues(it)
        }
        viewModel.observeResolutionList(this) {
            resolution?.setSliderBoundary(0, it.size - 1)
        }
        viewModel.observeBitrateControlMode(this) { mode ->
            bitrateControl?.setSelectionMode(mode)
            when (mode) {
                CamEditDefine.BitrateControlMode.VARIABLE -> {
                    // Push the slider's current index back to the view model
                    imageQuality?.value?.also { index ->
                        viewModel.updateImageQualityIndex(index)
                    }
                    imageQuality?.isVisible = true
                    bitrate?.isVisible = false
                }
                CamEditDefine.BitrateControlMode.CONSTANT -> {
                    // Fits the bitrate to the CBR range before the bitrate field is shown.
                    viewModel.fitBitrateToCbrRange()
                    imageQuality?.isVisible = false
                    bitrate?.isVisible = true
                }
            }
        }
    }
}

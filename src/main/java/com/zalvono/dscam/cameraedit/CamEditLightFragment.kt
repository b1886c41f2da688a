/*
 * Shows a camera's light settings (HDR, noise removal, exposure mode, shutter and gain) as
 * preferences. User edits go into a view model shared across the activity, and the sliders are
 * redrawn whenever that view model reports new values. The exposure mode decides which controls
 * are shown: each auto mode shows a shutter range slider and a gain range slider, while manual
 * shows a single shutter slider and a single gain slider. Sliders hold enum indices and the view
 * model holds shutter denominators, so change listeners turn indices into denominators and
 * observers turn them back. The shutter and gain observers read the mode dropdown's current value
 * to pick which slider to fill.
 */
package com.zalvono.dscam.cameraedit

import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.preference.SwitchPreference
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.CamEditDefine.CamExposureMode
import com.zalvono.dscam.cameraedit.CamEditDefine.Shutter50HzSettings
import com.zalvono.dscam.cameraedit.CamEditDefine.Shutter60HzSettings
import com.zalvono.dscam.cameraedit.CamEditDefine.ShutterOutDoorSettings
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.dscam.synocam.SynoCamModel
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.pref
import com.zalvono.svslib.ui.preference.SVSRangeSliderPreference
import com.zalvono.svslib.ui.preference.SVSSliderPreference
import com.zalvono.svslib.ui.preference.base.SVSListPreference

class CamEditLightFragment : PreferenceFragmentWithLifecycleLog(), TagName {

    /**
     * Scoped to the activity, so other fragments of the same activity read and write the same
     * settings.
     */
    private val viewModel: CamEditVideoViewModel by activityViewModels()

    //region Layouts
    private val hdrSwitch by lazy { this.findPreference<SwitchPreference>("hdr") }
    private val noiseSlider by lazy { this.findPreference<SVSSliderPreference>("remove_noise") }
    private val expoBtn by pref<SVSListPreference>("exposure_control")
    private val shutterRangeSlider by lazy { this.findPreference<SVSRangeSliderPreference>("shutter_range") }
    private val gainRangeSlider by lazy { this.findPreference<SVSRangeSliderPreference>("gain_range") }
    private val shutterSlider by lazy { this.findPreference<SVSSliderPreference>("shutter") }
    private val gainSlider by lazy { this.findPreference<SVSSliderPreference>("gain") }
    //endregion

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must run before anything touches the lazy preference fields, because `lazy` would cache
        // a null from `findPreference` if the XML were not loaded yet.
        addPreferencesFromResource(R.xml.pref_cam_edit_light)
        // Dropdown entries are installed before observers are bound, so the `setValue` calls in
        // the mode observer match an existing entry.
        initUI()
        bindSettingsObserver()
        bindOnUIChangeListener()
    }

    private fun initUI() {
        gainRangeSlider?.setUnitString("dB")
        gainSlider?.setUnitString("dB")

        expoBtn?.apply {
            val entries = listOf(
                R.string.cam_param_flicker_free_50,
                R.string.cam_param_flicker_free_60,
                R.string.cam_param_outdoor,
                R.string.manual
            ).map {
                getString(it)
            }
            // Entry values are the mode ordinals as strings, listed in the same order as the
            // labels above. The dropdown listener parses them back with `toInt` and compares them
            // with `expoCtrl.ordinal`.
            entryValues = arrayOf(
                CamExposureMode.AUTO_FIFTY,
                CamExposureMode.AUTO_SIXTY,
                CamExposureMode.OUTDOOR,
                CamExposureMode.MANUAL
            ).map { it.ordinal.toString() }.toTypedArray()
            this.entries = entries.toTypedArray()
        }

    }

    private fun bindOnUIChangeListener() {
        // The cast assumes the slider reports an `Int` level.
        noiseSlider?.setOnPreferenceChangeListener { _, denoiseLevel ->
            viewModel.updateDeNoiseLevel(denoiseLevel as Int)
            return@setOnPreferenceChangeListener true
        }
        hdrSwitch?.setOnPreferenceChangeListener { _, isHdr ->
            viewModel.updateIsHdr(isHdr as Boolean)
            return@setOnPreferenceChangeListener true
        }
        shutterSlider?.setOnPreferenceChangeListener { _, index ->
            viewModel.updateExpoCtrl(CamExposureMode.MANUAL)
            // Manual shutter is stored as a range from the first outdoor setting to the chosen
            // one. For example, index 2 becomes
            // `values()[0].denominator..values()[2].denominator`. The shutter observer then reads
            // only `last` in manual mode.
            val denominator = ShutterOutDoorSettings.values()[0].denominator..ShutterOutDoorSettings.values()[index as Int].denominator
            viewModel.updateShutter(denominator)
            true
        }
        gainSlider?.setOnPreferenceChangeListener { _, index ->
            viewModel.updateExpoCtrl(CamExposureMode.MANUAL)
            // Manual gain is likewise stored as a range starting at 0, so index 12 gives `0..12`.
            // The gain observer reads only `last` when the mode is manual.
            val gain = 0..(index as Int)
            viewModel.updateGain(gain)
            true
        }
        gainRangeSlider?.setOnPreferenceChangeListener { _, range ->
            val rangeValue = range as IntRange
            val deviceModel = viewModel.camModel?.deviceModel ?: ""
            // On the FC600 the gain range 3..6 is refused. Returning false keeps the stored value
            // and puts the slider back; the dismiss listener sets it to the view model's gain.
            if (SynoCamModel.get(deviceModel) == SynoCamModel.FC600 && rangeValue.first == 3 && rangeValue.last == 6) {
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.invalid_exposure_gain_title)
                    .setMessage(R.string.invalid_exposure_gain_message)
                    .setPositiveButton(R.string.str_ok) { _, _ ->

                    }.setOnDismissListener {
                        gainRangeSlider?.setSliderValues(viewModel.gain.first, viewModel.gain.last)
                    }
                    .setCancelable(false)
                    .show()
                // Returning false here skips `updateGain`, so the view model keeps its previous
                // gain.
                return@setOnPreferenceChangeListener false
            }
            viewModel.updateGain(rangeValue)
            return@setOnPreferenceChangeListener true
        }

        expoBtn?.setOnPreferenceChangeListener { _, entryValue ->
            val value = (entryValue as String).toInt()
            // Re-selecting the current mode changes nothing. A real change resets gain and
            // shutter, because each mode maps shutter values through a different settings table.
            if (value != viewModel.expoCtrl.ordinal) {
                viewModel.updateExpoCtrl(CamExposureMode[value])
                viewModel.resetGain()
                viewModel.resetShutter()
            }
            return@setOnPreferenceChangeListener true
        }
    }

    private fun bindSettingsObserver() {
        viewModel.observeDeNoiseLevel(this) {
            noiseSlider?.setSliderValues(it)
        }
        // Sets the dropdown first, so the shutter and gain observers read the new mode. It then
        // swaps the visible controls and rebuilds the shutter slider for that mode.
        viewModel.observeExpoCtrl(this) { expCtrl ->
            expoBtn?.setValue(expCtrl.ordinal.toString())
            when (expCtrl) {
                CamExposureMode.AUTO_FIFTY -> {
                    prepare50HzGroup()
                }
                CamExposureMode.AUTO_SIXTY -> {
                    prepare60HzGroup()
                }
                CamExposureMode.OUTDOOR -> {
                    prepareOutDoorGroup()
                }
                else -> {
                    prepareManualGroup()
                }
            }
        }
        viewModel.observeShutter(this) {
            // With no dropdown value, this falls back to `UNKNOWN`, which reaches the `else`
            // branch and updates the single shutter slider.
            val expCtrl = expoBtn?.value?.toInt() ?: CamExposureMode.UNKNOWN.ordinal
            when (expCtrl) {
                CamExposureMode.AUTO_FIFTY.ordinal -> {
                    // Turns stored denominators back into slider positions. The ordinal works as a
                    // position because the slider bounds run from 0 to the table size minus one.
                    shutterRangeSlider?.setSliderValues(shutter50HzToIndex(it.first), shutter50HzToIndex(it.last))
                }
                CamExposureMode.AUTO_SIXTY.ordinal -> {
                    shutterRangeSlider?.setSliderValues(shutter60HzToIndex(it.first), shutter60HzToIndex(it.last))
                }
                CamExposureMode.OUTDOOR.ordinal -> {
                    shutterRangeSlider?.setSliderValues(shutterOutDoorToIndex(it.first), shutterOutDoorToIndex(it.last))
                }
                else -> {
                    // Manual mode keeps its choice in `last`, matching the listener that stores
                    // `first-setting..chosen`.
                    shutterSlider?.setSliderValues(shutterOutDoorToIndex(it.last))
                }
            }
        }
        viewModel.observeGain(this) {
            // Same fallback as for shutter, except that here `UNKNOWN` lands in the range-slider
            // branch.
            val expCtrl = expoBtn?.value?.toInt() ?: CamExposureMode.UNKNOWN.ordinal
            when (expCtrl) {
                CamExposureMode.MANUAL.ordinal -> {
                    gainSlider?.setSliderValues(it.last)
                }
                else -> {
                    gainRangeSlider?.setSliderValues(it.first, it.last)
                }
            }
        }
        viewModel.observeIsHdr(this) {
            hdrSwitch?.setChecked(it)
        }
    }

    private fun prepareManualGroup() {
        shutterRangeSlider?.setVisible(false)
        // Bounds span the whole outdoor table and the value is reset to 0. The shutter observer
        // sets the real position once the view model reports the shutter.
        shutterSlider?.apply {
            setSliderBoundary(0, ShutterOutDoorSettings.values().size - 1)
            setSliderValues(0)
            this.setSummaryProvider(ShutterSummaryProvider)

            // Thumb labels show each setting's fraction string instead of the raw index.
            this.setLabelFormatter { value -> ShutterOutDoorSettings.values()[value.toInt()].getFractionString() }
            setVisible(true)
        }
        gainRangeSlider?.setVisible(false)
        gainSlider?.setVisible(true)
    }

    private fun prepare50HzGroup() {
        shutterSlider?.setVisible(false)
        shutterRangeSlider?.apply {
            setVisible(true)
            setUnitString("db")
            setSliderBoundary(0, Shutter50HzSettings.values().size - 1)
            // Starts with the full range selected until the shutter observer fills in the stored
            // range.
            setSliderValues(0, Shutter50HzSettings.values().size - 1)
            this.setSummaryProvider(Shutter50HzRangeSummaryProvider)

            this.setLabelFormatter { value -> Shutter50HzSettings.values()[value.toInt()].getFractionString() }
            // A preference holds only one change listener, so each mode switch replaces the
            // previous mode's listener. This keeps the index-to-denominator mapping on the current
            // table.
            this.setOnPreferenceChangeListener { _, range ->
                range as IntRange
                // Re-asserts the mode together with the shutter, so the view model stores both
                // from the same edit.
                viewModel.updateExpoCtrl(CamExposureMode.AUTO_FIFTY)
                // Range 1..3 becomes `values()[1].denominator..values()[3].denominator` of the 50
                // Hz table.
                val denominator = Shutter50HzSettings.values()[range.first].denominator ..
                        Shutter50HzSettings.values()[range.last].denominator
                viewModel.updateShutter(denominator)
                true
            }
        }
        gainSlider?.setVisible(false)
        gainRangeSlider?.setVisible(true)
    }

    private fun prepare60HzGroup() {
        // Same layout as the 50 Hz group, built on the 60 Hz table and its summary provider.
        shutterSlider?.setVisible(false)
        gainSlider?.setVisible(false)
        shutterRangeSlider?.apply {
            setVisible(true)
            setUnitString("db")
            setSliderBoundary(0, Shutter60HzSettings.values().size - 1)
            setSliderValues(0, Shutter60HzSettings.values().size - 1)
            this.setSummaryProvider(Shutter60HzRangeSummaryProvider)
            this.setLabelFormatter { value -> Shutter60HzSettings.values()[value.toInt()].getFractionString() }
            this.setOnPreferenceChangeListener { _, range ->
                range as IntRange
                viewModel.updateExpoCtrl(CamExposureMode.AUTO_SIXTY)
                // Each end of the selected index range is mapped through the 60 Hz table.
                val denominator = Shutter60HzSettings.values()[range.first].denominator .. Shutter60HzSettings.values()[range.last].denominator
                viewModel.updateShutter(denominator)
                true
            }
        }
        gainRangeSlider?.setVisible(true)
    }

    private fun prepareOutDoorGroup() {
        // Outdoor uses the same table as manual mode, but shows it as a range.
        shutterSlider?.setVisible(false)
        gainSlider?.setVisible(false)
        shutterRangeSlider?.apply {
            setVisible(true)
            setUnitString("db")
            setSliderBoundary(0, ShutterOutDoorSettings.values().size - 1)
            setSliderValues(0, ShutterOutDoorSettings.values().size - 1)
            this.setSummaryProvider(ShutterOutDoorRangeSummaryProvider)
            this.setLabelFormatter { value -> ShutterOutDoorSettings.values()[value.toInt()].getFractionString() }
            this.setOnPreferenceChangeListener { _, range ->
                range as IntRange
                viewModel.updateExpoCtrl(CamExposureMode.OUTDOOR)
                // The ends are mapped through the outdoor table, the same one the manual listener
                // uses.
                val denominator = ShutterOutDoorSettings.values()[range.first].denominator ..
                        ShutterOutDoorSettings.values()[range.last].denominator
                viewModel.updateShutter(denominator)
                true
            }
        }
        gainRangeSlider?.setVisible(true)
    }

    /**
     * The three helpers below are the inverses of the listeners' index-to-denominator lookups.
     * Each one looks up a denominator in its table and returns that entry's position.
     */
    private fun shutter60HzToIndex(shutter: Int): Int {
        return Shutter60HzSettings[shutter].ordinal
    }

    private fun shutter50HzToIndex(shutter: Int): Int {
        return Shutter50HzSettings[shutter].ordinal
    }

    private fun shutterOutDoorToIndex(shutter: Int): Int {
        return ShutterOutDoorSettings[shutter].ordinal
    }
}

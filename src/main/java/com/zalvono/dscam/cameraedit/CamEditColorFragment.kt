/*
 * Binds seven colour preferences to CamEditVideoViewModel in both directions. Observers copy the
 * view model's values into the sliders and the switch. Change listeners send each new user value
 * to the matching update method. Every listener returns true, so the preference keeps the new
 * value at once instead of waiting for the view model to echo it back.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.preference.SwitchPreference
import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.ui.preference.SVSSliderPreference

/**
 * Colour page: brightness, contrast, saturation, sharpness and white balance. It keeps its values
 * in the activity-scoped video view model, which uploads each change.
 */
class CamEditColorFragment : PreferenceFragmentWithLifecycleLog(), TagName {

    /**
     * Activity-scoped, so the other fragments of the same activity work on the same loaded
     * settings and the same pending uploads.
     */
    private val viewModel: CamEditVideoViewModel by activityViewModels()

    //region Layouts
    private val brightnessSlider by lazy { this.findPreference<SVSSliderPreference>("brightness") }
    private val contrastSlider by lazy { this.findPreference<SVSSliderPreference>("contrast") }
    private val saturationSlider by lazy { this.findPreference<SVSSliderPreference>("saturation") }
    private val sharpnessSlider by lazy { this.findPreference<SVSSliderPreference>("sharpness") }
    private val whiteBalanceSwitch by lazy { this.findPreference<SwitchPreference>("white_balance") }
    private val blueBalanceSlider by lazy { this.findPreference<SVSSliderPreference>("blue_balance") }
    private val redBalanceSlider by lazy { this.findPreference<SVSSliderPreference>("red_balance") }
    //endregion

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The preferences must be inflated before any lazy findPreference delegate is first read.
        addPreferencesFromResource(R.xml.pref_cam_edit_color)
        // Observers are bound before the listeners, so the first values the view model delivers
        // fill the controls before any user change is handled.
        bindSettingsObserver()
        bindOnUIChangeListener()
    }

    private fun bindOnUIChangeListener() {
        // Each new value is cast to the type its preference reports: Int for a slider and Boolean
        // for the switch. A value of any other type would throw ClassCastException inside the
        // listener.
        brightnessSlider?.setOnPreferenceChangeListener { _, value ->
            viewModel.updateBrightness(value as Int)
            true
        }
        contrastSlider?.setOnPreferenceChangeListener { _, value ->
            viewModel.updateContrast(value as Int)
            true
        }
        saturationSlider?.setOnPreferenceChangeListener { _, value ->
            viewModel.updateSaturation(value as Int)
            true
        }
        sharpnessSlider?.setOnPreferenceChangeListener { _, value ->
            viewModel.updateSharpness(value as Int)
            true
        }
        // Only the switch state is sent here; the blue and red sliders report their own values
        // separately.
        whiteBalanceSwitch?.setOnPreferenceChangeListener { _, isEnabled ->
            viewModel.updateWhiteBalanceEnabled(isEnabled as Boolean)
            true
        }
        blueBalanceSlider?.setOnPreferenceChangeListener { _, value ->
            viewModel.updateBlueBalance(value as Int)
            true
        }
        redBalanceSlider?.setOnPreferenceChangeListener { _, value ->
            viewModel.updateRedBalance(value as Int)
            true
        }
    }

    private fun bindSettingsObserver() {
        viewModel.observeBrightness(this) { brightnessSlider?.setSliderValues(it) }
        viewModel.observeContrast(this) { contrastSlider?.setSliderValues(it) }
        viewModel.observeSaturation(this) { saturationSlider?.setSliderValues(it) }
        viewModel.observeSharpness(this) { sharpnessSlider?.setSliderValues(it) }
        // Setting isChecked from code does not call the change listener, so refreshing the switch
        // sends no update back to the view model.
        viewModel.observeIsWhiteBalanceEnabled(this) { whiteBalanceSwitch?.isChecked = it }
        viewModel.observeBlueBalance(this) { blueBalanceSlider?.setSliderValues(it) }
        viewModel.observeRedBalance(this) { redBalanceSlider?.setSliderValues(it) }
    }
}

/*
 * Builds a detection settings screen from pref_cam_detection and binds it to a
 * CamDetectionBaseViewModel. Subclasses supply the view model, score icons and description
 * resources. initPreference sets icons, the reset action, texts and which sliders are visible,
 * based on the view model's flags. bindObserver then links them: view model values flow into the
 * score and slider preferences, and slider changes flow back through updateThresholdField or
 * updateSensitivityField.
 */
package com.zalvono.dscam.cameraedit.detection

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.ui.preference.SVSButtonPreference
import com.zalvono.svslib.ui.preference.SVSSliderPreference
import com.zalvono.svslib.ui.preference.SVSTextPreference
import com.zalvono.svslib.ui.preference.SVSThresholdPreference

@SuppressLint("SupportAnnotationUsage")
abstract class CamDetectionBaseFragment : PreferenceFragmentWithLifecycleLog(), TagName {
    protected abstract val viewModel: CamDetectionBaseViewModel
    @get:DrawableRes protected abstract val detectionScoreLowIconResId: Int
    @get:DrawableRes protected abstract val detectionScoreHighIconResId: Int
    // -1 means the subclass provides no description text
    @StringRes protected open val descResId: Int = -1
    @StringRes protected open val thresholdDescResId: Int = -1
    @StringRes protected open val sensitivityDescResId: Int = -1

    /**
     * Each lookup is lazy and caches its result, including null. The first access must therefore
     * come after addPreferencesFromResource, or the preference stays null for the fragment's
     * lifetime.
     */
    protected val detectionScore: SVSThresholdPreference? by lazy {
        findPreference("detection_score")
    }
    protected val threshold: SVSSliderPreference? by lazy {
        findPreference("detection_threshold")
    }
    protected val sensitivity: SVSSliderPreference? by lazy {
        findPreference("detection_sensitivity")
    }
    protected val description: SVSTextPreference? by lazy {
        findPreference("detection_desc")
    }
    private val thresholdDescription: Preference? by lazy {
        findPreference("detection_threshold_desc")
    }
    protected val sensitivityDescription: Preference? by lazy {
        findPreference("detection_sensitivity_desc")
    }
    protected val reset: SVSButtonPreference? by lazy {
        findPreference("reset_button")
    }

    /**
     * The XML must be added before initPreference and bindObserver touch the lazy preferences.
     * Binding comes after init so the observers write into preferences that are already
     * configured.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_cam_detection)
        initPreference()
        bindObserver()
    }

    protected open fun initPreference() {
        detectionScore?.let {
            it.drawableLeft = ContextCompat.getDrawable(requireActivity(), detectionScoreLowIconResId)
            it.drawableRight = ContextCompat.getDrawable(requireActivity(), detectionScoreHighIconResId)
        }

        // The reset button only asks the view model to restore defaults; the sliders pick up the
        // new values through their observers.
        reset?.onButtonClickListener = View.OnClickListener { viewModel.resetToDefault() }

        description?.setText(descResId)

        // The threshold slider and its text are only shown when the view model declares the field;
        // otherwise their visibility is left as the XML sets it.
        if (viewModel.hasThresholdField) {
            threshold?.setVisible(true)
            thresholdDescription?.apply {
                // The description row is visible only when a subclass gave a real resource id.
                isVisible = thresholdDescResId != -1
                setSummary(thresholdDescResId)
            }
        }

        if (viewModel.hasSensitivityField) {
            sensitivity?.setVisible(true)
            sensitivityDescription?.apply {
                isVisible = sensitivityDescResId != -1
                setSummary(sensitivityDescResId)
            }
        }
    }

    open fun bindThresholdField() {
        viewModel.observeThresholdField(this) {
            threshold?.setSliderValues(it)
        }

        // Returning true accepts the change. The cast assumes the slider reports Int values.
        threshold?.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updateThresholdField(newValue as Int)
            true
        }
    }

    open fun bindSensitivityField() {
        viewModel.observeSensitivityField(this) {
            sensitivity?.setSliderValues(it)
        }

        sensitivity?.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updateSensitivityField(newValue as Int)
            true
        }
    }

    /**
     * Score and trigger state are always observed. Threshold and sensitivity are bound only when
     * the view model has those fields, which keeps these calls consistent with the visibility
     * choices in initPreference.
     */
    private fun bindObserver() {
        viewModel.observeDetectionScore(this) {
            detectionScore?.value = it
        }

        viewModel.observeIsDetectionTrigger(this) {
            detectionScore?.isThresholdTriggered = it
        }

        if (viewModel.hasThresholdField) {
            // Subclasses may override this to add bindings, as the audio fragment does, but they
            // should call super to keep the slider linked both ways.
            bindThresholdField()
        }

        if (viewModel.hasSensitivityField) {
            bindSensitivityField()
        }
    }
}

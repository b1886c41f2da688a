/*
 * Specialises the detection settings fragment for audio. It uses the audio score icons and texts,
 * sets the threshold slider's boundary to 1 and 100, and copies every threshold value onto the
 * score preference as well as the slider.
 */
package com.zalvono.dscam.cameraedit.detection

import androidx.annotation.StringRes
import androidx.fragment.app.activityViewModels
import com.zalvono.dscam.R

class CamAudioDetectionFragment : CamDetectionBaseFragment() {
    /**
     * activityViewModels shares the hosting activity's view model instance, so the fragment and
     * CamAudioDetectionActivity work on the same fields.
     */
    override val viewModel: CamAudioDetectionViewModel by activityViewModels()
    override val detectionScoreLowIconResId: Int = R.drawable.icon_list_audio_detection_low
    override val detectionScoreHighIconResId: Int = R.drawable.icon_list_audio_detection_high
    @StringRes
    override val descResId: Int = R.string.audio_detection_desc
    override val thresholdDescResId: Int = R.string.audio_detection_threshold_desc

    override fun initPreference() {
        super.initPreference()
        // This runs after super.initPreference, so the base setup, including showing the threshold
        // slider, is done before the boundary is set.
        threshold?.setSliderBoundary(1, 100)
    }

    override fun bindThresholdField() {
        super.bindThresholdField()
        // super binds the slider to the threshold. This second observer also pushes each threshold
        // value into the score preference, so the score display follows slider changes and fetched
        // values.
        viewModel.observeThresholdField(this) {
            detectionScore?.threshold = it
        }
    }
}

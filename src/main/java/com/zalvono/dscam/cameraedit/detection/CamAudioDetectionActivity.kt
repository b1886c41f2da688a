/*
 * Hosts the audio detection setup screen by giving the detection base activity an activity-scoped
 * audio view model, the audio setup title and CamAudioDetectionFragment as its child fragment.
 */
package com.zalvono.dscam.cameraedit.detection

import androidx.activity.viewModels
import androidx.annotation.StringRes
import com.zalvono.dscam.R

class CamAudioDetectionActivity : CamDetectionBaseActivity() {
    override val viewModel: CamAudioDetectionViewModel by viewModels()
    @StringRes
    override val titleResId: Int = R.string.setup_audio_detection
    override val childFragmentClass: Class<CamAudioDetectionFragment> = CamAudioDetectionFragment::class.java
}

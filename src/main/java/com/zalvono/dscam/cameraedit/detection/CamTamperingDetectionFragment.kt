/*
 * Tampering-detection settings page: the shared detection fragment with its own icons and text,
 * using the activity's view model.
 */
package com.zalvono.dscam.cameraedit.detection

import androidx.fragment.app.activityViewModels
import com.zalvono.dscam.R

class CamTamperingDetectionFragment : CamDetectionBaseFragment() {

    override val viewModel: CamTamperingDetectionViewModel by activityViewModels()

    override val detectionScoreLowIconResId = R.drawable.icon_list_tampering_low
    override val detectionScoreHighIconResId = R.drawable.icon_list_tampering_high
    override val descResId = R.string.tampering_detection_desc
    override val sensitivityDescResId = R.string.tampering_detection_threshold_desc
    
    override fun initPreference() {
        super.initPreference()

        // Runs after the base setup; if sensitivity is present, its slider is limited to 1 through
        // 100.
        sensitivity?.setSliderBoundary(1, 100)
    }
}

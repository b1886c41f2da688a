/*
 * Motion detection settings screen built on CamDetectionBaseFragment. It supplies motion-specific
 * icons and texts, shows the sensitivity rows, and copies the view model's threshold into the
 * detection score view.
 */
package com.zalvono.dscam.cameraedit.detection

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.zalvono.dscam.R

class CamMotionDetectionFragment : CamDetectionBaseFragment() {
    /**
     * Scoped to the activity, so this fragment shares one instance with the activity that calls
     * init(context) and receives results from the zone editor.
     */
    override val viewModel: CamMotionDetectionViewModel by activityViewModels()

    @DrawableRes
    override val detectionScoreLowIconResId: Int = R.drawable.icon_list_motion_detection_low
    @DrawableRes
    override val detectionScoreHighIconResId: Int = R.drawable.icon_list_motion_detection_high

    @StringRes
    override val descResId: Int = R.string.motion_detection_desc
    @StringRes
    override val thresholdDescResId: Int = R.string.motion_detection_threshold_desc
    @StringRes
    override val sensitivityDescResId: Int = R.string.motion_detection_sensitivity_desc

    override fun initPreference() {
        super.initPreference()
        sensitivity?.isVisible = true
        sensitivityDescription?.isVisible = true
    }

    override fun bindThresholdField() {
        super.bindThresholdField()
        // The `!!` throws if the threshold value is ever null.
        viewModel.observeThresholdField(this, Observer { detectionScore?.threshold = it!! })
    }
}

/*
 * Sets up the motion detection screen: CamDetectionBaseActivity hosts CamMotionDetectionFragment
 * with CamMotionDetectionViewModel, and an "edit zone" button whose click goes to
 * CamMotionDetectionEditZoneActivity through the view model's goto.
 */
package com.zalvono.dscam.cameraedit.detection

import android.view.View
import androidx.activity.viewModels
import com.zalvono.dscam.R

class CamMotionDetectionActivity : CamDetectionBaseActivity() {
    override val viewModel: CamMotionDetectionViewModel by viewModels()
    override val titleResId = R.string.setup_motion_detection
    override val childFragmentClass = CamMotionDetectionFragment::class.java
    override val showEditButton = true
    override val editButtonTextId = R.string.edit_zone

    /**
     * Opens the zone editor; its result replaces the detection area.
     */
    override fun onEditButtonClick(view: View) {
        viewModel.goto(CamMotionDetectionEditZoneActivity::class.java)
    }
}

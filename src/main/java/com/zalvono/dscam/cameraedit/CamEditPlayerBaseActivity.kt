/*
 * Activity base that combines SVSCamBaseActivity with the camera-edit player layout helper,
 * supplying the layout binding, a lazily created player listener and the view model.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import com.zalvono.dscam.activities.SVSCamBaseActivity
import com.zalvono.dscam.databinding.ActivityCameraEditBinding

abstract class CamEditPlayerBaseActivity : SVSCamBaseActivity(), CamEditPlayerLayoutHelperInterface {

    override val binding: ActivityCameraEditBinding by lazy {
        ActivityCameraEditBinding.inflate(layoutInflater)
    }
    override val playerPlayerStatusListener by lazy { createPlayerEventListener() }
    override var shouldPlayerPlaying = false
    override val camViewModel get() = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super<SVSCamBaseActivity>.onCreate(savedInstanceState)
        // Runs after the activity's own onCreate, so the helper's edit-button setup comes second.
        super<CamEditPlayerLayoutHelperInterface>.onCreate(savedInstanceState)
    }
}

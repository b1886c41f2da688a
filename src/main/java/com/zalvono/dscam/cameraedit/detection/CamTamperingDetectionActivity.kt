/*
 * Tampering-detection setup screen: the shared detection activity with this title, hosting the
 * tampering fragment and its view model.
 */
package com.zalvono.dscam.cameraedit.detection

import androidx.activity.viewModels
import com.zalvono.dscam.R

class CamTamperingDetectionActivity : CamDetectionBaseActivity() {

    override val viewModel: CamTamperingDetectionViewModel by viewModels()

    override val titleResId = R.string.setup_tampering_detection

    override val childFragmentClass = CamTamperingDetectionFragment::class.java
}

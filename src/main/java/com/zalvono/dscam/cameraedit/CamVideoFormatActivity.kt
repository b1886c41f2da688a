/*
 * Video format screen that hosts CamVideoFormatFragment and uses a CamVideoFormatViewModel;
 * loading blocks the screen.
 */
package com.zalvono.dscam.cameraedit

import androidx.activity.viewModels
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.SVSCamBaseActivity

class CamVideoFormatActivity : SVSCamBaseActivity() {

    override val titleResId: Int
        get() = R.string.str_video_format

    override val viewModel: CamVideoFormatViewModel by viewModels()
    override val isLoadingBlocking = true

    override val childFragmentClass = CamVideoFormatFragment::class.java

    override fun onResume() {
        // Data reloads on every resume, before the base onResume runs.
        viewModel.loadWhenResume()
        super.onResume()
    }
}

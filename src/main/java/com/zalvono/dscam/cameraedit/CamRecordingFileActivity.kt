package com.zalvono.dscam.cameraedit

import androidx.activity.viewModels
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.SVSCamBaseActivity

/** The recording settings of the camera given by the "camId" extra. */
class CamRecordingFileActivity : SVSCamBaseActivity() {
    override val titleResId: Int
        get() = R.string.recording_setting

    override val viewModel: CamRecordingFileViewModel by viewModels()
    override val isLoadingBlocking = true

    override val childFragmentClass = CamRecordingFileFragment::class.java
}

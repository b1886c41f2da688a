package com.zalvono.dscam.cameraedit

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.SVSCamCancelableBaseActivity
import kotlinx.coroutines.launch

/**
 * Enters the account and password the server uses for a camera that refused its credentials.
 */
class CamAuthActivity : SVSCamCancelableBaseActivity() {
    override val viewModel: CamAuthViewModel by viewModels()
    override val titleResId = R.string.authenticate_camera
    override val isLoadingBlocking = true
    override val childFragmentClass = CamAuthFragment::class.java

    override fun onComplete() {
        lifecycleScope.launch {
            viewModel.saveCamCredentials()
            super.onComplete()
        }
    }
}

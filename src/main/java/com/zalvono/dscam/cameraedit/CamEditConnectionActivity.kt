package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.SVSCamCancelableBaseActivity
import kotlinx.coroutines.launch

/**
 * Edits how the server reaches a camera (host, ports, HTTPS, credentials); a wireless camera's
 * Wi-Fi pages are forwarded to, and this screen closes once they return.
 */
class CamEditConnectionActivity : SVSCamCancelableBaseActivity() {

    private val pageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { closeActivity() }

    /**
     * Created here first, so the fragment's activityViewModels() gets this same instance, the one
     * the camera is loaded into.
     */
    override val viewModel: CamEditConnectionViewModel by viewModels {
        CamEditConnectionViewModel.Factory(application, pageLauncher)
    }
    override val titleResId = R.string.edit_connection
    override val isLoadingBlocking = true
    override val childFragmentClass = CamEditConnectionFragment::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model forwards to the Wi-Fi pages through this activity's launcher.
        viewModel.attach(pageLauncher)
        super.onCreate(savedInstanceState)
    }

    /**
     * Saves the connection; the screen closes only once the server took it.
     */
    override fun onComplete() {
        lifecycleScope.launch {
            if (viewModel.requestChangeConnection()) {
                closeActivity()
            }
        }
    }

    fun closeActivity() {
        super.onComplete()
    }
}

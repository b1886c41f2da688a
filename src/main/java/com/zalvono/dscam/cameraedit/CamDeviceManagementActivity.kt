/*
 * Hosts the device management fragment. It registers a result launcher that is stored on the view
 * model. It refreshes the camera's current settings once the camera is loaded and again whenever a
 * launched activity returns.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.SVSCamBaseActivity
import kotlinx.coroutines.launch

class CamDeviceManagementActivity : SVSCamBaseActivity() {

    override val titleResId: Int = R.string.device_management
    override val childFragmentClass: Class<CamDeviceManagementFragment> = CamDeviceManagementFragment::class.java
    override val viewModel: CamDeviceManagementViewModel by viewModels()
    override val loadingProvider: CamDeviceManagementViewModel get() = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // The launcher is registered before super.onCreate, so it exists before the base class's
        // setup runs. Registration has to happen before the activity reaches the started state.
        viewModel.resultLauncher = (registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val data = it.data
            // A missing result intent or a missing extra both count as false. A true value
            // finishes this activity, and a refetch is still launched in either case.
            val shouldCloseWizard = data != null && data.getBooleanExtra(CLOSE_WIZARD, false)
            if (shouldCloseWizard) finish()
            lifecycleScope.launch {
                viewModel.fetchCurrentSettings()
            }
        })
        super.onCreate(savedInstanceState)
    }

    override fun onCamLoaded(bundle: Bundle) {
        super.onCamLoaded(bundle)
        // Fetching waits for onCamLoaded because fetchCurrentSettings sends nothing while camModel
        // is still null.
        lifecycleScope.launch {
            viewModel.fetchCurrentSettings()
        }
    }

    companion object {
        const val CLOSE_WIZARD = "close_wizard"
    }
}

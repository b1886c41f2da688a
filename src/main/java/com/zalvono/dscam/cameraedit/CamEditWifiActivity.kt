/*
 * Hosts CamEditWifiFragment under the edit-connection title and shows the config view model's
 * loading state as blocking. It seeds that view model with the SSID passed in the launch intent.
 * On finish, it adds CamDeviceManagementActivity.CLOSE_WIZARD set to true to the base result
 * intent.
 */
package com.zalvono.dscam.cameraedit

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.SVSCamBaseActivity
import kotlinx.coroutines.launch

class CamEditWifiActivity : SVSCamBaseActivity() {

    companion object {
        /**
         * Intent extra key whose String value becomes configViewModel.currentConnectedSsid in
         * onCreate.
         */
        const val CAM_WIFI = "camWifi"

    }

    override val isLoadingBlocking = true

    override val titleResId = R.string.edit_connection

    override val childFragmentClass: Class<out Fragment> = CamEditWifiFragment::class.java

    private val configViewModel: SynoCamWifiSVSConfigViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Follows the loading state for as long as the activity's lifecycle scope lives
        lifecycleScope.launch {
            configViewModel.isLoadingState.collect(LoadingStateCollector(this@CamEditWifiActivity))
        }

        // With no extras or no such key, the SSID becomes an empty string rather than null.
        configViewModel.currentConnectedSsid = intent.extras?.getString(CAM_WIFI) ?: ""
    }

    override fun createFinishResultIntent(): Intent {
        // Keeps whatever the base intent already carries and only adds the flag.
        return super.createFinishResultIntent().apply { putExtra(CamDeviceManagementActivity.CLOSE_WIZARD, true) }
    }
}

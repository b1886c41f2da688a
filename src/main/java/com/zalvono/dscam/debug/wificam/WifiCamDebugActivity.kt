/*
 * Runs a step-by-step Wi-Fi camera diagnosis, showing one child fragment per step taken from the
 * debug view model's stepFlow. The BLE auth and setup view models share a provider that builds the
 * camera config use case through the debug view model. When either of their flags turns true, the
 * debug view model is told to advance. A separate collector checks system settings on each resume
 * and raises at most one location-permission dialog at a time.
 */
package com.zalvono.dscam.debug.wificam

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.camera.SynoCamBleAuthViewModel
import com.zalvono.svslib.core.util.SVSSystemSettingsUtils
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filter

class WifiCamDebugActivity : SVSBaseActivity() {
    companion object {
        const val ACTIVATED = "activated"
        const val BLE_ADDRESS = "ble_address"
        const val SERIAL_NUMBER = "serial_number"
    }

    private val viewModel: WifiCamDebugViewModel by viewModels()
    private val authViewModel: SynoCamBleAuthViewModel by viewModels { SynoCamBleAuthViewModel.Factory(this) }
    private val setupViewModel: WifiCamDebugSetupViewModel by viewModels()

    override val loadingProvider: WifiCamDebugViewModel get() = viewModel

    override val isLoadingBlocking: Boolean = true

    /**
     * Off because the stepFlow collector in onCreate loads each step's fragment itself.
     */
    override val autoLoadChildFragment: Boolean = false

    /**
     * Read whenever a child fragment is loaded, so it always follows the step currently held in
     * stepFlow.
     */
    override val childFragmentClass: Class<out Fragment>
        get() {
            val step = viewModel.stepFlow.value
            return step.fragmentClass
        }

    @StringRes override val titleResId: Int = R.string.str_diagnosis

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both view models are initialised from the saved bundle and intent before any collector
        // below starts reading their state.
        this.viewModel.init(savedInstanceState, intent)
        this.setupViewModel.init(savedInstanceState, intent)

        val configProvider = { lifecycleOwner: LifecycleOwner, context: Context ->
            this.viewModel.getSynoWifiCamConfigUseCase(lifecycleOwner, context)
        }
        // The provider is set before the collectors below are launched.
        this.authViewModel.wifiCamConfigUseCaseProvider = configProvider
        this.setupViewModel.wifiCamConfigUseCaseProvider = configProvider

        // show child fragment
        this.lifecycleScope.launch {
            // Each emitted step updates the title and reloads the child fragment, which the
            // childFragmentClass getter resolves from that step.
            this@WifiCamDebugActivity.viewModel.stepFlow.collect {
                setTitle(it.titleResId)
                loadChildFragment(null)
            }
        }

        // auth view model field
        this.lifecycleScope.launch(Dispatchers.IO) {
            // The filter passes only true values, so false emissions do nothing, and onAuthSuccess
            // runs on the IO dispatcher.
            this@WifiCamDebugActivity.authViewModel.authStateField
                .filter { it }
                .collect {
                    this@WifiCamDebugActivity.viewModel.onAuthSuccess()
                }
        }

        // setup view model field
        this.lifecycleScope.launch(Dispatchers.IO) {
            this@WifiCamDebugActivity.setupViewModel.isConnectToCamWifiField
                .filter { it }
                .collect {
                    this@WifiCamDebugActivity.viewModel.onConnectToCamWifi()
                }
        }

        // location permission
        this.lifecycleScope.launch {
            // Each emission is a list of (setting, state) pairs for the Wi-Fi SSID requirement.
            SVSSystemSettingsUtils.requestWhenResume(
                SVSSystemSettingsUtils.SystemSetting.getWifiSSID(),
                this@WifiCamDebugActivity,
            ).collect { settings ->
                val location = settings.firstOrNull {
                    it.first == SVSSystemSettingsUtils.SystemSetting.Location
                }
                // If the list has no Location entry, no dialog is shown.
                if (
                    location != null &&
                    location.second != SVSSystemSettingsUtils.SystemSettingState.Normal
                ) {
                    showLocationPermissionDialog()
                }
            }
        }
    }

    /**
     * Non-null while a dialog is showing, so the check below stops repeated emissions from
     * stacking dialogs.
     */
    private var permissionDialog: AlertDialog? = null
    private fun showLocationPermissionDialog() {
        if (permissionDialog != null) {
            return
        }
        permissionDialog =
            AlertDialog
                .Builder(this)
                .setMessage(R.string.debug_wifi_cam_location_permission)
                .setCancelable(false)
                .setPositiveButton(R.string.str_settings) { _, _ ->
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }.setOnDismissListener {
                    // Cleared on dismiss so that a later non-normal emission can show the dialog
                    // again.
                    permissionDialog = null
                }.show()
    }
}

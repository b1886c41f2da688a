/*
 * Runs a Wi-Fi camera debug flow as a state flow of steps, where each step pairs the fragment to
 * show with its title. init reads the activation flag, serial number and BLE address from the
 * intent extras and picks the first step: authentication when activated, otherwise setup.
 * onAuthSuccess and onConnectToCamWifi then move the flow forward. The config use case is built
 * lazily from those same extras, so init must run first, and it is cached until the lifecycle
 * owner that created it is destroyed.
 */
package com.zalvono.dscam.debug.wificam

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.R
import com.zalvono.dscam.camera.SynoCamBleAuthFragment
import com.zalvono.dscam.camera.add.wireless.SynoWifiCamConfigUseCase
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.Common
import com.zalvono.svslib.ui.bind.LoadingViewModelInterface
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WifiCamDebugViewModel(application: Application) :
    AndroidViewModel(application),
    LoadingViewModelInterface,
    TagName {

    /**
     * Each step names the fragment class to host and the title resource to show while that step is
     * current.
     */
    enum class WifiDebugStep(
        val fragmentClass: Class<out Fragment>,
        @StringRes val titleResId: Int
    ) {
        AUTHENTICATE(
            SynoCamBleAuthFragment::class.java,
            R.string.authenticate_camera
        ),
        DEBUG_WIFI_CAM_SETUP(
            WifiCamDebugSetupFragment::class.java,
            R.string.str_debug
        ),
        DEBUG_WEB_VIEW(
            WifiCamDebugWebViewFragment::class.java,
            R.string.str_debug
        );

        companion object {
            /**
             * Looks up a step from an int through Common.getEnum, passing DEBUG_WEB_VIEW as the
             * fallback argument.
             */
            operator fun get(type: Int): WifiDebugStep = Common.getEnum(type, DEBUG_WEB_VIEW)
        }
    }

    override val isLoadingState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * These keep their defaults when the intent has no extras, so a bare intent leads init to the
     * DEBUG_WIFI_CAM_SETUP step.
     */
    private var isSynoCamActivated = false
    private var serialNumber = ""
    private var bleAddress = ""

    /**
     * Holds AUTHENTICATE before init runs; init replaces it with the real first step.
     */
    private val _stepFlow = MutableStateFlow(WifiDebugStep.AUTHENTICATE)
    val stepFlow = _stepFlow.asStateFlow()

    private var useCase: SynoWifiCamConfigUseCase? = null

    /**
     * Set on the first init, so only a restore of saved state on this same instance skips setup.
     */
    private var isInitialized = false

    fun init(savedInstanceState: Bundle?, intent: Intent) {
        // A non-null saved state with an initialized view model means this screen was already set
        // up, so returning here keeps the current step instead of resetting it.
        if (savedInstanceState != null && isInitialized) {
            // no need to init
            return
        }
        isInitialized = true

        intent.extras?.let {
            isSynoCamActivated = it.getBoolean(WifiCamDebugActivity.ACTIVATED)
            serialNumber = it.getString(WifiCamDebugActivity.SERIAL_NUMBER, "")
            bleAddress = it.getString(WifiCamDebugActivity.BLE_ADDRESS, "")
        }

        // An activated camera must pass BLE authentication before setup; an unactivated one goes
        // straight to setup.
        setStep(if (isSynoCamActivated) WifiDebugStep.AUTHENTICATE else WifiDebugStep.DEBUG_WIFI_CAM_SETUP)
    }

    fun onAuthSuccess() = setStep(WifiDebugStep.DEBUG_WIFI_CAM_SETUP)

    fun onConnectToCamWifi() = setStep(WifiDebugStep.DEBUG_WEB_VIEW)

    fun getSynoWifiCamConfigUseCase(lifecycleOwner: LifecycleOwner, context: Context): SynoWifiCamConfigUseCase {
        // The cached instance is reused until its lifecycleOwner is destroyed; later calls while it
        // lives ignore their arguments.
        return useCase ?: SynoWifiCamConfigUseCase(
            lifecycleOwner,
            context,
            isSynoCamActivated,
            serialNumber,
            bleAddress
        ).also {
            useCase = it
            lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY && useCase === it) {
                    useCase = null
                }
            })
        }
    }

    /**
     * StateFlow skips a value equal to the current one, so setting the same step twice notifies
     * collectors only once.
     */
    private fun setStep(step: WifiDebugStep) = viewModelScope.launch {
        _stepFlow.emit(step)
    }
}

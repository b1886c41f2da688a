/*
 * Holds the debug setup state: the serial number from the intent, whether the camera entered debug
 * AP mode, and whether the phone is on the camera's Wi-Fi. checkConnection is the single worker,
 * wrapped in the loading flag. It gets a config use case from the injected provider and asks
 * whether the camera supports debug AP mode. It then tries enterWifiDebugMode until that succeeds
 * once. Finally it publishes whether the current SSID starts with the model-name prefix. The
 * serial number drives both the capability query and the prefix, so init should run before
 * checkConnection.
 */
package com.zalvono.dscam.debug.wificam

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import com.zalvono.dscam.camera.add.wireless.SynoWifiCamConfigUseCase
import com.zalvono.dscam.misc.LogCategory
import com.zalvono.dscam.synocam.SynoCamCapability
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.SVSNetworkUtils
import com.zalvono.svslib.ui.bind.LoadingViewModelInterface
import com.zalvono.svslibx.log.SLog
import kotlinx.coroutines.flow.MutableStateFlow

class WifiCamDebugSetupViewModel(application: Application) : AndroidViewModel(application),
    LoadingViewModelInterface , TagName{

    /**
     * Set only when enterWifiDebugMode succeeds. After that, later checks skip the use case and
     * only re-read the SSID.
     */
    private var isCamApMode = false

    /**
     * Keeps its previous value, initially false, when the provider or the use case it returns is
     * null. The fragment then shows the unsupported dialog.
     */
    var isCamSupportDebugApMode = false
        private set

    override val isLoadingState = MutableStateFlow(false)

    private var serialNumber = ""
    /**
     * Only for display. Matching at the SSID check uses just the prefix from getTargetSSIDPrefix.
     */
    fun getTargetSSID(): String = getTargetSSIDPrefix() + "XXXXXX"

    /**
     * Must be assigned from outside. While it is null, every use case step in checkConnection is
     * skipped.
     */
    var wifiCamConfigUseCaseProvider: ((
        lifecycleOwner: LifecycleOwner,
        context: Context,
    ) -> SynoWifiCamConfigUseCase?)? = null

    fun init(savedInstanceState: Bundle?, intent: Intent) {
        // On restore of a view model already set up this returns early and leaves serialNumber
        // untouched. A missing extra also leaves it at its initial value.
        if (savedInstanceState != null && serialNumber.isNotEmpty()) {
            return
        }
        intent.extras?.let {
            serialNumber = it.getString(WifiCamDebugActivity.SERIAL_NUMBER, "")
        }
    }

    private fun getTargetSSIDPrefix(): String {
        return SynoCamCapability.getBySerialNum(serialNumber).modelName + "_"
    }

    val isConnectToCamWifiField = MutableStateFlow(false)
    fun isConnectToCamWifi():Boolean {
        return isConnectToCamWifiField.value
    }

    private fun getCurrentSSID(): CharSequence? {
        return SVSNetworkUtils.getConnectedWifiSSID()
    }

    suspend fun checkConnection(lifecycleOwner: LifecycleOwner, context: Context) {
        setLoading(true)
        if (!isCamApMode) {
            wifiCamConfigUseCaseProvider?.invoke(lifecycleOwner, context)?.let {
                isCamSupportDebugApMode = it.isSupportDebugApMode(serialNumber)
                if (!isCamSupportDebugApMode) {
                    SLog.i(LogCategory.SynoWifiCam, "Camera do not support ap mode")
                    // Leaves only the let block. The SSID check still runs and the loading flag is
                    // still cleared.
                    return@let
                }
                val result = it.enterWifiDebugMode()
                // The result is nullable, so both null and false count as failure. isCamApMode
                // then stays false and the next call retries.
                if (result == true) {
                    SLog.i(LogCategory.SynoWifiCam, "enterWifiDebugMode success")
                    isCamApMode = true
                } else {
                    SLog.e(LogCategory.SynoWifiCam, "enterWifiDebugMode failed")
                }
            }
        }
        val currentSSID = getCurrentSSID()
        // For example, a model name M gives the prefix "M_", so an SSID "M_1A2B" matches. A null
        // SSID, meaning no Wi-Fi, publishes false.
        if (currentSSID != null && currentSSID.startsWith(getTargetSSIDPrefix())) {
            isConnectToCamWifiField.emit(true)
        } else {
            isConnectToCamWifiField.emit(false)
        }
        setLoading(false)
    }
}

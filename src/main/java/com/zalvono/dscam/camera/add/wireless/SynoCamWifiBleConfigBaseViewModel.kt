/*
 * Takes a camera found over Bluetooth LE through Wi-Fi setup: it lists the access points the
 * camera sees and sends the camera the one that was chosen. Both paths get the same
 * SynoWifiCamConfigUseCase from getUseCase. That use case is built on first use from the camera's
 * ScanResult and kept for the view model's life, and both paths end by clearing its connection.
 * The outcome of a connect attempt goes to one of three open hooks that subclasses override. The
 * base versions of these hooks do nothing.
 */
package com.zalvono.dscam.camera.add.wireless

import android.bluetooth.le.ScanResult
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.APConnectionState
import com.zalvono.svslib.core.util.LogUtility
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onCompletion

open class SynoCamWifiBleConfigBaseViewModel(private val lifecycleOwner: LifecycleOwner) : SynoCamWifiConfigBaseViewModel() {

    private var wifiConfigUseCase: SynoWifiCamConfigUseCase? = null

    /**
     * The use case's connection is cleared in onCompletion, which runs when collection ends
     * normally, fails or is cancelled. The caller must collect the returned flow for the clearing
     * to happen.
     */
    protected suspend fun fetchAvailableAps(
        context: Context,
        wifiCamInfo: SynoCamBleInfo
    ): Flow<ArrayList<ApInfo>> {
        // Throws if the camera info has no scan result, because the use case is built from it.
        val scanResult = wifiCamInfo.scanResult!!
        var useCase = getUseCase(context, scanResult)
        var aps = useCase.getAvailableWifi()
        return aps.onCompletion {
            val scanResult = wifiCamInfo.scanResult!!
            var useCase = getUseCase(context, scanResult)
            useCase.clearConnection()
        }
    }

    suspend fun connectCamToWifi(
        context: Context,
        wifiCamInfo: SynoCamBleInfo,
        apInfo: ApInfo,
        networkConf: NetworkConfiguration? = null
    ) {
        LogUtility.i(tagName, "Connecting ${wifiCamInfo.serialNumber} to target wifi")
        val scanResult = wifiCamInfo.scanResult!!
        var useCase = getUseCase(context, scanResult)
        // The configuration is set before connectWifi so the attempt uses it. When it is null, the
        // use case keeps whatever network info it already holds.
        if (networkConf != null) useCase.setNetworkInfo(networkConf)

        try {
            var connectResult = useCase.connectWifi(apInfo)

            when (connectResult) {
                APConnectionState.SUCCESS -> {
                    // Host, port and the SSL flag are copied onto the camera info before
                    // onWifiConnected runs, so the hook sees the camera's new address. If
                    // getNetworkInfo returns null, they stay unchanged.
                    useCase.getNetworkInfo()?.apply {
                        wifiCamInfo.host = host
                        wifiCamInfo.port = port
                        wifiCamInfo.isConnectionOverSSL = isConnectionOverSSL
                    }
                    onWifiConnected(wifiCamInfo)
                }

                APConnectionState.INVALID_COMMAND -> {
                    onWifiConnectInterrupt(wifiCamInfo)
                }

                else -> {
                    onWifiConnectFailed(wifiCamInfo)
                }
            }
        } finally {
            // Runs after the hook, also when the connect or the hook throws or is cancelled.
            useCase.clearConnection()
        }
    }

    protected open suspend fun onWifiConnected(wifiCamInfo: SynoCamBleInfo) {
    }

    protected open suspend fun onWifiConnectInterrupt(wifiCamInfo: SynoCamBleInfo) {
    }

    protected open suspend fun onWifiConnectFailed(wifiCamInfo: SynoCamBleInfo) {
    }

    /**
     * The first instance is kept. Later calls return it and ignore their own context and
     * scanResult.
     */
    protected open fun getUseCase(context: Context, scanResult: ScanResult): SynoWifiCamConfigUseCase {
        if (wifiConfigUseCase == null) {
            wifiConfigUseCase = SynoWifiCamConfigUseCase(lifecycleOwner, context, scanResult)
        }
        return wifiConfigUseCase!!
    }
}

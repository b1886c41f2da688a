/*
 * Edits the Wi-Fi setup of a camera that has already been added, talking to it over Bluetooth LE
 * through the base class's use case. updateCamApStatus scans for access points and finds the one
 * the camera is on, which feeds the primary and secondary lists the UI shows. authenticateCamera
 * checks the camera account on the device and then saves it to the server in the background. When
 * the camera joins or drops Wi-Fi, the base handling runs first, a network update is sent to the
 * server on success, and shouldTerminateWizard is raised to end the flow.
 */
package com.zalvono.dscam.cameraedit

import android.bluetooth.le.ScanResult
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.camera.add.wireless.ApInfo
import com.zalvono.dscam.camera.add.wireless.SynoCamBleInfo
import com.zalvono.dscam.camera.add.wireless.SynoCamWifiBleConfigBaseViewModel
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.models.NetworkInfoProvider
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.webapi.SVSCamApiBehavior
import com.zalvono.dscam.webapi.manager.SVSCamApiManager
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveCredentialParam
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveNetworkParam
import com.zalvono.svslib.bleconnector.isSynoCamConnectedToWifi
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.vos.cam.SVSCamListVo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import com.zalvono.dscam.webapi.manager.query

class SynoCamWifiEditConfigViewModel(
    lifecycleOwner: LifecycleOwner,
    private val camModel: CamModel
) : SynoCamWifiBleConfigBaseViewModel(lifecycleOwner) {
    /**
     * Replaced whole by each list that getAvailableWifi emits.
     */
    val apListFlow: MutableStateFlow<List<ApInfo>> = MutableStateFlow(emptyList())
    /**
     * Holds at most one entry: the scanned access point whose SSID matches the camera's current
     * one. It is set only when such a match is found.
     */
    val camCurrentApFlow: MutableStateFlow<List<ApInfo>> = MutableStateFlow(emptyList())
    val accountFlow = MutableStateFlow("")
    val passwordFlow = MutableStateFlow("")
    val shouldTerminateWizard = MutableStateFlow(false)

    /**
     * The camera's current network, shown apart from the rest.
     */
    override val primaryWifiListFlow: Flow<List<ApInfo>> = camCurrentApFlow

    // Available access points other than the one the camera is currently on
    override val secondaryWifiListFlow: Flow<List<ApInfo>> = apListFlow.combine(
        camCurrentApFlow
    ) { wifiList, cameraCurrentAP ->
        wifiList
            .filterNot { wifiInfo -> cameraCurrentAP.any { wifiInfo.ssid == it.ssid } }
    }

    /**
     * Returns the device-side check at once. The server save runs later in viewModelScope, so its
     * outcome never changes the result. The server ID comes from this camModel parameter, not from
     * the constructor's.
     */
    suspend fun authenticateCamera(context: Context, camModel: CamModel, scanResult: ScanResult): Boolean {
        val verifyCamCredentialsResult = getUseCase(context, scanResult)
            .verifyCamCredentials(accountFlow.value, passwordFlow.value)

        if (verifyCamCredentialsResult) {
            val currentScope = viewModelScope
            currentScope.launch(Dispatchers.IO) {
                // With no encryption info, the credentials are not saved and nothing is logged.
                val encryptInfo = SynoUtils.safeFetchEncryptInfo() ?: return@launch
                val cameraCredentialParam = SVSCamSaveCredentialParam(
                    camId = camModel.camIdOnServer,
                    account = accountFlow.value,
                    password = passwordFlow.value,
                    encryptInfo = encryptInfo
                )
                val response: SVSCamListVo? = SVSCamApiManager.query<SVSCamListVo>(
                    behavior = SVSCamApiBehavior.SAVE_CREDENTIALS,
                    param = cameraCredentialParam
                ).response

                // A null response is ignored without any log.
                response?.let {
                    if (it.isSuccess) {
                        LogUtility.i(tagName, "Successfully saved camera credentials")
                    } else {
                        LogUtility.e(tagName, "Failed to save camera credentials with code ${it.error?.code}")
                    }
                }
            }
        }

        return verifyCamCredentialsResult
    }

    override suspend fun onWifiConnected(wifiCamInfo: SynoCamBleInfo) {
        super.onWifiConnected(wifiCamInfo)
        // Sends the host, port and SSL flag from the new connection to the server. The query
        // result is not checked before the wizard ends.
        updateCamNetworkOnSVS(camModel.camIdOnServer, wifiCamInfo)
        shouldTerminateWizard.emit(true)
    }

    override suspend fun onWifiConnectInterrupt(wifiCamInfo: SynoCamBleInfo) {
        super.onWifiConnectInterrupt(wifiCamInfo)
        shouldTerminateWizard.emit(true)
    }

    /**
     * Keeps innerIsSearchingFlow true for the whole scan so the UI can show progress.
     */
    suspend fun updateCamApStatus(context: Context, scanResult: ScanResult) {
        val useCase = getUseCase(context, scanResult)
        innerIsSearchingFlow.emit(true)
        try {
            // Suspends until the scan flow completes, so the current-AP lookup below sees the
            // final list.
            useCase.getAvailableWifi().collect {
                apListFlow.emit(it)
            }

            // The lookup only uses access points from this scan. If the camera's SSID is not among
            // them, camCurrentApFlow keeps its old value.
            if (scanResult.isSynoCamConnectedToWifi()) {
                val cameraCurrentSsid = useCase.getCurrentSsid()
                apListFlow.value.firstOrNull { wifiInfo ->
                    wifiInfo.ssid == cameraCurrentSsid
                }?.let { cameraApInfo ->
                    camCurrentApFlow.emit(listOf(cameraApInfo))
                }
            }
        } finally {
            // NonCancellable lets the flag reset and the Bluetooth connection close even when the
            // scope is cancelled.
            withContext(NonCancellable) {
                innerIsSearchingFlow.emit(false)
                useCase.clearConnection()
            }
        }
    }

    private suspend fun updateCamNetworkOnSVS(
        camId: Int,
        networkInfo: NetworkInfoProvider
    ) {
        SVSCamApiManager.query(
            behavior = SVSCamApiBehavior.SAVE_NETWORK,
            param = SVSCamSaveNetworkParam(
                camId = camId,
                newIp = networkInfo.host,
                port = networkInfo.port,
                isSSL = networkInfo.isConnectionOverSSL
            )
        )
    }

    class Factory(
        private val lifecycleOwner: LifecycleOwner,
        private val camModel: CamModel
    ) : ViewModelProvider.NewInstanceFactory() {
        /**
         * Ignores modelClass and always builds this ViewModel, so the unchecked cast only works
         * when it is requested as this type.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SynoCamWifiEditConfigViewModel(
                lifecycleOwner, camModel
            ) as T
        }
    }
}

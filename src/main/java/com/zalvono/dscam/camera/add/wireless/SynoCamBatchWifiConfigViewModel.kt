package com.zalvono.dscam.camera.add.wireless

import android.bluetooth.le.ScanResult
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

/**
 * Sets the Wi-Fi of several BLE cameras at once. The primary list holds the access points every
 * camera sees (all of them with a single camera), the secondary one those only some see. A camera
 * leaves needConfigWifiCam once it has joined the chosen network.
 */
class SynoCamBatchWifiConfigViewModel(
    lifecycleOwner: LifecycleOwner,
    private val camBleInfoFlow: StateFlow<Set<SynoCamBleInfo>>
) : SynoCamWifiBleConfigBaseViewModel(lifecycleOwner) {

    class Factory(
        private val lifecycleOwner: LifecycleOwner,
        private val camBleInfoFlow: StateFlow<Set<SynoCamBleInfo>>
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            SynoCamBatchWifiConfigViewModel(lifecycleOwner, camBleInfoFlow) as T
    }

    private val useCaseMap = mutableMapOf<String, SynoWifiCamConfigUseCase>()
    private var lifecycleOwnerRef = lifecycleOwner
    private val finishedFlow = MutableStateFlow(setOf<SynoCamBleInfo>())
    private val apListsFlow = MutableStateFlow<List<List<ApInfo>>>(emptyList())

    val allWifiCamBleInfo: List<SynoCamBleInfo>
        get() = camBleInfoFlow.value.toList()

    /** The selected cameras not on a network yet, less those set up here. */
    val needConfigWifiCamFlow: StateFlow<List<SynoCamBleInfo>> =
        combine(camBleInfoFlow, finishedFlow) { cams, finished ->
            cams.filter { !it.isNetworkConnected() && it !in finished }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, camBleInfoFlow.value.filter { !it.isNetworkConnected() })

    val needConfigWifiCam: List<SynoCamBleInfo> get() = needConfigWifiCamFlow.value

    val finishConfigWifiCam: List<SynoCamBleInfo> get() = finishedFlow.value.toList()

    override val primaryWifiListFlow: Flow<List<ApInfo>> = apListsFlow.combine(needConfigWifiCamFlow) { lists, _ ->
        if (lists.isEmpty()) emptyList()
        else lists.first().filter { ap -> lists.all { list -> list.any { it.ssid == ap.ssid } } }
    }

    override val secondaryWifiListFlow: Flow<List<ApInfo>> = apListsFlow.combine(needConfigWifiCamFlow) { lists, _ ->
        val common = lists.firstOrNull()?.filter { ap -> lists.all { list -> list.any { it.ssid == ap.ssid } } }
            ?.map { it.ssid }?.toSet() ?: emptySet()
        lists.flatten().filter { it.ssid !in common }.distinctBy { it.ssid }
    }

    /** Asks each camera that needs Wi-Fi which access points it sees. */
    suspend fun fetchAllAvailableAps(context: Context) {
        innerIsSearchingFlow.emit(true)
        apListsFlow.value = needConfigWifiCam.mapNotNull { cam ->
            try {
                fetchAvailableAps(context, cam).first()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
        }
        innerIsSearchingFlow.emit(false)
    }

    suspend fun connectAllToSelectedWifi(context: Context, apInfo: ApInfo, networkConf: NetworkConfiguration?) {
        needConfigWifiCam.forEach { cam ->
            cam.wifiSSID = apInfo.ssid
            connectCamToWifi(context, cam, apInfo, networkConf)
        }
    }

    override suspend fun onWifiConnected(wifiCamInfo: SynoCamBleInfo) {
        finishedFlow.value = finishedFlow.value + wifiCamInfo
    }

    /**
     * Called by each activity while it is being created: this ViewModel outlives an activity
     * recreated on rotation, so the cameras' BLE use cases are made anew in the new one's
     * lifecycle (those of the destroyed one released their connection at its destroy).
     */
    fun attach(owner: LifecycleOwner) {
        lifecycleOwnerRef = owner
        useCaseMap.clear()
    }

    /** One BLE connection for each camera, kept until clearAllActiveBleConnection. */
    override fun getUseCase(context: Context, scanResult: ScanResult): SynoWifiCamConfigUseCase =
        useCaseMap.getOrPut(scanResult.device.address) {
            SynoWifiCamConfigUseCase(lifecycleOwnerRef, context, scanResult)
        }

    suspend fun clearAllActiveBleConnection() {
        useCaseMap.values.forEach { it.clearConnection() }
        useCaseMap.clear()
    }
}

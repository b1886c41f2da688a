/*
 * Fetches a camera's visible access points into one shared flow and splits it into two views, the
 * connected network alone and all others by signal. Searching state is raised around the fetch,
 * and loading state around each connection update.
 */
package com.zalvono.dscam.cameraedit

import com.zalvono.dscam.camera.add.wireless.ApInfo
import com.zalvono.dscam.camera.add.wireless.NetworkConfiguration
import com.zalvono.dscam.camera.add.wireless.SynoCamWifiConfigBaseViewModel
import com.zalvono.dscam.camera.edit.wireless.SynoCamWifiInfoRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow

class SynoCamWifiSVSConfigViewModel : SynoCamWifiConfigBaseViewModel() {

    private val wifiInfoRepo by lazy { SynoCamWifiInfoRepository() }
    /**
     * Set from outside; while it stays empty, the primary list is empty unless some access point
     * has an empty SSID.
     */
    var currentConnectedSsid = ""

    /**
     * Has no replay, so lists emitted before either derived flow is being collected are lost;
     * collection must start before getAvailableWifi runs.
     */
    private val totalWifiListFlow = MutableSharedFlow<List<ApInfo>>()
    override val primaryWifiListFlow: Flow<List<ApInfo>> = flow {
        totalWifiListFlow.collect(PrimaryWifiCollector(this, this@SynoCamWifiSVSConfigViewModel))
    }
    override val secondaryWifiListFlow: Flow<List<ApInfo>> = flow {
        totalWifiListFlow.collect(SecondaryWifiCollector(this, this@SynoCamWifiSVSConfigViewModel))
    }

    suspend fun getAvailableWifi(camId: Int) {
        innerIsSearchingFlow.emit(true)
        totalWifiListFlow.emit(wifiInfoRepo.getAvailableWifi(camId).values.toList())
        innerIsSearchingFlow.emit(false)
    }

    suspend fun updateWifiConnection(camId: Int, apInfo: ApInfo, networkConfiguration: NetworkConfiguration?) {
        setLoading(true)
        // For the network the camera is already on, no access point is passed
        if (apInfo.ssid == currentConnectedSsid) {
            wifiInfoRepo.setAvailableWifi(camId, null, networkConfiguration)
        } else {
            wifiInfoRepo.setAvailableWifi(camId, apInfo, networkConfiguration)
        }
        setLoading(false)
    }
}

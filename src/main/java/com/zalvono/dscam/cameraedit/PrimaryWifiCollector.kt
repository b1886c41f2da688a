package com.zalvono.dscam.cameraedit

import com.zalvono.dscam.camera.add.wireless.ApInfo
import kotlinx.coroutines.flow.FlowCollector

// Emits only the access point the camera is currently connected to, or an empty list
internal class PrimaryWifiCollector(
    private val downstream: FlowCollector<List<ApInfo>>,
    private val viewModel: SynoCamWifiSVSConfigViewModel) : FlowCollector<List<ApInfo>> {
    /**
     * Only the first entry with the current SSID is kept, so duplicate access points for it become
     * one.
     */
    override suspend fun emit(value: List<ApInfo>) {
        downstream.emit(value.find { it.ssid == viewModel.currentConnectedSsid }?.let { listOf(it) } ?: listOf())
    }
}

/*
 * Drops the access point whose SSID equals the view model's current connected SSID, read again on
 * each emission, and forwards the rest to the downstream collector, strongest signal first.
 */
package com.zalvono.dscam.cameraedit

import com.zalvono.dscam.camera.add.wireless.ApInfo
import kotlinx.coroutines.flow.FlowCollector

// Emits all other access points, sorted in descending order
internal class SecondaryWifiCollector(
    private val downstream: FlowCollector<List<ApInfo>>,
    private val viewModel: SynoCamWifiSVSConfigViewModel) : FlowCollector<List<ApInfo>> {
    override suspend fun emit(value: List<ApInfo>) {
        downstream.emit(value.filterNot { it.ssid == viewModel.currentConnectedSsid }.sortedByDescending { it.signal })
    }
}

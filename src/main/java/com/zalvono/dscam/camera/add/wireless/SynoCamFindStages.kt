package com.zalvono.dscam.camera.add.wireless

import com.zalvono.dscam.camera.add.SynoCamInfo
import com.zalvono.svslib.synocamfinder.SynoCamFindResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filter

// The stages of SynoCamFindFlow, in the order it runs them after its wireless-model filter.

/** Passes the finder results that carry a serial number and an address to connect to. */
internal class SynoCamFindFilterTwo(upstream: Flow<SynoCamFindResult>) :
    Flow<SynoCamFindResult> by upstream.filter({
        it.serialNumber.isNotEmpty() && it.ipv4.isNotEmpty() && it.port > 0
    })

/** Passes the cameras the view model has not found yet. */
internal class SynoCamFindFilterThree(
    upstream: Flow<SynoCamFindResult>,
    model: SynoCamWifiQRCodeDisplayViewModel
) : Flow<SynoCamFindResult> by upstream.filter({ model.existSynocam[it.serialNumber] == null })

/** Records each found camera in the view model, so it is not sent twice. */
internal class SynoCamFindOnEach(private val model: SynoCamWifiQRCodeDisplayViewModel) :
    suspend (SynoCamInfo) -> Unit {
    override suspend fun invoke(info: SynoCamInfo) {
        model.existSynocam[info.serialNumber] = info
    }
}

/** Sends each found camera into the producer scope of the flow that runs the find. */
internal class SynoCamFindCollector(private val scope: ProducerScope<SynoCamInfo>) : FlowCollector<SynoCamInfo> {
    override suspend fun emit(value: SynoCamInfo) {
        scope.send(value)
    }
}

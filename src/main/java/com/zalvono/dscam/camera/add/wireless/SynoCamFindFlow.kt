/*
 * Finder results pass, in order, through a wireless check, SynoCamFindFilterTwo,
 * SynoCamFindFilterThree with the view model, a log-and-convert step and SynoCamFindOnEach, before
 * SynoCamFindCollector delivers them to the scope.
 */
package com.zalvono.dscam.camera.add.wireless

import androidx.lifecycle.LifecycleOwner
import com.zalvono.dscam.camera.add.SynoCamInfo
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.synocamfinder.SynoCamFinder
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

// Broadcast discovery of wireless cameras, converted to SynoCamInfo and sent into the producer scope.
private class SynoCamFindFlow(private val lifecycleOwner: LifecycleOwner,
                              private val model: SynoCamWifiQRCodeDisplayViewModel) {
    /**
     * Suspends until the finder's flow completes or fails, because collect returns only then.
     */
    suspend operator fun invoke(scope: ProducerScope<SynoCamInfo>) {
        SynoCamFinder(lifecycleOwner)
            .find()
            .filter { it.model.isWireless }
            .run(::SynoCamFindFilterTwo)
            .run { SynoCamFindFilterThree(this, model) }
            .map { result ->
                LogUtility.i(model.tagName, "Find QRCode result: ${result.string()}")
                // The constructor takes address, port, scheme and serial number; activation, model
                // name and SSID are set afterwards on the same instance.
                SynoCamInfo(result.ip, result.port, result.isHttps, result.serialNumber).apply {
                    isActivated = result.isActivated
                    deviceModel = result.modelName
                    wifiSSID = result.wiFiSSID
                }
            }
            .onEach(SynoCamFindOnEach(model))
            .collect(SynoCamFindCollector(scope))
    }
}

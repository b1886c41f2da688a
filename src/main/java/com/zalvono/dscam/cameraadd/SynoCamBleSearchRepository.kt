package com.zalvono.dscam.cameraadd

import android.bluetooth.le.ScanResult
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.zalvono.svslib.bleconnector.BleScanner
import com.zalvono.svslib.core.util.chunkWith
import com.zalvono.svslib.core.util.flatten
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Cameras advertising over BLE, scanned while the lifecycle owner is resumed.
 */
class SynoCamBleSearchRepository(private val context: Context) {

    /** Every advertisement, as it arrives. */
    fun getResultFlow(lifecycleOwner: LifecycleOwner): Flow<ScanResult> =
        BleScanner.searchDeviceWithLifecycleFlow(context, lifecycleOwner)

    /**
     * The advertisements grouped every three seconds, keeping only each camera's latest one in a
     * group, so a list is not updated on every advertisement.
     */
    fun chunkedResultFlow(lifecycleOwner: LifecycleOwner): Flow<ScanResult> =
        getResultFlow(lifecycleOwner)
            .chunkWith(3.seconds)
            .map { chunk -> chunk.associateBy { it.device.address }.values.toList() }
            .flatten()
}

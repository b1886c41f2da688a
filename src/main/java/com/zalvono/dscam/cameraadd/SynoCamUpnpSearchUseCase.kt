/*
 * Streams UPnP camera search results as a cold flow and reports through isSearchingFlow whether a
 * search is running. Results without a serial number, or whose serial maps to an unsupported
 * model, are dropped. The rest are chunked, logged per chunk and flattened back to single results,
 * and only while the lifecycle is RESUMED.
 */
package com.zalvono.dscam.cameraadd

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import com.zalvono.dscam.synocam.SynoCamCapability
import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamSearchQueryVo.SVSCamSearchResultVos.SVSCamSearchResultVo
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.chunkWith
import com.zalvono.svslib.core.util.flatten
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

class SynoCamUpnpSearchUseCase : TagName {

    companion object {
        private const val PollingInterval = 1000L
    }

    private val upnpRepo =
        lazy { SynoCamUpnpSearchRepository() }

    /**
     * Starts true, so observers see a search in progress before the first collection.
     */
    val isSearchingFlow: MutableStateFlow<Boolean> = MutableStateFlow(true)

    suspend fun getResultFlow(
        lifecycleOwner: LifecycleOwner
    ): Flow<SVSCamSearchResultVo> = channelFlow {

        isSearchingFlow.emit(true)
        // Forward every batch found by the UPnP search into this channel
        upnpRepo.value.getBatchResult { results ->
            results.forEach { send(it) }
        }
        // Reached only after getBatchResult returns; on cancellation, onCompletion clears the flag
        // instead.
        isSearchingFlow.emit(false)

    }.flowOn(Dispatchers.IO)
        .filter {
            // Runs first so the capability lookup below never gets a null or empty serial.
            !it.serialNumber.isNullOrEmpty()
        }
        .filter {
            SynoCamCapability.getBySerialNum(it.serialNumber).isSupportedModel()
        }
        // Group results arriving within three seconds of each other
        .chunkWith(3.seconds)
        .onEach {
            LogUtility.v(tagName, "got ${it.size} synocam upnp search result")
        }
        .flatten()
        .flowWithLifecycle(lifecycleOwner.lifecycle, Lifecycle.State.RESUMED)
        .onCompletion {
            isSearchingFlow.tryEmit(false)
        }

}

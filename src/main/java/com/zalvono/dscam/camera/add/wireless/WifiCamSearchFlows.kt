package com.zalvono.dscam.camera.add.wireless

import com.zalvono.dscam.camera.add.SynoCamInfo
import com.zalvono.dscam.cameraadd.toSynoCamInfo
import com.zalvono.dscam.models.SynoCamCandidate
import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamSearchQueryVo.SVSCamSearchResultVos.SVSCamSearchResultVo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

/** Each server search result as a camera, or null for one that is not a camera of the maker. */
fun Flow<SVSCamSearchResultVo>.mapNotNullToSynoCamInfo(): Flow<SynoCamInfo?> = map { it.toSynoCamInfo() }

fun Flow<SynoCamInfo?>.mapToSynoCamInfo(): Flow<SynoCamInfo> = filterNotNull()

/** Shows the server search as the list's loading state. */
internal class SearchingCollector(private val viewModel: WifiCamSearchViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.setLoading(value)
    }
}

/** Puts the found cameras, BLE and network ones, into the list. */
internal class WifiCamMapCollector(private val viewModel: WifiCamSearchViewModel) :
    FlowCollector<Map<Int, SynoCamCandidate>> {
    override suspend fun emit(value: Map<Int, SynoCamCandidate>) {
        viewModel.rawListItemFlow.value = ArrayList(value.values)
    }
}

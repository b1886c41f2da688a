package com.zalvono.svs.synoplayer

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * UI state of one SynoPlayer: whether it is loading.
 */
class SynoPlayerViewModel {
    private val loadingState = MutableStateFlow(false)

    val isLoadingState: StateFlow<Boolean>
        get() = loadingState

    var isLoading: Boolean
        get() = loadingState.value
        set(value) {
            loadingState.value = value
        }
}

package com.zalvono.svslib.ui.bind

import kotlinx.coroutines.flow.MutableStateFlow

/** A view model that shows a loading indicator while [isLoadingState] is true. */
interface LoadingViewModelInterface {
    val isLoadingState: MutableStateFlow<Boolean>

    fun setLoading(isLoading: Boolean) {
        isLoadingState.value = isLoading
    }
}

package com.zalvono.dscam.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.fragments.BaseListViewFragment
import com.zalvono.svslib.ui.bind.LoadingViewModelInterface
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * A list screen's data: the items ([listItemsFlow], fed from [rawListItemFlow] by subclasses), the
 * items that pass the search text ([filteredItemListFlow]), loading and error flags, and the
 * [RecyclerUiState] the screen shows.
 */
abstract class RecyclerViewModel<DataType>(application: Application) : AndroidViewModel(application),
    LoadingViewModelInterface {

    enum class RecyclerUiState {
        /** Nothing fetched yet, or the first fetch still loading with no item. */
        Initializing,
        Normal,
        Empty,
        /** Items exist but none matches the search text. */
        FilterEmpty,
        Error
    }

    /** The items as fetched, before any filter. */
    val rawListItemFlow: MutableStateFlow<ArrayList<DataType>> = MutableStateFlow(arrayListOf())

    abstract val listItemsFlow: StateFlow<List<DataType>>

    /** Whether an item matches the search text; the text is never empty when asked. */
    abstract val filterPredicate: (filter: String, item: DataType) -> Boolean

    override val isLoadingState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private val filterStringFlow = MutableStateFlow("")
    private val errorFlow = MutableStateFlow(false)
    private val hasFetchedFlow = MutableStateFlow(false)

    // Lazy: listItemsFlow is set by the subclass after this class's initializers run.
    val filteredItemListFlow: StateFlow<List<DataType>> by lazy {
        combine(listItemsFlow, filterStringFlow) { list, filter ->
            if (filter.isEmpty()) list else list.filter { filterPredicate(filter, it) }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    }

    val uiStateFlow: StateFlow<RecyclerUiState> by lazy {
        combine(
            combine(listItemsFlow, filteredItemListFlow, ::Pair),
            errorFlow, hasFetchedFlow, isLoadingState
        ) { (list, filtered), isError, hasFetched, isLoading ->
            when {
                isError -> RecyclerUiState.Error
                list.isEmpty() && (!hasFetched || isLoading) -> RecyclerUiState.Initializing
                list.isEmpty() -> RecyclerUiState.Empty
                filtered.isEmpty() -> RecyclerUiState.FilterEmpty
                else -> RecyclerUiState.Normal
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, RecyclerUiState.Initializing)
    }

    fun isLoadingState(): StateFlow<Boolean> = isLoadingState

    fun isError(): MutableStateFlow<Boolean> = errorFlow

    fun updateFilterString(filter: String) {
        filterStringFlow.value = filter
    }

    /** Starts fetching; subclasses call this first, then fetch into [rawListItemFlow]. */
    open suspend fun fetchListItems() {
        hasFetchedFlow.value = true
    }

    open suspend fun refreshListItems() {
        clearListItems()
        fetchListItems()
    }

    open suspend fun clearListItems() {
        rawListItemFlow.value = arrayListOf()
    }

    /** Shows the filtered items in the fragment's list, and its loading, empty or list view. */
    suspend fun collectUiState(fragment: BaseListViewFragment<DataType, *, *>) {
        combine(filteredItemListFlow, uiStateFlow, isLoadingState, ::Triple).collect { (items, uiState, isLoading) ->
            fragment.adapter.submitListData(items)
            fragment.onListUiStateChange(uiState, isLoading)
        }
    }

    /** No pull-to-refresh while a load runs. */
    suspend fun collectLoading(fragment: BaseListViewFragment<DataType, *, *>) {
        isLoadingState.collect { fragment.setRefreshLayoutEnabled(!it) }
    }

    /** A failed fetch leaves the list empty. */
    suspend fun collectErrors(fragment: BaseListViewFragment<DataType, *, *>) {
        errorFlow.collect { isError -> if (isError) fragment.adapter.submitListData(emptyList()) }
    }

    /** Pull-to-refresh. */
    suspend fun refreshData() {
        refreshListItems()
    }
}

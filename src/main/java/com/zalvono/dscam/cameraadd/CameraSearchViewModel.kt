/*
 * Keeps the list of cameras offered during camera-add search and merges UPnP discoveries, manual
 * entries and already selected cameras into one LiveData list. startSearch seeds the list from
 * cameraAddViewModel.selectedCamera. It then collects the search flow, converting each result and
 * dropping ones flagged isExist or already listed. The other methods insert, append or remove
 * entries in that same mutable list, each followed by update(). isEmptySearchResult and the
 * observe accessors expose the list to the UI.
 */
package com.zalvono.dscam.cameraadd

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.ui.utils.update
import kotlin.reflect.KFunction
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class CameraSearchViewModel(
    private val cameraAddViewModel: CameraAddViewModel,
) : ViewModel(), TagName {

    var needSearch: Boolean = true
    private val upnpSearchUseCase by lazy { SynoCamUpnpSearchUseCase() }

    private val needFilterExistField = MutableLiveData(true)
    /**
     * Hands out the observe method reference, so callers register observers without access to the
     * mutable field.
     */
    val observeNeedFilterExist get() = needFilterExistField::observe
    var isFilterOn: Boolean
        get() = needFilterExistField.value ?: false
        set(arg) {
            needFilterExistField.value = arg
        }

    internal val searchResultField = MutableLiveData(arrayListOf<CamAddModel>())
    val observeSearchResult get() = searchResultField::observe
    fun isSearchingFlow(): StateFlow<Boolean> = upnpSearchUseCase.isSearchingFlow
    fun isSearching(): Boolean = isSearchingFlow().value
    var searchResult: ArrayList<CamAddModel>
        get() = searchResultField.value ?: arrayListOf()
        set(arg) {
            searchResultField.value = arg
        }

    /**
     * Recomputed from every value the result list emits.
     */
    val isEmptySearchResult = MediatorLiveData<Boolean>().apply {
        addSource(searchResultField) { camAddModels ->
            value = camAddModels.isEmpty()
        }
    }

    fun startSearch(lifecycleOwner: LifecycleOwner) {
        // Starts from a copy of the selected cameras, so a rediscovered camera is rejected by the
        // duplicate check below.
        searchResultField.value = ArrayList(cameraAddViewModel.selectedCamera)
        viewModelScope.launch {
            upnpSearchUseCase.getResultFlow(lifecycleOwner)
                .map { it.toCamAddModel }
                .filterNot { it.isExist }
                // Skip cameras that are already in the result list
                .filterNot { isCamAddModelExist(it) }
                .collect {
                    // Adding to the list in place does not notify LiveData observers by itself, so
                    // update() follows each change. If the value is null, nothing is added.
                    searchResultField.value?.add(it)
                    searchResultField.update()
                }
        }
    }

    private fun isCamAddModelExist(newModel: CamAddModel): Boolean =
        searchResultField.value?.contains(newModel) == true

    fun appendManualResult(manualAddResult: List<CamAddModel>) {
        // Manual results are inserted at the front, ahead of discovered cameras.
        searchResultField.value?.addAll(0, manualAddResult)
        searchResultField.update()
    }

    /**
     * A stored entry matches if it is equal to newCam or has the same host and port. The matching
     * entry is removed from the list and returned in place of newCam. With no match, newCam is
     * returned and the list is left unchanged.
     */
    fun tryExtractModelFromResult(newCam: CamAddModel): CamAddModel {
        return searchResult
            .indexOfFirst { it == newCam || (it.host == newCam.host && it.port == newCam.port) }
            .let { index ->
                if (index != -1) {
                    searchResult.removeAt(index).apply {
                        searchResultField.update()
                    }
                } else {
                    newCam
                }
            }
    }

    fun appendToSearchResult(camModels: List<CamAddModel>) {
        searchResultField.value?.addAll(camModels)
        searchResultField.update()
    }
}

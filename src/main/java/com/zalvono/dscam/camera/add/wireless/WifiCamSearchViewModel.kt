/*
 * Runs the device-selection step for adding wireless cameras. UPnP and BLE discovery results are
 * merged into one map keyed by each candidate's hashCode. That map is published through
 * wifiCamMapFlow for the list, and a separate set tracks which candidates the user has picked.
 * Bluetooth adapter broadcasts drive bleState: while it is Normal a search runs, and otherwise the
 * search stops and both the map and the selection are emptied. A BLE candidate that is
 * network-connected but has no host or port gets its address through a config use case, cached per
 * Bluetooth address until attach clears the cache.
 */
package com.zalvono.dscam.camera.add.wireless

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.camera.add.SynoCamInfo
import com.zalvono.dscam.cameraadd.SynoCamBleSearchRepository
import com.zalvono.dscam.cameraadd.SynoCamUpnpSearchUseCase
import com.zalvono.dscam.debug.NewDebugUtility
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.dscam.models.SynoCamCandidate
import com.zalvono.dscam.viewmodels.ListSelectionHelper
import com.zalvono.dscam.viewmodels.RecyclerViewModel
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.define.TagName
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch

class WifiCamSearchViewModel(
    application: Application,
    private var lifecycleOwner: LifecycleOwner,
    private val stepFlow: StateFlow<SynoWifiCamAddViewModel.WifiCamConfigStep>,
) :
    RecyclerViewModel<SynoCamCandidate>(application),
    BleStateProvider,
    ListSelectionHelper<SynoCamCandidate>,
    TagName {

    companion object {
        /**
         * Passes the activity both as the source of the Application and as the first
         * lifecycleOwner, and ignores the SavedStateHandle. The unchecked cast holds only when
         * this ViewModel's class is the one requested.
         */
        fun provideFactory(
            lifecycle: ComponentActivity,
            stepFlow: StateFlow<SynoWifiCamAddViewModel.WifiCamConfigStep>
        ): AbstractSavedStateViewModelFactory {
            return object : AbstractSavedStateViewModelFactory(lifecycle, null) {
                override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle
                ): T {
                    return WifiCamSearchViewModel(
                        lifecycle.application, lifecycle, stepFlow
                    ) as T
                }
            }
        }
    }

    override val filterPredicate: (filter: String, item: SynoCamCandidate) -> Boolean = { filter, mC ->
        val newFilter = filter.lowercase(Locale.ROOT)
        val modelInfo = "${mC.vendor.lowercase(Locale.ROOT)} ${mC.deviceModel.lowercase(Locale.ROOT)}"
        val hostInfo = "${mC.host.lowercase(Locale.ROOT)}:${mC.port}"
        val snInfo = mC.serialNumber.lowercase(Locale.ROOT)

        modelInfo.contains(newFilter) || hostInfo.contains(newFilter) || snInfo.contains(newFilter)
    }

    /**
     * Shared eagerly so that listItemsFlow.value stays current for setAllSelection even when no UI
     * is collecting.
     */
    override val listItemsFlow: StateFlow<List<SynoCamCandidate>> = rawListItemFlow.stateIn(
        viewModelScope, SharingStarted.Eagerly, emptyList()
    )

    override val selectedItemFlow: MutableStateFlow<Set<SynoCamCandidate>> = MutableStateFlow(setOf<SynoCamCandidate>())

    /**
     * An empty selection gives false even when no item is selectable. Otherwise every filtered
     * item that passes the check below must be in the set.
     */
    override val isAllSelectedFlow: StateFlow<Boolean> =
        combine(filteredItemListFlow, selectedItemFlow) { list, secSet ->
            secSet.isNotEmpty() && list.filter {
                // Cameras already added are not selectable unless debugging is enabled
                (!isAdded(it) || NewDebugUtility.enabled)
            }.let { resultList ->
                resultList.all { secSet.contains(it) }
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val synocamBleRepo: SynoCamBleSearchRepository by lazy {
        SynoCamBleSearchRepository(application)
    }
    private val upnpUseCase: SynoCamUpnpSearchUseCase by lazy {
        SynoCamUpnpSearchUseCase()
    }
    private var wifiCamMapFlowCollectJob: Job? = null
    private val useCaseMap = mutableMapOf<String, SynoWifiCamConfigUseCase>()
    /**
     * Reads the one replayed map of wifiCamMapFlow, or an empty map before anything has been
     * emitted.
     */
    private val wifiCamMap: Map<Int, SynoCamCandidate> get() = wifiCamMapFlow.replayCache.getOrNull(0) ?: mapOf()
    /**
     * Starts as NoPermission and changes only through updateBleState, which the receiver calls on
     * each adapter state change.
     */
    override val bleState: MutableStateFlow<BleStateProvider.BleState> = run {
        val stateFlow = MutableStateFlow<BleStateProvider.BleState>(BleStateProvider.BleState.NoPermission)
        val br = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                    updateBleState(context)
                }
            }
        }
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so it receives only
        // broadcasts allowed to reach non-exported receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(
                br,
                IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            application.registerReceiver(
                br,
                IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            )
        }

        // The receiver was registered on the Application, so it is unregistered when
        // viewModelScope's job completes, which happens when the ViewModel is cleared.
        viewModelScope.coroutineContext[Job]?.invokeOnCompletion {
            this@WifiCamSearchViewModel.getApplication<Application>().unregisterReceiver(br)
        }
        stateFlow
    }
    /**
     * Replay 1, one extra buffer slot and DROP_OLDEST: emit never suspends, and the replay cache
     * read by wifiCamMap always holds the newest map.
     */
    private val wifiCamMapFlow = MutableSharedFlow<Map<Int, SynoCamCandidate>>(
        1, 1, BufferOverflow.DROP_OLDEST
    )

    init {
        viewModelScope.launch {
            upnpUseCase.isSearchingFlow.collect(SearchingCollector(this@WifiCamSearchViewModel))
        }

        viewModelScope.launch {
            // bleState starts as NoPermission, so the first value collected already stops fetching
            // and clears the map, the selection and the error flag's false state.
            bleState.collect {
                if (it == BleStateProvider.BleState.Normal) {
                    fetchListItems()
                    isError().value = false
                } else {
                    stopFetching()
                    wifiCamMapFlow.emit(emptyMap())
                    selectedItemFlow.emit(emptySet())
                    isError().value = true
                }
            }
        }

        viewModelScope.launch {
            wifiCamMapFlow.collect(WifiCamMapCollector(this@WifiCamSearchViewModel))
        }
    }

    /**
     * Called by each activity while it is being created: this ViewModel outlives an activity
     * recreated on rotation, so the search, bound to the destroyed activity's lifecycle, starts
     * again in the new one, and the cameras' BLE use cases are made anew for it.
     */
    fun attach(owner: LifecycleOwner) {
        // A repeated call with the same owner keeps the cached use cases and the running search.
        if (owner === lifecycleOwner) return
        lifecycleOwner = owner
        // Cached use cases were built with the previous owner, so they are dropped and rebuilt on
        // demand through getUseCase.
        useCaseMap.clear()
        if (bleState.value == BleStateProvider.BleState.Normal) viewModelScope.launch { fetchListItems() }
    }

    override suspend fun refreshListItems() {
        setLoading(true)
        stopFetching()
        // Only the selected candidates are kept, re-keyed by their hashCode, so the user's picks
        // survive the refresh. With nothing selected the whole list is cleared instead.
        wifiCamMap.values.filter { isSelected(it) }.let {
            if (it.isNotEmpty()) {
                wifiCamMapFlow.emit(it.associateBy { i -> i.hashCode() })
            } else {
                clearListItems()
            }
        }
        fetchListItems()
    }

    override suspend fun clearListItems() {
        wifiCamMapFlow.emit(emptyMap())
        super.clearListItems()
    }

    override fun setAllSelection(selected: Boolean) {
        do {
            // Compare-and-set loop: if another update changed the set in between, the change is
            // rebuilt from the new value, so neither update is lost.
            val oldSet = selectedItemFlow.value

            // Uses the unfiltered list. Only cameras that are already added, are abnormal and are
            // not in debug mode stay out of the change.
            val setToChange = listItemsFlow.value
                .filter { !(isAdded(it) && isAbnormal(it) && !NewDebugUtility.enabled) }.toSet()

            val newSet = if (selected) {
                oldSet + setToChange
            } else {
                oldSet - setToChange
            }
        } while (!selectedItemFlow.compareAndSet(oldSet, newSet))
    }

    /**
     * Cancels only the current search collection; the map and the selection stay as they are.
     */
    private fun stopFetching() = wifiCamMapFlowCollectJob?.cancel()

    /**
     * A camera known by serial number counts as abnormal when its status is not NORMAL. Unknown
     * serials give false. The map is rebuilt from the full camera list on every call.
     */
    private fun isAbnormal(camInfo: SynoCamCandidate): Boolean {
        val camMgr = CameraDataManager.getInstance()
        if (camMgr.isExist(camInfo.serialNumber)) {
            val camList = camMgr.cameraList
            val camMap = camList.associateBy { it.serialNumber }
            val model = camMap[camInfo.serialNumber]

            return model?.camStatus != CamDefine.CamStatus.NORMAL
        }

        return false
    }

    private fun isAdded(camInfo: SynoCamCandidate): Boolean {
        val camMgr = CameraDataManager.getInstance()
        // A match on either the serial number or the host and port pair counts as added.
        return camMgr.isExist(camInfo.serialNumber) || camMgr.isExist(camInfo.host, camInfo.port)
    }

    private suspend fun startSearchUpnp(): Flow<SynoCamInfo> {
        // Candidates are kept only when the model derived from the serial number is wireless.
        return upnpUseCase.getResultFlow(lifecycleOwner)
            .mapNotNullToSynoCamInfo()
            .mapToSynoCamInfo()
            .filter { it.modelFromSn.isWireless }
    }

    override suspend fun fetchListItems() {
        super.fetchListItems()
        // Cancels any earlier job so that only one search feeds the map at a time.
        stopFetching()
        wifiCamMapFlowCollectJob = viewModelScope.launch {
            // takeWhile is checked per item. The first item that arrives after stepFlow leaves
            // DEVICE_SELECTION ends the whole merged collection.
            merge(startSearchUpnp(), startScanBle())
                .cancellable()
                .takeWhile { stepFlow.value == SynoWifiCamAddViewModel.WifiCamConfigStep.DEVICE_SELECTION }
                .filter {
                    // Cameras already added in normal state are skipped unless debugging is enabled
                    !isAdded(it) || isAbnormal(it) || NewDebugUtility.enabled
                }.collect {
                    onNewDeviceComeIn(it)
                }
        }
    }

    private fun startScanBle(): Flow<SynoCamBleInfo> {
        return synocamBleRepo.chunkedResultFlow(lifecycleOwner)
            .mapScanResultToBleInfo()
            .filter { it.modelFromSn.isWireless }
    }

    suspend fun handleManualAdd(synoCamInfoList: List<SynoCamCandidate>) {
        // Re-keys discovered candidates by the hash of "host-port", so manual entries can be
        // matched by address rather than by candidate hashCode.
        val wifiCamHashMap = wifiCamMap.mapKeys { (_, v) -> "${v.host}-${v.port}".hashCode() }
        val notAddedList = synoCamInfoList.filter { !isAdded(it) }

        notAddedList.map {
            wifiCamHashMap["${it.host}-${it.port}".hashCode()] ?: it
        }.let { newList ->
            do {
                val oldSet = selectedItemFlow.value
                val newSet = oldSet + newList
            } while (!selectedItemFlow.compareAndSet(oldSet, newSet))
        }

        // Only manual entries with no discovered match are added to the map. Already-added cameras
        // were filtered out above.
        notAddedList
            .filter { !wifiCamHashMap.containsKey("${it.host}-${it.port}".hashCode()) }
            .forEach {
                onNewDeviceComeIn(it)
            }
    }

    private suspend fun onNewDeviceComeIn(newCandidate: SynoCamCandidate) {
        val wm = wifiCamMap
        // The candidate counts as processed only if its hashCode slot already holds a BLE entry. A
        // repeated BLE sighting takes the else branch below.
        val isProcessed = wm[newCandidate.hashCode()] is SynoCamBleInfo
        if (!isProcessed || newCandidate !is SynoCamBleInfo) {
            when (newCandidate) {
                is SynoCamBleInfo -> {
                    // A connected camera without a host or port is stored only once
                    // updateNetworkInfo reports success.
                    if (newCandidate.isNetworkConnected() && (newCandidate.host.isEmpty() || newCandidate.port == -1)) {
                        val useCase = this@WifiCamSearchViewModel.getUseCase(
                            this@WifiCamSearchViewModel.getApplication(), newCandidate
                        )
                        newCandidate.updateNetworkInfo(useCase).let {
                            if (it) {
                                // Uses a fresh read of wifiCamMap rather than the wm snapshot
                                // taken at the start.
                                wifiCamMapFlow.emit(wifiCamMap.plus(newCandidate.hashCode() to newCandidate))
                            }
                        }
                    } else {
                        val candidateInList = wm[newCandidate.hashCode()]
                        // A slot already holding a SynoCamInfo is not overwritten by a BLE
                        // sighting. Non-BLE candidates in the else branch always overwrite the
                        // slot.
                        if (candidateInList !is SynoCamInfo) {
                            wifiCamMapFlow.emit(wm.plus(newCandidate.hashCode() to newCandidate))
                        }
                    }
                }
                else -> {
                    wifiCamMapFlow.emit(wm.plus(newCandidate.hashCode() to newCandidate))
                }
            }
        } else {
            // Refresh the known BLE entry with the latest scan result
            val bleInfo = wm[newCandidate.hashCode()] as SynoCamBleInfo
            // Mutates the stored entry in place and re-emits the latest map; a SharedFlow
            // does not skip equal values, so collectors still see the update.
            bleInfo.scanResult = newCandidate.scanResult

            if (newCandidate.isNetworkConnected() && (bleInfo.host.isEmpty() || bleInfo.port == -1)) {
                val useCase = getUseCase(
                    this@WifiCamSearchViewModel.getApplication(), bleInfo
                )
                bleInfo.updateNetworkInfo(useCase)
            }
            wifiCamMapFlow.emit(wifiCamMap)
        }
    }

    private fun getUseCase(
        context: Context, wifiCamInfo: SynoCamBleInfo
    ): SynoWifiCamConfigUseCase {
        // Use cases are cached by Bluetooth address. This requires bluetoothDevice and scanResult
        // to be non-null, otherwise the !! operators throw.
        var address = wifiCamInfo.bluetoothDevice!!.address

        if (!useCaseMap.containsKey(address)) {
            // Built with the current lifecycleOwner and the scan result of the first sighting.
            // Later calls for the same address reuse it.
            useCaseMap[address] = SynoWifiCamConfigUseCase(
                lifecycleOwner, context, wifiCamInfo.scanResult!!
            )
        }

        return useCaseMap[address]!!
    }
}

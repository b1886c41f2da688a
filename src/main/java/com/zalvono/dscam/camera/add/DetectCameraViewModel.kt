/*
 * Finds supported cameras from two sources and merges them into one map keyed by serial number. A
 * web socket to the message task endpoint pushes binary frames into an unbounded channel, and a
 * flow decodes them on Dispatchers.Default into SynoCamInfo, dropping unsupported models. Optional
 * BLE scanning emits results filtered by serial, model support, a per-serial throttle and cameras
 * already in CameraDataManager. Both paths end in onMessageTaskBroadCast, which stores entries and
 * refreshes the LiveData, whose observer notifies the listener unless doBlockDetection returns
 * true. Nothing is received until launchDetectSynoCamTask runs, and each call cancels the previous
 * scan and closes the previous socket.
 */
package com.zalvono.dscam.camera.add

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.camera.add.wireless.SynoCamBleInfo
import com.zalvono.dscam.camera.add.wireless.SynoWifiCamConfigUseCase
import com.zalvono.dscam.camera.add.wireless.getSerialNumber
import com.zalvono.dscam.cameraadd.SynoCamBleSearchRepository
import com.zalvono.dscam.misc.App
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.dscam.models.SynoCamCandidate
import com.zalvono.dscam.net.SVSWebSocket
import com.zalvono.dscam.synocam.SynoCamCapability
import com.zalvono.dscam.vos.svswebapi.camera.add.SynoCamDetectVo
import com.zalvono.dscam.vos.svswebapi.camera.add.toMessageTaskVo
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted
import com.zalvono.svslib.ui.utils.update
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import okio.ByteString

class DetectCameraViewModel(private val lifecycleOwner: LifecycleOwner) : ViewModel(), TagName {
    companion object {
        /**
         * Minimum gap of 30000 ms before the same serial number is processed again from BLE.
         */
        private val BLE_CONNECT_PERIOD = 30.seconds.inWholeMilliseconds
        const val CLIENT_TYPE = "ClientType"
        const val CLIENT_MOBILE = "mobile"
        const val SHOULD_RETURN_BINARY = "blWriteBinary"
        const val MESSAGE_TASK_ENDPOINT = "ss_message_task"
    }

    private var scanJob: Job? = null
    private val synocamBleRepo = SynoCamBleSearchRepository(App.getContext())

    /**
     * Map keyed by serial number and mutated in place; update() re-posts it so the observer fires.
     */
    private val newSynoCamsField = MutableLiveData<MutableMap<String, SynoCamCandidate>>(mutableMapOf())
    private val newSynoCams: List<SynoCamCandidate>
        get() = newSynoCamsField.value?.values?.toList() ?: emptyList()
    var onNewSynoCamDetectedListener: ((List<SynoCamCandidate>) -> Unit)? = null
    var doBlockDetection: () -> Boolean = { false }
    /**
     * Serial number to the last time onMessageTaskBroadCast handled it from either source; the BLE
     * filter reads it.
     */
    private val lastProcessedTimeStamp = HashMap<String, Long>()

    // SVSWebSocket for MessageTask
    private var ws: SVSWebSocket? = null
    /**
     * UNLIMITED capacity, so trySend from the socket listener is not refused for lack of room.
     */
    private val messageTaskFrames = Channel<ByteString>(Channel.UNLIMITED)

    init {
        messageTaskFrames
            .receiveAsFlow()
            .mapNotNull { byteStr -> byteStr.toSupportedSynoCamInfo() }
            .flowOn(Dispatchers.Default)
            .onEach { onMessageTaskBroadCast(it) }
            .launchIn(lifecycleOwner.lifecycleScope)

        // Fires on each update(); an empty map or a blocking doBlockDetection sends no callback.
        newSynoCamsField.observeForever {
            if (doBlockDetection()) return@observeForever
            if (it.isNotEmpty()) {
                onNewSynoCamDetectedListener?.invoke(newSynoCams)
            }
        }
    }

    private fun getMessageTaskParam(): List<Pair<String, String>> =
        listOf(
            SVSApiParamWithoutDoubleQuoted(CLIENT_TYPE, CLIENT_MOBILE),
            SVSApiParam(SHOULD_RETURN_BINARY, true)
        )

    // Unified launch function for both MessageTask and BLE scanning
    fun launchDetectSynoCamTask(scanBle: Boolean) {
        // Stop the previous BLE collection and socket so repeated calls do not duplicate results.
        scanJob?.cancel()
        ws?.close()

        ws = SVSWebSocket.Builder(lifecycleOwner)
            .setEndPointList(MESSAGE_TASK_ENDPOINT)
            .putParams(getMessageTaskParam())
            .addOnMessageListener { _, byteString ->
                messageTaskFrames.trySend(byteString)
            }
            .bindWithLifecycle()

        // With scanBle false, only the web socket feeds detection and scanJob stays null.
        scanJob = if (scanBle) {
            viewModelScope.launch {
                synocamBleRepo.getResultFlow(lifecycleOwner)
                    .filterNot { it.scanRecord == null }
                    .filter { it.getSerialNumber().isNotEmpty() }
                    .filter {
                        SynoCamCapability.getBySerialNum(it.getSerialNumber()).isSupportedModel()
                    }
                    .filter { ssCamCandidate -> hasExceededUpdateInterval(ssCamCandidate.getSerialNumber()) }
                    .filterNot { CameraDataManager.getInstance().isExist(it.getSerialNumber()) } // Skip cameras that already exist
                    .collect { scanResult -> onMessageTaskBroadCast(SynoCamBleInfo(scanResult)) }
            }
        } else {
            null
        }
    }

    /**
     * Decode errors are logged and turned into null, which mapNotNull in the init flow skips.
     */
    internal fun ByteString.toSupportedSynoCamInfo(): SynoCamInfo? = try {
        this.toMessageTaskVo()?.synocamFound?.let {
            it.toSynoCamInfo?.takeIf { synoIno ->
                SynoCamCapability.get(synoIno.deviceModel).isSupportedModel()
            }
        }
    } catch (e: Exception) {
        LogUtility.e(tagName, "Failed to decode message broadcast", e)
        null
    }

    /**
     * A serial never handled yet has no timestamp and therefore counts as due.
     */
    internal fun hasExceededUpdateInterval(serialNumber: String): Boolean {
        return lastProcessedTimeStamp[serialNumber]?.let {
            (System.currentTimeMillis() - it) > BLE_CONNECT_PERIOD
        } ?: true
    }

    internal fun onMessageTaskBroadCast(detectedCamInfo: SynoCamCandidate) {
        val serialNumber = detectedCamInfo.serialNumber
        // Update the last processed time
        lastProcessedTimeStamp[serialNumber] = System.currentTimeMillis()

        // A null map ends the call silently.
        val foundCamInfoMap = newSynoCamsField.value ?: return
        val isNewDiscover = !foundCamInfoMap.containsKey(serialNumber)

        viewModelScope.launch {
            try {
                // A new serial is stored; a SynoCamInfo replaces any entry; a BLE result replaces
                // only an earlier BLE entry and never a stored SynoCamInfo.
                if (isNewDiscover ||
                    // Web API cam always has network info, always store it
                    detectedCamInfo is SynoCamInfo ||
                    // override BLE info previously stored for the same device
                    foundCamInfoMap[serialNumber] is SynoCamBleInfo
                ) {
                    if (detectedCamInfo is SynoCamBleInfo) {
                        detectedCamInfo.updateNetworkInfo()
                    }
                    foundCamInfoMap[serialNumber] = detectedCamInfo
                }
                // Replacing an existing entry does not re-post the LiveData, so the listener hears
                // only of new serials.
                if (isNewDiscover) {
                    newSynoCamsField.update()
                }
            } catch (e: Exception) {
                LogUtility.e(tagName, "$serialNumber -> Update network info failed, ignore")
                return@launch
            }
        }
    }

    private suspend fun SynoCamBleInfo.updateNetworkInfo() {
        // Without a network connection the lookup is skipped and the BLE entry is stored without
        // network info.
        if (!isNetworkConnected()) return
        val scwcUseCase = SynoWifiCamConfigUseCase(lifecycleOwner, App.getContext(), scanResult!!)
        if (!this.updateNetworkInfo(scwcUseCase)) {
            throw RuntimeException("Failed to get network info")
        }
    }
}

/**
 * Uses the HTTPS port when the connection is over SSL, otherwise the HTTP port, and marks the
 * result as connectable.
 */
val SynoCamDetectVo.toSynoCamInfo get() =
    camInfo.let {
        SynoCamInfo(
            ipAddr,
            if (it.isConnectionOverSSL()) it.httpsPort else it.httpPort,
            it.isConnectionOverSSL(),
            it.serialNumber
        ).apply {
            mac = it.mac
            deviceModel = it.deviceModel
            isConnectable = true
            wifiSSID = it.wifiSSID
        }
    }

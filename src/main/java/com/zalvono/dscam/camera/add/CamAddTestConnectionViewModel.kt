/*
 * Runs the connection test for selected cameras and opens or closes a punch on each one over BLE.
 * selectedCamFlow carries the selected cameras as a map keyed by Int id. doTestConnection writes
 * the server's auth results into those model objects, re-emits the merged map, and adds the
 * cameras to a finished set. That set is subtracted from the selection to form
 * toPerformTestConnectionCamFlow. doPunch and closePunch build a separate SynoWifiCamConfigUseCase
 * per camera, run all cameras in parallel on the IO dispatcher, and clear each connection
 * afterwards.
 */
package com.zalvono.dscam.camera.add

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.adapter
import com.zalvono.dscam.camera.add.wireless.SynoWifiCamConfigUseCase
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.repositories.CamAuthStatusRepository
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamAuthGetInfoVo.SVSCamAuthGetInfoVos.SVSCamAuthResultVo
import com.zalvono.dscam.webapi.param.camera.auth.SVSCamAuthStartParam
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.firstWithTimeout
import com.zalvono.svslib.core.util.serializeMoshi
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.combine as flowCombine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class CamAddTestConnectionViewModel(
    private val selectedCamFlow: MutableSharedFlow<Map<Int, CamAddModel>>
) : ViewModel(), TagName {

    /**
     * The repository is built lazily, so it is only created when doTestConnection first asks for
     * auth status.
     */
    private val authStatusRepo: CamAuthStatusRepository by lazy {
        CamAuthStatusRepository()
    }

    /**
     * Reads the first entry of the replay cache without suspending, and gives an empty map if
     * nothing has been replayed yet.
     */
    private fun getSelectedCamMap(): Map<Int, CamAddModel> =
        selectedCamFlow.replayCache.getOrNull(0) ?: mapOf()

    /**
     * Cameras whose test has run. It only grows, through the update in doTestConnection, so a
     * camera leaves the pending set once and does not come back while it stays the same object.
     */
    private val finishTestConnectionCamFlow: MutableStateFlow<Set<CamAddModel>> =
        MutableStateFlow(setOf())

    // Selected cameras that have not finished the connection test yet
    val toPerformTestConnectionCamFlow: StateFlow<Set<CamAddModel>> = flowCombine(
        selectedCamFlow.map { it.values.toSet() },
        finishTestConnectionCamFlow
    ) { selected, finished ->
        selected - finished
    }.stateIn(viewModelScope, SharingStarted.Eagerly, setOf())

    /**
     * Takes a snapshot of the pending cameras keyed by id. If two cameras share an id, associateBy
     * keeps the later one.
     */
    suspend fun updateCamConnectivity() {
        doTestConnection(toPerformTestConnectionCamFlow.value.associateBy { it.id })
    }

    /**
     * Returns one (camera, punch state) pair per input camera. The state is null when punch is
     * unsupported or when the timed call produced nothing.
     */
    suspend fun doPunch(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        needDoPunchList: List<CamAddModel>
    ) = withContext(Dispatchers.IO) {
        // Every camera gets its own async, and awaitAll waits for all of them. An exception in one
        // fails the whole call.
        val deferredPunchResult = needDoPunchList.map {
            async {
                LogUtility.i(
                    tagName,
                    it.serialNumber + " -> do punch"
                )
                // This stays null unless the punch is supported and a state arrives within the
                // timeout.
                var punchState: SynoWifiCamServicesDefine.SynocamPunchState? = null
                val connUseCase = SynoWifiCamConfigUseCase(
                    lifecycleOwner,
                    context,
                    !it.needActivation,
                    it.serialNumber,
                    it.bleAddress
                )
                val isSupportPunch = connUseCase.isSupportPunch(it.serialNumber)
                LogUtility.i(
                    tagName,
                    it.serialNumber + " -> isSupportPunch: $isSupportPunch"
                )
                if (isSupportPunch) {
                    // The single suspend call is wrapped in a flow so firstWithTimeout can limit
                    // it to 30 seconds. The code then treats a null result as a timeout.
                    val doPunchFlow = flow {
                        emit(connUseCase.doPunch())
                    }
                    punchState = doPunchFlow.firstWithTimeout(30.seconds) { true }

                    if (punchState == null) {
                        LogUtility.e(tagName, "Synocam do punch timeout.")
                    }
                    // Only SUCCESS fetches the punch result. applyPunchInfo then changes the
                    // camera model in place, and the same object is returned in the pair.
                    if (punchState == SynoWifiCamServicesDefine.SynocamPunchState.SUCCESS) {
                        val punchResult = connUseCase.getPunchResult()
                        if (punchResult != null) {
                            // This JSON is only used for the log line below.
                            val punchJsonStr = serializeMoshi
                                .adapter<SynoWifiCamConfigUseCase.SynocamPunchResult>()
                                .toJson(punchResult)
                            LogUtility.i(
                                tagName,
                                it.serialNumber + " -> punch result: $punchJsonStr"
                            )
                            it.applyPunchInfo(punchResult)
                        }
                    }
                }
                // The connection is cleared whether or not punch was supported or succeeded, as
                // long as nothing above threw.
                connUseCase.clearConnection()
                return@async it to punchState
            }
        }.awaitAll()

        return@withContext deferredPunchResult
    }

    suspend fun closePunch(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        needDoPunchList: List<CamAddModel>
    ) = withContext(Dispatchers.IO) {
        closePunchModels(needDoPunchList, lifecycleOwner, context)
    }

    /**
     * If no encrypt info is available, this returns before emitting or marking anything, so the
     * cameras stay pending.
     */
    suspend fun doTestConnection(selectedMapCache: Map<Int, CamAddModel>) = withContext(Dispatchers.IO) {
        val encryptInfo = SynoUtils.safeFetchEncryptInfo() ?: return@withContext

        // A single request parameter covers all cameras in the map.
        SVSCamAuthStartParam.fromCamAddModelList(
            selectedMapCache.values.toList(),
            encryptInfo
        ).let { param ->
            authStatusRepo.getAuthStatusFlow(param).filterNotNull()
                .collect {
                    // selectedModel comes from the flow's current map, while the update below
                    // targets the map that was passed in. The two can differ.
                    finishMapping(it) { listIndex, authStatus, selectedModel, rollbackUrl, _ ->
                        val appendCamData = SVSCamAuth.makeAppendAddCamDataWithAuthStatus(
                            selectedModel?.ownerDsId ?: 0, authStatus?.result
                        )
                        val data = authStatus?.result

                        // The id at listIndex is the result's tmpId. For example, a result with
                        // tmpId 5 updates selectedMapCache[5], and an id missing from the map is
                        // ignored.
                        selectedMapCache[authStatus?.server_id_list?.getOrNull(listIndex)]?.apply {
                            if (data != null) {
                                authStatusInfo = data
                                // An empty or missing rtsp_url keeps the camera's existing URL.
                                ffmpegRtspUrl = authStatus?.rtsp_url?.takeIf { s -> s != "" } ?: ffmpegRtspUrl
                            } else if (authStatus?.result_msg.orEmpty().isNotEmpty()) {
                                authStatusInfo = CamAuthStatusResponse(
                                    error = authStatus?.result_msg.orEmpty()
                                )
                            } else {
                                // Used when the result has neither data nor a message.
                                error = SynoError.Dscam.DSCAM_780
                            }
                            // appendCamData is set in all three branches.
                            this.appendCamData = appendCamData
                        }
                    }
                }
        }

        // Entries from selectedMapCache replace those with the same key. For example, {1:A, 2:B} +
        // {2:B'} gives {1:A, 2:B'}.
        selectedCamFlow.emit(getSelectedCamMap() + selectedMapCache)
        // Every camera passed in is marked finished, even if the server returned nothing for it.
        finishTestConnectionCamFlow.update { it + selectedMapCache.values }
    }

    /**
     * Hands one server result to [block] per camera it covers: its list index, the result, the
     * selected camera with that id and the RTSP URL that camera had before, and the camera name.
     */
    private inline fun finishMapping(
        resultVo: SVSCamAuthResultVo,
        block: (Int, CamAuthStatusResult?, CamAddModel?, String?, String) -> Unit
    ) {
        // Each server result covers exactly one id, so the loop below calls block once per result.
        val authStatus = CamAuthStatusResult(
            server_id_list = listOf(resultVo.tmpId),
            result = resultVo.result?.let { CamAuthStatusResponse(it) }
        )
        authStatus.server_id_list.forEachIndexed { listIndex, id ->
            val selectedModel = getSelectedCamMap()[id]
            block(listIndex, authStatus, selectedModel, selectedModel?.ffmpegRtspUrl, resultVo.name)
        }
    }

    /** Closes the punch each camera opened, over its own BLE connection. */
    private suspend fun closePunchModels(
        models: List<CamAddModel>,
        lifecycleOwner: LifecycleOwner,
        context: Context
    ) = coroutineScope {
        // coroutineScope waits for every close to finish, and a failure in one cancels the others.
        models.map {
            async {
                LogUtility.i(tagName, it.serialNumber + " -> close punch")
                val connUseCase = SynoWifiCamConfigUseCase(
                    lifecycleOwner,
                    context,
                    !it.needActivation,
                    it.serialNumber,
                    it.bleAddress
                )
                // closePunch is followed by clearConnection, so each camera's BLE connection is
                // released after use.
                connUseCase.closePunch()
                connUseCase.clearConnection()
            }
        }.awaitAll()
    }
}

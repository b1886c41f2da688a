/*
 * Backs a camera's detection settings screen. It loads motion, audio, tampering and smart
 * detection state from the camera and IVA web APIs, exposes each on/off switch as observable
 * LiveData, and writes switch changes back to the server. Smart detection covers the intrusion
 * fence and the people/vehicle zones. initData first fetches all four settings in parallel, then
 * registers observers on the enable fields, then calls the parent initData; after that, each
 * change to an enable field becomes a save request. The motion area, zone areas and fence line are
 * merged into one overlay list, with the motion area and fence line included only while their
 * switch is on.
 */
package com.zalvono.dscam.cameraedit

import android.app.Application
import android.os.Bundle
import androidx.core.util.component1
import androidx.core.util.component2
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.cameraedit.CamEditDefine.DetectionSource
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.synoplayer.overlay.MotionDetectionArea
import com.zalvono.dscam.vos.svswebapi.camera.edit.SVSCamAudioEnumVo
import com.zalvono.dscam.vos.svswebapi.camera.edit.SVSCamMotionEnumVo
import com.zalvono.dscam.vos.svswebapi.camera.edit.SVSCamTamperingEnumVo
import com.zalvono.dscam.vos.svswebapi.iva.SVSIVAListVo
import com.zalvono.dscam.vos.svswebapi.iva.SVSIVASaveVo
import com.zalvono.dscam.webapi.SVSCamApiBehavior
import com.zalvono.dscam.webapi.SVSIVAApiBehavior
import com.zalvono.dscam.webapi.manager.SVSCamApiManager
import com.zalvono.dscam.webapi.manager.SVSIVAApiManager
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamADSaveParam
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamMDSaveParam
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamTDSaveParam
import com.zalvono.dscam.webapi.param.camera.edit.SVSIVAGetInfoParam
import com.zalvono.dscam.webapi.param.iva.SVSIVAEnableParam
import com.zalvono.dscam.webapi.param.iva.SVSIVAIntrusionSaveParam
import com.zalvono.svs.synoplayer.overlay.OverlayElement
import com.zalvono.svs.synoplayer.overlay.geometry.OverlayArea
import com.zalvono.svs.synoplayer.overlay.geometry.OverlayLine
import com.zalvono.svslib.core.define.SVSDVADefine.DVAAnalyzeType
import com.zalvono.svslib.core.define.SVSDVADefine.DVAObjectDirection
import com.zalvono.svslib.core.define.SVSDVADefine.DVARegionType
import com.zalvono.svslib.core.vos.BasicVo
import com.zalvono.svslib.ui.bind.observeForeverWithoutInitialTrigger
import com.zalvono.svslib.ui.utils.updateField
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import com.zalvono.dscam.webapi.manager.query

class CamDetectSettingsViewModel(application: Application) : CamViewModel(application) {

    // smart detection task
    private var isIntrusionTaskInited: Boolean = false
    /**
     * Id of the camera's virtual-fence task, set by fetchSmartDetectionInfo and sent when toggling
     * that task; it keeps its last value (initially 0) when no fence task is found, so it only
     * means something while isIntrusionTaskInited is true.
     */
    private var intrusionDetectionTaskId: Int = 0

    // Intrusion Detection
    private val enableIntrusionDetectionField: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Exposes only the observe function of the private field, so views can watch the switch but
     * must change it through updateIntrusionDetectionEnable.
     */
    val observeIntrusionDetection get() = enableIntrusionDetectionField::observe

    // Motion Detection
    private val enableMDField = MutableLiveData(false)
    val observeMDEnable get() = enableMDField::observe

    // Audio Detection
    private val enableADField = MutableLiveData(false)
    val observeADEnable get() = enableADField::observe

    // Tampering Detection
    private val enableTDField = MutableLiveData(false)
    val observeTDEnable get() = enableTDField::observe

    // smart detection area
    private val peopleVehicleOverlayListField = MutableLiveData<List<OverlayArea>>()
    /**
     * Current zone areas, or null before the first smart-detection fetch sets them; the overlay
     * mediator treats null as an empty list.
     */
    private val peopleVehicleOverlayList get() = peopleVehicleOverlayListField.value

    // intrusion detection
    private val intrusionOverlayField = MutableLiveData<OverlayLine?>()
    private val intrusionOverlay get() = intrusionOverlayField.value
    /**
     * Fence line as it should be drawn, re-evaluated when either the switch or the line changes:
     * the line while intrusion detection is on, null otherwise. The !! relies on the enable field
     * starting at false.
     */
    private val intrusionOverlayDisplayField: MediatorLiveData<OverlayLine?> =
        MediatorLiveData<OverlayLine?>().apply {
            addSource(enableIntrusionDetectionField) { isEnable ->
                value = if (isEnable) intrusionOverlay else null
            }
            addSource(intrusionOverlayField) { overlay ->
                value = if (!enableIntrusionDetectionField.value!!) null else overlay
            }
        }

    // motion detection
    private val motionDetectOverlayField: MutableLiveData<MotionDetectionArea?> =
        MutableLiveData()
    private val motionDetectOverlay get() = motionDetectOverlayField.value
    /**
     * Same gating for the motion area: when updateMDEnable(false) runs, the display value becomes
     * null and the area drops out of the overlay list, and switching back on restores the last
     * fetched area.
     */
    private val motionDetectOverlayDisplayField: MediatorLiveData<MotionDetectionArea?> =
        MediatorLiveData<MotionDetectionArea?>().apply {
            addSource(enableMDField) { isEnable ->
                value = if (isEnable) motionDetectOverlay else null
            }
            addSource(motionDetectOverlayField) { customArea ->
                value = if (!enableMDField.value!!) null else customArea
            }
        }

    // overlays to display: motion area, smart detection areas, intrusion line
    private val overlayListField = MediatorLiveData<List<OverlayElement>>().apply {
        addSource(peopleVehicleOverlayListField) { areaElements ->
            value = listOfNotNull<OverlayElement>(motionDetectOverlayDisplay) + (areaElements ?: listOf()) +
                listOfNotNull(intrusionOverlayDisplay)
        }
        addSource(intrusionOverlayDisplayField) { intrusionElement ->
            value = listOfNotNull<OverlayElement>(motionDetectOverlayDisplay) + (peopleVehicleOverlayList ?: listOf()) +
                listOfNotNull(intrusionElement)
        }
        addSource(motionDetectOverlayDisplayField) { mdElement ->
            value = listOfNotNull<OverlayElement>(mdElement) + (peopleVehicleOverlayList ?: listOf()) +
                listOfNotNull(intrusionOverlayDisplay)
        }
    }

    val observerOverlayList get() = overlayListField::observe

    /**
     * Getters without backing fields, so reading them inside overlayListField's callbacks returns
     * the mediators' current values at that moment.
     */
    private val intrusionOverlayDisplay get() = intrusionOverlayDisplayField.value
    private val motionDetectOverlayDisplay get() = motionDetectOverlayDisplayField.value

    override fun initData(
        camModel: CamModel,
        bundle: Bundle,
        callBack: ((Bundle) -> Unit)?
    ) {
        // Fetching before bindObserver means the loaded switch values are written to the enable
        // fields before the save observers are registered. The parent initData, and with it the
        // callback, runs only after both steps.
        viewModelScope.launch {
            fetchData(camModel)
            bindObserver()
            super.initData(camModel, bundle, callBack)
        }
    }

    /**
     * The first resume is covered by initData's own fetch, so only later resumes reload the
     * settings from the server.
     */
    override suspend fun onResumeLoad(isFirstResumeLoad: Boolean) {
        if (isFirstResumeLoad.not()) {
            val camModel = this.camModel
            camModel?.let { fetchData(it) }
        }
    }

    fun updateIntrusionDetectionEnable(isEnable: Boolean) {
        enableIntrusionDetectionField.updateField(isEnable)
    }

    fun updateMDEnable(isEnable: Boolean) {
        enableMDField.updateField(isEnable)
    }

    fun updateADEnable(isEnable: Boolean) {
        enableADField.updateField(isEnable)
    }

    fun updateTDEnable(isEnable: Boolean) {
        enableTDField.updateField(isEnable)
    }

    /**
     * Runs the four reads concurrently in viewModelScope and suspends until all complete. Motion,
     * audio and tampering are keyed by camModel.id, while smart detection uses camIdOnHost.
     */
    private suspend fun fetchData(camModel: CamModel) {
        listOf(
            viewModelScope.async { fetchMDInfo(camModel.id) },
            viewModelScope.async { fetchADInfo(camModel.id) },
            viewModelScope.async { fetchTDInfo(camModel.id) },
            viewModelScope.async { fetchSmartDetectionInfo(camModel.camIdOnHost) },
        ).awaitAll()
    }

    /**
     * Forwards each enable field's changes to its save method. The intrusion save is a suspend
     * function, so it is launched here, while the other three saves launch their own coroutine.
     */
    private fun bindObserver() {
        enableIntrusionDetectionField.observeForeverWithoutInitialTrigger { isEnable ->
            viewModelScope.launch { saveIntrusionDetectionEnable((isEnable)) }
        }
        enableMDField.observeForeverWithoutInitialTrigger { isEnable -> saveMDEnable(isEnable) }
        enableADField.observeForeverWithoutInitialTrigger { isEnable -> saveADEnable(isEnable!!) }
        enableTDField.observeForeverWithoutInitialTrigger { isEnable -> saveTDEnable(isEnable!!) }
    }

    private suspend fun fetchMDInfo(camId: Int) {
        val response = SVSCamApiManager.query<SVSCamMotionEnumVo>(
            behavior = SVSCamApiBehavior.GET_MOTION_DETECTION_SETTING,
            param = SVSCamSimpleIdParam(camId, SVSCamSimpleIdParam.CamParamKey.CAMID)
        ).response

        val mdParam = response?.data?.mdParam
        mdParam?.let {
            // getCamDetectMatrix supplies the detection grid width and height, destructured as a
            // pair, which parseArea needs to interpret synocamDetRegion.
            val (width, height) = getCamDetectMatrix()
            val motionArea: MotionDetectionArea =
                MotionDetectionArea.parseArea(it.synocamDetRegion, width, height).apply {
                    isFocusable = false
                }
            motionDetectOverlayField.value = motionArea
            // Any source other than DISABLE counts as enabled. If the response or mdParam is
            // missing, neither the area nor the switch is touched.
            updateMDEnable(it.source != DetectionSource.DISABLE)
        }
    }

    private suspend fun fetchADInfo(camId: Int) {
        val response = SVSCamApiManager.query<SVSCamAudioEnumVo>(
            behavior = SVSCamApiBehavior.GET_AUDIO_DETECTION_SETTING,
            param = SVSCamSimpleIdParam(camId, SVSCamSimpleIdParam.CamParamKey.CAMID)
        ).response

        val source = response?.data?.adParam?.source
        // A missing source leaves the audio switch at its current value rather than turning it
        // off.
        source?.let { updateADEnable(source != DetectionSource.DISABLE) }
    }

    private suspend fun fetchTDInfo(camId: Int) {
        val response = SVSCamApiManager.query<SVSCamTamperingEnumVo>(
            behavior = SVSCamApiBehavior.GET_TAMPERING_DETECTION_SETTING,
            param = SVSCamSimpleIdParam(camId, SVSCamSimpleIdParam.CamParamKey.CAMID)
        ).response

        val source = response?.data?.tdParam?.source
        // As with audio, the tampering switch changes only when the response carries a source.
        source?.let { updateTDEnable(source != DetectionSource.DISABLE) }
    }

    private suspend fun fetchSmartDetectionInfo(camIdOnHost: Int) {
        val response = SVSIVAApiManager.query<SVSIVAListVo>(
            behavior = SVSIVAApiBehavior.GET_IVA_TASK,
            param = SVSIVAGetInfoParam(camIdOnHost)
        ).response

        val ivaDataVo = response?.data
        val taskVoList = ivaDataVo?.task
        taskVoList?.let { taskList ->
            isIntrusionTaskInited = false
            // Only tasks for this camera are applied. If several tasks share an analyze type, the
            // last one in the list wins, because each overwrites the same fields.
            taskList.filter { it.cameraId == camIdOnHost }.forEach { taskVo ->
                when (taskVo.analyzeType) {
                    DVAAnalyzeType.NON_IDLE_ZONE -> {
                        // Only the first detectRegionCount entries of detectRegion are used. For
                        // example, with five entries and a count of 2, two OverlayArea objects are
                        // built and the rest are ignored.
                        peopleVehicleOverlayListField.value = taskVo.detectRegion.subList(
                            fromIndex = 0,
                            toIndex = taskVo.detectRegionCount
                        ).map { snakeArray ->
                            OverlayArea(snakeArray).apply {
                                // Areas of an EXCLUDE-type task are drawn with the secondary
                                // colour to set them apart from included areas.
                                useSecondaryAreaColor =
                                    taskVo.regionType == DVARegionType.EXCLUDE
                            }
                        }
                    }
                    DVAAnalyzeType.VIRTUAL_FENCE -> {
                        isIntrusionTaskInited = true
                        intrusionDetectionTaskId = taskVo.id
                        updateIntrusionDetectionEnable(taskVo.enable)
                        parseOverlayLine(taskVo)
                    }
                    else -> Unit
                }
            }

            // With no fence task the switch is forced off, so the UI does not show intrusion
            // detection as on without a task behind it.
            if (isIntrusionTaskInited.not()) {
                updateIntrusionDetectionEnable(false)
            }
        }
    }

    private suspend fun saveIntrusionDetectionEnable(isEnable: Boolean) {
        // An existing task is enabled or disabled by its id; the response of that call is not
        // examined here.
        if (isIntrusionTaskInited) {
            SVSIVAApiManager.query<SVSIVASaveVo>(
                behavior = SVSIVAApiBehavior.ENABLE_IVA_TASK,
                param = SVSIVAEnableParam(
                    taskId = intrusionDetectionTaskId,
                    isEnable = isEnable
                )
            )
        } else {
            // Without a task, switching off has nothing to change. Switching on creates a new
            // intrusion task on the camera's owning host.
            if (isEnable == false) return

            val camModel = this.camModel ?: return
            val ownerDsId = camModel.ownerDsId
            val camIdOnHost = this.camModel?.camIdOnHost ?: return
            val result = SVSIVAApiManager.query<SVSIVASaveVo>(
                behavior = SVSIVAApiBehavior.SAVE_IVA_TASK,
                param = SVSIVAIntrusionSaveParam(
                    dsId = ownerDsId,
                    camId = camIdOnHost,
                    isEnable = true,
                )
            ).response
            if (result?.isSuccess == true) {
                // Re-fetching after a successful create picks up the new task's id and fence line
                // and sets isIntrusionTaskInited. The next toggle then goes through the enable
                // branch instead of creating another task.
                fetchSmartDetectionInfo(camIdOnHost)
            }
        }
    }

    private fun saveMDEnable(isEnable: Boolean) {
        // Does nothing when no camModel is set. Otherwise the request runs in its own coroutine,
        // and the caller gets no result.
        camModel?.let { camModel ->
            val camId = camModel.id
            viewModelScope.launch {
                val response = SVSCamApiManager.query<BasicVo>(
                    behavior = SVSCamApiBehavior.SAVE_MOTION_DETECTION_SETTING,
                    param = SVSCamMDSaveParam(
                        camId = camId,
                        isEnable = isEnable
                    )
                ).response
                response?.isSuccess
            }
        }
    }

    private fun saveADEnable(isEnable: Boolean) {
        // Same pattern as saveMDEnable, against the audio detection endpoint.
        camModel?.let { camModel ->
            val camId = camModel.id
            viewModelScope.launch {
                val response = SVSCamApiManager.query<BasicVo>(
                    behavior = SVSCamApiBehavior.SAVE_AUDIO_DETECTION_SETTING,
                    param = SVSCamADSaveParam(
                        camId = camId,
                        isEnable = isEnable
                    )
                ).response
                response?.isSuccess
            }
        }

    }

    private fun saveTDEnable(isEnable: Boolean) {
        // Same pattern as saveMDEnable, against the tampering detection endpoint.
        camModel?.let { camModel ->
            val camId = camModel.id
            viewModelScope.launch {
                val response = SVSCamApiManager.query<BasicVo>(
                    behavior = SVSCamApiBehavior.SAVE_TAMPERING_DETECTION_SETTING,
                    param = SVSCamTDSaveParam(
                        camId = camId,
                        isEnable = isEnable
                    )
                ).response
                response?.isSuccess
            }
        }
    }

    /**
     * fenceDirFlag is tested once per direction. Both flags give no indicator, only IN gives
     * Clockwise, and every other case, including only OUT or neither flag, gives AntiClockwise.
     */
    private fun parseOverlayLine(ivaTaskVo: SVSIVAListVo.SVSIVADataVo.SVSIVATaskVo) {
        val fenceLine = OverlayLine(ivaTaskVo.fenceLine)
        val directIn =
            DVAObjectDirection.DIRECTION_IN.isEnable(ivaTaskVo.fenceDirFlag)
        val directOut =
            DVAObjectDirection.DIRECTION_OUT.isEnable(ivaTaskVo.fenceDirFlag)
        fenceLine.directionIndicatorVisibility =
            when {
                directIn && directOut -> OverlayLine.DirectionIndicatorVisibility.None
                directIn -> OverlayLine.DirectionIndicatorVisibility.Clockwise
                else -> OverlayLine.DirectionIndicatorVisibility.AntiClockwise
            }
        // Publishing the line goes through intrusionOverlayDisplayField, so it reaches the overlay
        // list only while intrusion detection is enabled.
        intrusionOverlayField.value = fenceLine
    }
}

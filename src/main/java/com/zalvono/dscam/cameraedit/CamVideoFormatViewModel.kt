/*
 * Backs the camera video-format screen. It loads the camera's capability record and its current
 * stream, codec, audio and video-mode settings from the server into LiveData fields that the
 * screen observes, and sends each setting back when it changes. initData fetches capabilities
 * alongside the video-mode options and calls the base initialization only after the capability
 * query ends. onResumeLoad reloads the camera status on every resume and, on the first resume
 * only, attaches observers that save codec and audio changes. The stored capability record
 * supplies the VBR range, the audio type sent with audio saves and the resolution maps handed to
 * the stream editor.
 */
package com.zalvono.dscam.cameraedit

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.adapter
import com.zalvono.dscam.cameraedit.CamEditDefine.BitrateControlMode
import com.zalvono.dscam.cameraedit.CamEditDefine.StreamCondition
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.synocam.SynoCamCapability
import com.zalvono.dscam.synocam.SynoCamCodecOptimization
import com.zalvono.dscam.tasks.camera.SrvCameraStatusTask
import com.zalvono.dscam.utils.CameraCapabilitiesUtil
import com.zalvono.dscam.webapi.SVSCamApiBehavior
import com.zalvono.dscam.webapi.SynoCamEditApiBehavior
import com.zalvono.dscam.webapi.manager.SVSCamApiManager
import com.zalvono.dscam.webapi.manager.SynoCamEditApiManager
import com.zalvono.dscam.webapi.param.camera.SVSCamCapParam
import com.zalvono.dscam.webapi.param.camera.synocam.SynoCamChangeAudioSettingsParam
import com.zalvono.dscam.webapi.param.camera.synocam.SynoCamChangeVideoCodecParam
import com.zalvono.dscam.webapi.param.camera.synocam.SynoCamSetVideoSettingParam
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.util.serializeMoshi
import com.zalvono.svslib.core.vos.cam.SVSCamCapVo
import com.zalvono.svslib.core.vos.cam.SVSCamListVo.SVSCamsVo.SVSCamVo
import com.zalvono.svslib.core.vos.cam.SVSCamListVo.SVSCamsVo.SVSCamVo.StreamInfoVo
import com.zalvono.svslib.ui.bind.RestorableLiveData
import com.zalvono.svslib.ui.bind.observeForeverWithoutInitialTrigger
import com.zalvono.svslib.ui.utils.updateField
import kotlinx.coroutines.launch
import com.zalvono.dscam.webapi.manager.query

class CamVideoFormatViewModel(application: Application) : CamViewModel(application) {

    /**
     * Intent extra keys under which goto passes JSON strings to the stream-editing screen.
     */
    companion object {
        const val STREAM_PROFILE = "streamProfile"
        const val FPS_MAP_BY_RESO = "fpsMap"
        const val CBR_MAP_BY_RESO = "cbrMap"
        const val VBR_MAP_BY_RESO = "vbrMap"
    }

    /**
     * Snapshot of one stream profile, shown on screen and serialized as the STREAM_PROFILE extra;
     * createStreamInfo sets every field, so the quality and bitrate defaults only apply to other
     * constructions.
     */
    data class StreamInfo(
        val stmCondition: StreamCondition,
        val streamNum: Int,
        val quality: Int = 5,
        val bitrate: Int = -1,
        val fps: Int,
        val resolution: String,
        val bitrateCtrlMode: BitrateControlMode
    )

    private val hqStreamInfoField = MutableLiveData<StreamInfo>()
    val observeHqStreamInfo = hqStreamInfoField::observe

    private val balancedStreamInfoField = MutableLiveData<StreamInfo>()
    val observeBalancedStreamInfo = balancedStreamInfoField::observe

    private val supportVideoCodecField = MutableLiveData(listOf(CamDefine.VideoType.H264))
    val observeSupportVideoCodec = supportVideoCodecField::observe

    private val videoCodecField = MutableLiveData(CamDefine.VideoType.H264)
    val observeVideoCodec = videoCodecField::observe

    private val videoSmartCodecField = MutableLiveData(SynoCamCodecOptimization.Disable)
    val observeVideoSmartCodec = videoSmartCodecField::observe

    private val supportVideoSmartCodecField = MutableLiveData<Boolean>(false)
    val observeSupportVideoSmartCodec = supportVideoSmartCodecField::observe

    private val enableAudioField = RestorableLiveData(false)
    val observeHasAudio = enableAudioField::observe

    /**
     * Reads a null value as false, so the audio observers always send a definite true or false.
     */
    private val enableAudio
        get() = enableAudioField.value ?: false

    private val enableDenoiseField = MutableLiveData(false)
    val observeHasAudioDenoise = enableDenoiseField::observe

    private val enableDenoise
        get() = enableDenoiseField.value ?: false

    private val videoModeOptionsField = MutableLiveData<List<String>>()
    val observeVideoModeOptions = videoModeOptionsField::observe

    private val videoModeField = MutableLiveData<String>()
    val observeVideoMode = videoModeField::observe

    /**
     * Capability record of the first camera in the capability response, set in initData; while it
     * is null, getVbrRange, goto and audio saves return without doing anything.
     */
    private var camCap: SVSCamCapVo.CamCapVo? = null

    /** Called when the server refuses a codec or sound change, or the request fails. */
    var onSaveFailed: () -> Unit = {}

    /**
     * Builds a range from the first and last entries of the stream's quality list, so [1, 3, 5]
     * gives 1..5; it returns null when the capability record, camera model or list is missing,
     * treats the list as ordered, and an empty list makes first() throw.
     */
    fun getVbrRange(streamNum: Int): IntRange? {
        return camCap?.toVbrQualityList(camModel ?: return null, streamNum)?.let {
            it.first()..it.last()
        }
    }

    /**
     * The two launches run independently, so video-mode options may arrive before or after the
     * capabilities; super.initData runs only after the capability query returns, whatever its
     * result.
     */
    override fun initData(camModel: CamModel, bundle: Bundle, callBack: ((Bundle) -> Unit)?) {
        viewModelScope.launch {
            updateVideoModeOptions(camModel)
        }
        viewModelScope.launch {
            SVSCamApiManager.query(SVSCamApiBehavior.GET_CAM_CAP, SVSCamCapParam(camModel)).run {
                (response as SVSCamCapVo?)?.data?.camCap?.firstOrNull()?.also { camCap ->
                    this@CamVideoFormatViewModel.camCap = camCap
                    // Maps each capability entry's vt value to a codec type, replacing the
                    // H264-only default list.
                    camCap.videoCapList.map { CamDefine.VideoType.get(it.vt) }.also {
                        supportVideoCodecField.updateField(it)
                    }
                    camCap.codecOptimizationCap.also {
                        // Smart codec is offered only when the camera reports at least one
                        // optimization option.
                        supportVideoSmartCodecField.updateField(it.isNotEmpty())
                    }
                }
            }
            super.initData(camModel, bundle, callBack)
        }
    }

    /**
     * Waits for camera capabilities before reading the model's supported modes; a null or empty
     * list leaves the options field without a value.
     */
    private suspend fun updateVideoModeOptions(camModel: CamModel) {
        CameraCapabilitiesUtil.awaitCameraCapabilities()
        val supportModes = SynoCamCapability.get(camModel.deviceModel).aspectRatioFovs
        if (!supportModes.isNullOrEmpty()) {
            videoModeOptionsField.updateField(supportModes)
        }
    }

    /**
     * The status reload runs on every resume; on the first resume it finishes before the observers
     * below are attached, so the loaded values are already in place at that point.
     */
    override suspend fun onResumeLoad(isFirstResumeLoad: Boolean) {
        fetchCamInfo()
        if (isFirstResumeLoad) {
            // Save each setting as soon as the user changes it
            videoCodecField.observeForeverWithoutInitialTrigger {
                // Each change launches its own request; the audio observers read the current value
                // through the getter and pass only the changed setting, leaving the other argument
                // null.
                viewModelScope.launch {
                    saveVideoCodec(codec = it)
                }
            }
            videoSmartCodecField.observeForeverWithoutInitialTrigger {
                viewModelScope.launch {
                    saveVideoCodec(videoSmartCodec = it)
                }
            }
            enableAudioField.observeForeverWithoutInitialTrigger {
                viewModelScope.launch {
                    saveAudioSettings(enableAudio = enableAudio)
                }
            }
            enableDenoiseField.observeForeverWithoutInitialTrigger {
                viewModelScope.launch {
                    saveAudioSettings(enableDenoise = enableDenoise)
                }
            }
        }
    }

    /**
     * Copies the first returned camera into the camera model and into this screen's fields; with
     * no camera in the response nothing changes.
     */
    private suspend fun fetchCamInfo() {
        val camModel = this.camModel ?: return
        // Only the first camera in the response is used; none comes back once it is deleted.
        val (camListVo, _) = SrvCameraStatusTask(camModel).query()
        camListVo?.data?.cameras?.firstOrNull()?.also { svsCamVo ->
            camModel.updateStreamInfo(svsCamVo)
            svsCamVo.stmInfo.forEach {
                updateStreamInfo(svsCamVo, it)
            }
            videoModeField.updateField(svsCamVo.camFov)
            // A missing codec name is looked up as an empty string, and a missing audio flag
            // counts as off.
            updateVideoCodec(CamDefine.VideoType.get(svsCamVo.additional?.video?.videoCodec ?: ""))
            updateVideoSmartCodec(SynoCamCodecOptimization.get(svsCamVo.detailInfo?.camCodecOptimization ?: ""))
            updateEnableAudio(svsCamVo.additional?.video?.hasAudio ?: false)
            updateEnableAudioDenoise(svsCamVo.blAudioDenoiseEnabled)
        }
    }

    /**
     * Sends one codec change with the other argument left null; a failed or null response calls
     * the onSaveFailed property, and the loading flag is cleared on every path.
     */
    private suspend fun saveVideoCodec(codec: CamDefine.VideoType? = null, videoSmartCodec: SynoCamCodecOptimization? = null) {
        setLoading(true)
        // If the camera model is missing, the function returns early but still clears the loading
        // flag so the spinner does not stay on. A null response counts as a failure.
        SynoCamEditApiManager.query(
            SynoCamEditApiBehavior.CHANGE_VIDEO_CODEC,
            SynoCamChangeVideoCodecParam(
                camModel?.camIdOnHost ?: return setLoading(false),
                codec,
                videoSmartCodec
            )
        ).response.let { if (it?.isSuccess() != true) onSaveFailed() }
        setLoading(false)
    }

    /**
     * The audio type comes from the capability record's default audio value, so an audio change
     * made before initData has stored camCap returns at once, with no request and no onSaveFailed
     * call.
     */
    private suspend fun saveAudioSettings(enableAudio: Boolean? = null, enableDenoise: Boolean? = null) {
        setLoading(true)
        SynoCamEditApiManager.query(
            SynoCamEditApiBehavior.CHANGE_AUDIO_SETTINGS,
            SynoCamChangeAudioSettingsParam(
                camModel?.camIdOnHost ?: return setLoading(false),
                (camCap ?: return setLoading(false)).let { CamDefine.AudioType.get(it.defAudio.toInt()) },
                enableAudio,
                enableDenoise
            )
        ).response.let { if (it?.isSuccess() != true) onSaveFailed() }
        setLoading(false)
    }

    /**
     * Uses the callback passed in rather than the onSaveFailed property; on success it reloads the
     * camera status, so the stream, mode, codec and audio fields are refreshed after the mode
     * change.
     */
    fun saveVideoMode(fov: String, onSaveFailed: () -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            SynoCamEditApiManager.query(
                SynoCamEditApiBehavior.CHANGE_VIDEO_MODE,
                SynoCamSetVideoSettingParam(
                    camModel?.camIdOnHost ?: return@launch setLoading(false),
                    fov
                )
            ).response.let {
                if (it?.isSuccess() != true) {
                    onSaveFailed()
                } else {
                    fetchCamInfo()
                }
            }
            setLoading(false)
        }
    }

    /**
     * Opens the stream editor only when the profile is high quality or balanced, its stream info,
     * the capability record and the camera model all exist, and the stream's current resolution is
     * a key of the fps map; otherwise it does nothing.
     */
    fun goto(target: Class<out Activity>, profile: StreamCondition) {
        val info = streamInfoOf(profile) ?: return
        val camCap = camCap ?: return
        val camModel = this.camModel ?: return
        val resoSet = camCap.toFpsListMapByResolution(camModel, info.streamNum)
        if (resoSet == null || info.resolution !in resoSet) {
            return
        }
        goto(target) {
            // Each extra is a JSON string: the stream info, the resolution-to-fps map, the
            // resolution-to-CBR map and the VBR quality list, which may be written as null.
            it.putExtra(STREAM_PROFILE, serializeMoshi.adapter<StreamInfo>().toJson(info))
            it.putExtra(FPS_MAP_BY_RESO, serializeMoshi.adapter<Map<String, List<Int>>>().toJson(resoSet))
            it.putExtra(CBR_MAP_BY_RESO, serializeMoshi.adapter<Map<String, List<Int>>>()
                .toJson(camCap.toCbrRangeMapByResolution(camModel, info.streamNum))
            )
            it.putExtra(VBR_MAP_BY_RESO, serializeMoshi.adapter<List<Int>?>()
                .toJson(camCap.toVbrQualityList(camModel, info.streamNum))
            )
        }
    }

    /**
     * Low bandwidth and any other condition map to null, which makes goto stop.
     */
    private fun streamInfoOf(profile: StreamCondition) = when (profile) {
        StreamCondition.HIGH_QUALITY -> hqStreamInfoField.value
        StreamCondition.BALANCED -> balancedStreamInfoField.value
        else -> null
    }

    fun updateVideoCodec(codec: CamDefine.VideoType) {
        videoCodecField.updateField(codec)
    }

    fun updateVideoSmartCodec(codecOptimization: SynoCamCodecOptimization) {
        videoSmartCodecField.updateField(codecOptimization)
    }

    fun updateEnableAudio(isEnabled: Boolean?) {
        enableAudioField.updateField(isEnabled ?: false)
    }

    /**
     * Unlike updateEnableAudio, null is not replaced with false here; the enableDenoise getter
     * reads a null value as false.
     */
    fun updateEnableAudioDenoise(isEnabled: Boolean?) {
        enableDenoiseField.updateField(isEnabled)
    }

    /**
     * Streams are routed by StreamCondition.get, so if several entries share a condition, the last
     * one processed wins.
     */
    private fun updateStreamInfo(res: SVSCamVo, stmInfo: StreamInfoVo) {
        when (StreamCondition.get(stmInfo.type)) {
            StreamCondition.HIGH_QUALITY -> hqStreamInfoField.updateField(createStreamInfo(res, stmInfo))
            StreamCondition.BALANCED -> balancedStreamInfoField.updateField(createStreamInfo(res, stmInfo))
            // low bandwidth streams are ignored
            else -> return
        }
    }

    private fun createStreamInfo(res: SVSCamVo, stmInfo: StreamInfoVo): StreamInfo {
        val stmCondition = StreamCondition.get(stmInfo.type)
        val streamNum = stmInfo.stmNo
        // Keeps only the digits of the quality string, so "ab12" gives 12; a string with no digits
        // makes toInt throw NumberFormatException.
        val quality = stmInfo.quality.filter { it.isDigit() }.toInt()
        val bitrate = stmInfo.quality.filter { it.isDigit() }.toInt()
        val fps = stmInfo.fps
        val resolution = stmInfo.resolution
        // Each condition reads its own bitrate-control field from the camera's detail info, using
        // 0 when the detail info is absent.
        val bitrateCtrlMode = when (stmCondition) {
            StreamCondition.HIGH_QUALITY -> BitrateControlMode.get(res.detailInfo?.camRecBitrateCtrl ?: 0)
            StreamCondition.BALANCED -> BitrateControlMode.get(res.detailInfo?.camLiveBitrateCtrl ?: 0)
            StreamCondition.LOW_BANDWIDTH -> BitrateControlMode.get(res.detailInfo?.camMobileBitrateCtrl ?: 0)
        }
        return StreamInfo(stmCondition, streamNum, quality, bitrate, fps, resolution, bitrateCtrlMode)
    }
}

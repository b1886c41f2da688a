/*
 * Holds the editable settings of one camera stream profile and sends them to the server. initData
 * reads a stream info JSON and per-resolution maps from the Bundle, fills the option lists and
 * selects the current values. It then calls apply() on every restorable field before the base
 * setup runs. Picking a resolution swaps in that resolution's fps list and CBR range, and
 * re-centres the fps and, in constant mode, the bitrate. saveStreamProfile sends a request only
 * when isDirty reports a change.
 */
package com.zalvono.dscam.cameraedit

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.tasks.ApiResponse
import com.zalvono.dscam.webapi.SynoCamEditApiBehavior
import com.zalvono.dscam.webapi.manager.SynoCamEditApiManager
import com.zalvono.dscam.webapi.param.camera.synocam.SynoCamChangeStreamProfileParam
import com.zalvono.svslib.core.util.fromJson
import com.zalvono.svslib.core.vos.BasicVo
import com.zalvono.svslib.ui.bind.RestorableLiveData
import com.zalvono.svslib.ui.utils.updateField
import kotlinx.coroutines.launch
import com.zalvono.dscam.webapi.manager.query
import com.zalvono.svslib.core.vos.cam.toResolutionPixels

class CamStreamProfileViewModel(application: Application) : CamViewModel(application) {
    /**
     * Keys are resolution strings and values are their allowed frame rates; the sorted keys become
     * the resolution list. Stays null if the Bundle lacks the entry.
     */
    private var fpsMapByResolution: Map<String, List<Int>>? = null
    /**
     * Per-resolution constant bitrate range; only its first and last elements are used, as the
     * lower and upper bounds.
     */
    private var cbrRangeMapByResolution: Map<String, List<Int>>? = null

    private val selectedResolutionIndexField = RestorableLiveData(0)
    private val selectedFpsIndexField = RestorableLiveData(0)
    private val selectedImageQualityIndexField = RestorableLiveData(0)
    private val bitrateField = RestorableLiveData(0)
    private val bitrateControlModeField: RestorableLiveData<CamEditDefine.BitrateControlMode> = RestorableLiveData(CamEditDefine.BitrateControlMode.VARIABLE)
    private val resolutionListField = MutableLiveData<List<String>>()
    private val fpsListField = MutableLiveData<List<Int>>()
    private val imageQualityListField = MutableLiveData<List<Int>?>()
    private val cbrRangeField = MutableLiveData<List<Int>>()
    /**
     * Fields the user edits. bitrateField is left out because isDirty counts it only in constant
     * mode.
     */
    private val mutableFieldFromUiList = listOf(
        selectedResolutionIndexField,
        selectedFpsIndexField,
        selectedImageQualityIndexField,
        bitrateControlModeField
    )
    /**
     * For example, a changed bitrate while the mode is VARIABLE returns false, so nothing is sent.
     */
    fun isDirty(): Boolean {
        return mutableFieldFromUiList.any { it.isDirty() } || (bitrateControlMode == CamEditDefine.BitrateControlMode.CONSTANT && bitrateField.isDirty())
    }

    /**
     * Stays -1 unless initData parses a stream info; it is sent as the stream number on save.
     */
    private var streamNum = -1
    val fpsList: List<Int>
        get() = fpsListField.value ?: emptyList()

    val resolutionList: List<String>
        get() = resolutionListField.value ?: emptyList()

    val imageQualityList: List<Int>
        get() = imageQualityListField.value ?: emptyList()

    val resolutionIndex: Int
        get() = selectedResolutionIndexField.value ?: 0

    /**
     * Returns an empty string when the index falls outside the list.
     */
    val resolution: String
        get() = selectedResolutionIndexField.value?.let { resolutionList.getOrNull(it) } ?: ""

    val fps: Int
        get() = selectedFpsIndexField.value?.let { fpsList.getOrNull(it) } ?: 0

    private val imageQuality: Int
        get() = selectedImageQualityIndexField.value?.let { imageQualityList.getOrNull(it) } ?: 0

    private val bitrateControlMode: CamEditDefine.BitrateControlMode
        get() = bitrateControlModeField.value ?: CamEditDefine.BitrateControlMode.VARIABLE

    private val bitrate: Int
        get() = bitrateField.value ?: 0

    /**
     * With no range loaded, the (0, 0) default clamps any bitrate to 0.
     */
    private val cbrRange: List<Int>
        get() = cbrRangeField.value ?: listOf(0, 0)

    /**
     * Method references let views subscribe without reaching the mutable fields.
     */
    val observeResolution get() = selectedResolutionIndexField::observe
    val observeResolutionList get() = resolutionListField::observe
    val observeFps get() = selectedFpsIndexField::observe
    val observeFpsList get() = fpsListField::observe
    val observeBitrateControlMode get() = bitrateControlModeField::observe
    val observeBitrate get() = bitrateField::observe
    val observeCbrRange get() = cbrRangeField::observe
    val observeSelectedImageQualityIndex get() = selectedImageQualityIndexField::observe
    val observeImageQualityList get() = imageQualityListField::observe
    override fun initData(camModel: CamModel, bundle: Bundle, callBack: ((Bundle) -> Unit)?) {
        // A missing or unparsable STREAM_PROFILE leaves streamNum at -1 and every list empty.
        streamNum = bundle.getString(CamVideoFormatViewModel.STREAM_PROFILE)?.let { json ->
            val info = json.fromJson<CamVideoFormatViewModel.StreamInfo>()
            if (info != null) {
                cbrRangeMapByResolution = bundle.getString(CamVideoFormatViewModel.CBR_MAP_BY_RESO)?.fromJson<Map<String, List<Int>>>()
                fpsMapByResolution = bundle.getString(CamVideoFormatViewModel.FPS_MAP_BY_RESO)?.fromJson<Map<String, List<Int>>>()?.also {
                    updateResolutionList(it.keys.toList().sortedBy { it.toResolutionPixels() })
                    // The quality list is read only when the fps map is present.
                    updateImageQualityList(bundle.getString(CamVideoFormatViewModel.VBR_MAP_BY_RESO)?.fromJson<List<Int>>())
                }
                loadInitData(info)
                info.streamNum
            } else {
                null
            }
        } ?: -1

        (mutableFieldFromUiList + bitrateField).forEach {
            it.apply()
        }
        super.initData(camModel, bundle, callBack)
    }

    private fun loadInitData(streamInfo: CamVideoFormatViewModel.StreamInfo) {
        // Runs first so the fps list and CBR range for this resolution exist before the indices
        // below are looked up.
        applyResolution(streamInfo.resolution)
        updateBitrateControlMode(streamInfo.bitrateCtrlMode)
        // indexOf gives -1 for an unknown resolution, and canonicalResolutionIndex keeps -1 as is.
        updateField(selectedResolutionIndexField, resolutionList.indexOf(streamInfo.resolution).canonicalResolutionIndex())
        // Gives -1 when the saved fps is not in the list; the fps getter then yields 0.
        updateFpsIndex(fpsList.indexOfFirst { it == streamInfo.fps })
        updateImageQualityIndex(imageQualityList.indexOfFirst { it == streamInfo.quality })
        updateField(bitrateField, streamInfo.bitrate)
        // The stored bitrate is pulled into range only in constant mode.
        if (bitrateControlMode == CamEditDefine.BitrateControlMode.CONSTANT) {
            fitBitrateToCbrRange()
        }
    }

    fun saveStreamProfile(onSaveFailed: () -> Unit, onCompleteListener: (() -> Unit)? = null) {
        viewModelScope.launch {
            // Loading is cleared whether or not a request was sent. The listener is called unless
            // the request failed or the server refused it; then onSaveFailed is called instead.
            setLoading(true)
            // Starts true, so a clean form or a null camModel counts as saved.
            var isSaved = true
            if (isDirty()) {
                camModel?.also { camModel ->
                    val apiResponse: ApiResponse<BasicVo> = SynoCamEditApiManager.query(
                        SynoCamEditApiBehavior.CHANGE_STREAM_PROFILE,
                        SynoCamChangeStreamProfileParam(
                            camId = camModel.camIdOnHost,
                            streamNum = streamNum,
                            resolution = resolution,
                            fps = fps,
                            bitrateControlMode = bitrateControlMode,
                            quality = if (bitrateControlMode == CamEditDefine.BitrateControlMode.VARIABLE) imageQuality else null,
                            constantBitrate = if (bitrateControlMode == CamEditDefine.BitrateControlMode.CONSTANT) bitrate else null
                        )
                    )
                    // A null response counts as a failure.
                    isSaved = apiResponse.response?.isSuccess() == true
                }
            }

            setLoading(false)
            if (isSaved) onCompleteListener?.invoke() else onSaveFailed()
        }
    }

    fun updateBitrate(newValue: Int) {
        // Clamps to the CBR bounds, e.g. range [100, 8000] turns 9000 into 8000.
        updateField(bitrateField, newValue.coerceIn(cbrRange.first(), cbrRange.last()))
    }

    fun fitBitrateToCbrRange() {
        // Out-of-range values move to the midpoint, e.g. range [500, 4000] with bitrate 6000
        // becomes 2250.
        val (rangeStart, rangeEnd) = cbrRange.run { first() to last() }
        if (bitrate in rangeStart..rangeEnd) {
            return
        }
        updateBitrate((rangeStart + rangeEnd) / 2)
    }

    fun updateResolutionIndex(newValue: Int) {
        // Normalizing to the last matching index makes both slots of a duplicated single entry
        // compare equal, so no change is seen.
        val newValueNormalized = newValue.canonicalResolutionIndex()
        if (newValueNormalized == resolutionIndex) {
            return
        }

        updateField(selectedResolutionIndexField, newValueNormalized)
        // An index outside the list is stored, but the fps list and range are left as they were.
        resolutionList.getOrNull(newValueNormalized)?.also {
            applyResolution(it)
            // Frame rate resets to the middle of the new list, e.g. five entries give index 2.
            updateFpsIndex(fpsList.size / 2)
            if (bitrateControlMode == CamEditDefine.BitrateControlMode.CONSTANT) {
                fitBitrateToCbrRange()
            }
        }
    }

    fun updateFpsIndex(newValue: Int) {
        updateField(selectedFpsIndexField, newValue)
    }

    fun updateBitrateControlMode(newValue: CamEditDefine.BitrateControlMode) {
        updateField(bitrateControlModeField, newValue)
    }

    fun updateImageQualityIndex(newValue: Int) {
        updateField(selectedImageQualityIndexField, newValue)
    }

    /**
     * Maps an index to the last index holding the same string; an index outside the list is
     * returned unchanged.
     */
    private fun Int.canonicalResolutionIndex() = resolutionList.getOrNull(this)?.let { resolutionList.lastIndexOf(it) } ?: this

    private fun applyResolution(resolution: String) {
        fpsMapByResolution?.also {
            // The fps map must hold an entry for the resolution given; a missing key throws a
            // NullPointerException.
            updateFpsList(it[resolution]!!)
        }
        cbrRangeMapByResolution?.also {
            // A resolution with no CBR entry keeps the previous range.
            it[resolution]?.also {
                updateCbrRange(it)
            }
        }
    }

    private fun updateCbrRange(newValue: List<Int>) {
        updateField(cbrRangeField, newValue)
    }

    private fun updateFpsList(newValue: List<Int>) {
        // A single entry is duplicated so the list holds at least two items.
        updateField(fpsListField, if (newValue.size == 1) newValue + newValue else newValue)
    }

    private fun updateResolutionList(newValue: List<String>) {
        // A single entry is duplicated so the list holds at least two items.
        updateField(resolutionListField, if (newValue.size == 1) newValue + newValue else newValue)
    }

    /**
     * Null is stored as is; imageQualityList then reads as empty.
     */
    private fun updateImageQualityList(newValue: List<Int>?) {
        updateField(imageQualityListField, newValue)
    }
}

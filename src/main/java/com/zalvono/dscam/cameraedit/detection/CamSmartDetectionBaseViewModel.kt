/*
 * Loads, tracks and saves a camera's smart-detection task through the IVA web API. initData first
 * fetches the task matching this camera and the subclass's analyzeType, passes it to parseResponse
 * and applies every field, then hands off to the base initialization. Subclasses supply fieldList,
 * analyzeType and the save parameters, and save sends them only when the explicit flag or a field
 * reports unapplied changes.
 */
package com.zalvono.dscam.cameraedit.detection

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.cameraedit.CamViewModel
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.tasks.ApiResponse
import com.zalvono.dscam.vos.svswebapi.iva.SVSIVAListVo
import com.zalvono.dscam.webapi.SVSIVAApiBehavior
import com.zalvono.dscam.webapi.manager.SVSIVAApiManager
import com.zalvono.dscam.webapi.param.camera.edit.SVSIVAGetInfoParam
import com.zalvono.dscam.webapi.param.iva.SVSIVASaveParam
import com.zalvono.svslib.core.define.SVSDVADefine
import com.zalvono.svslib.ui.bind.RestorableLiveData
import kotlinx.coroutines.launch
import com.zalvono.dscam.webapi.manager.query

abstract class CamSmartDetectionBaseViewModel(application: Application) : CamViewModel(application) {

    private var dirty = false

    abstract val analyzeType: SVSDVADefine.DVAAnalyzeType
    abstract fun getSaveParam(dsId: Int, camId: Int): SVSIVASaveParam
    /**
     * Stays -1 when no matching task was loaded; parseResponse replaces it with the task's id.
     */
    protected var taskId: Int = -1
    protected abstract val fieldList: List<RestorableLiveData<*>>

    protected fun setDirty(isDirty: Boolean) {
        dirty = isDirty
    }

    // Dirty when explicitly marked or when any bound field has unapplied changes
    fun isDirty(): Boolean {
        return dirty || fieldList.any { it.isDirty() }
    }

    open fun parseResponse(taskVo: SVSIVAListVo.SVSIVADataVo.SVSIVATaskVo) {
        taskId = taskVo.id
    }

    fun apply() {
        fieldList.forEach { it.apply() }
    }

    suspend fun save(onSaveFailed: () -> Unit, onSaved: () -> Unit) {
        // With nothing changed, or no camera model, save counts as a success and calls onSaved
        // without a request.
        if (!isDirty()) {
            return onSaved()
        }
        val camModel = camModel ?: return onSaved()
        // A refused or failed request calls onSaveFailed instead of onSaved.
        val isSaved = SVSIVAApiManager.query(
            SVSIVAApiBehavior.SAVE_IVA_TASK,
            getSaveParam(camModel.ownerDsId, camModel.camIdOnHost)
        ).response?.isSuccess() == true
        if (isSaved) onSaved() else onSaveFailed()
    }

    override fun initData(camModel: CamModel, bundle: Bundle, callBack: ((Bundle) -> Unit)?) {
        viewModelScope.launch {
            // fetchDetectInfo finishes before super.initData runs, so the callback comes only
            // after any loaded task has been applied.
            fetchDetectInfo()
            super.initData(camModel, bundle, callBack)
        }
    }

    // Loads the task matching this camera and analyze type, if any
    private suspend fun fetchDetectInfo() {
        val camModel = camModel ?: return
        val camId = camModel.camIdOnHost
        (SVSIVAApiManager.query(SVSIVAApiBehavior.GET_IVA_TASK, SVSIVAGetInfoParam(camId))
                as ApiResponse<SVSIVAListVo>).response?.data?.task?.find { it.cameraId == camId && it.analyzeType == analyzeType }?.let {
            // Only reached when a task matches both camera id and analyze type; otherwise fields
            // keep their defaults and taskId stays -1.
            parseResponse(it)
            apply()
        }
    }
}

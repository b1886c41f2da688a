package com.zalvono.dscam.cameraedit

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.vos.svswebapi.camera.edit.SVSCamSaveOptParamVo
import com.zalvono.dscam.webapi.SynoCamEditApiBehavior
import com.zalvono.dscam.webapi.manager.SynoCamEditApiManager
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamGetInfoParam
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamSaveOptParam
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.vos.cam.SVSCamListVo
import com.zalvono.svslib.ui.utils.updateField
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import java.util.LinkedList
import java.util.Queue
import com.zalvono.dscam.webapi.manager.query

abstract class CamAdjustBaseViewModel(application: Application) : CamViewModel(application) {
    var isEdited = false
        private set

    private var savingJob: Job? = null

    protected var isSavingField: MutableLiveData<Boolean> = MutableLiveData(false)

    private val saveParamQueue: Queue<SVSCamSaveOptParam> = LinkedList()

    /**
     * The running save job also saves every setting queued meanwhile, so this waits for all of
     * them.
     */
    suspend fun joinSavingJob() = savingJob?.join()

    /** Shows loading for as long as camera settings are being saved. */
    fun observeSettingsState(owner: LifecycleOwner) {
        isSavingField.observe(owner) { setLoading(it) }
    }

    /** Drops the queued settings and stops the save that is running. */
    suspend fun cancelApiRequests() {
        saveParamQueue.clear()
        savingJob?.cancelAndJoin()
    }

    protected fun uploadCamSettings(saveParam: SVSCamSaveOptParam) {
        // With no running save, a new save job starts at once. Otherwise the queue holds the setting for
        // the running job to poll.
        if (savingJob?.isActive != true) {
            savingJob = viewModelScope.launch {
                saveCamSettings(saveParam)
            }
        } else {
            saveParamQueue.add(saveParam)
        }
    }

    protected suspend fun saveCamSettings(saveParam: SVSCamSaveOptParam?) {
        // Null means the queue is drained, which ends the save chain.
        if (saveParam == null) {
            isSavingField.updateField(false)
            return
        }

        isSavingField.updateField(true)
        LogUtility.i(tagName, "Saving camera optimize settings")

        // Marked before the request is sent, so a failing request still counts as an edit.
        isEdited = true

        SynoCamEditApiManager.query<SVSCamSaveOptParamVo>(SynoCamEditApiBehavior.SAVE_OPTIMIZE_PARAM, saveParam)

        // Save the next queued setting
        saveCamSettings(saveParamQueue.poll())
    }

    /**
     * Refreshes the camera model with the camera's current settings.
     */
    protected suspend fun fetchCamSettings() {
        LogUtility.i(tagName, "fetching camera setting with GetInfo")
        // No-op without a camera model. Only the first returned camera is applied.
        camModel?.run {
            SynoCamEditApiManager.query<SVSCamListVo>(
                SynoCamEditApiBehavior.GET_INFO,
                SVSCamGetInfoParam(this)
            ).let {
                it.response?.data?.cameras?.firstOrNull()?.let { camera -> this.update(camera) }
            }
        }
    }

    open fun applyModelFields() {}

    override suspend fun onResumeLoad(isFirstResumeLoad: Boolean) {
        // Subclass fields are filled from the model before the base resume load runs.
        applyModelFields()

        super.onResumeLoad(isFirstResumeLoad)
    }
}

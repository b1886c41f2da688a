/*
 * Keeps one camera's recording file settings in LiveData fields, exposes an observe function for
 * each, and writes the whole set back to the server after every user change. initData sets the
 * server name, then reads the settings before handing over to the base initData. updateFolderInfo
 * loads the owner server's share folders. applyFolderPath runs after both the settings read and
 * the folder load, so whichever of them finishes second selects the matching folder and its size
 * limit. Saving waits until the settings have been read once, so fields still at their defaults
 * are never sent.
 */
package com.zalvono.dscam.cameraedit

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.R
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.models.CmsListModel
import com.zalvono.dscam.tasks.share.SrvRecShareListTask
import com.zalvono.dscam.webapi.SVSCamApiBehavior
import com.zalvono.dscam.webapi.SynoCamEditApiBehavior
import com.zalvono.dscam.webapi.manager.SVSCamApiManager
import com.zalvono.dscam.webapi.manager.SynoCamEditApiManager
import com.zalvono.dscam.webapi.manager.query
import com.zalvono.dscam.webapi.param.camera.edit.SVSCamGetInfoParam
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveRecordingSettingParam
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.vos.cam.SVSCamListVo
import com.zalvono.svslib.core.vos.rec.SVSRecShareListVo.SVSRecShareDataVo.SVSRecShareVo
import com.zalvono.svslib.ui.utils.updateField
import kotlinx.coroutines.launch

/**
 * The recording file settings of one camera: pre- and post-recording seconds, rotation by days and
 * by size, and the share folder recordings go to, on the camera's recording server. Values read
 * from the server fill the fields; every change the user makes is saved at once.
 */
class CamRecordingFileViewModel(application: Application) : CamViewModel(application) {

    /**
     * Inclusive slider ranges in seconds: pre-recording may be 0 to 300, while post-recording must
     * be at least 1.
     */
    val preRecTimeRange = 0..PRE_REC_TIME_MAX
    val postRecTimeRange = 1..POST_REC_TIME_MAX

    /**
     * Each field is private and has a public observe function beside it, so the UI can only watch
     * the value and every write goes through the update methods below.
     */
    private val preRecTimeField = MutableLiveData(0)
    val observePreRecTime get() = preRecTimeField::observe

    private val postRecTimeField = MutableLiveData(0)
    val observePostRecTime get() = postRecTimeField::observe

    private val isRotateDayEnabledField = MutableLiveData(false)
    val observeIsRotateDayEnabled get() = isRotateDayEnabledField::observe

    private val rotateDayField = MutableLiveData(0)
    val observeRotateDay get() = rotateDayField::observe

    private val isRotateSizeEnabledField = MutableLiveData(false)
    val observeIsRotateSizeEnabled get() = isRotateSizeEnabledField::observe

    private val rotateSizeField = MutableLiveData(0)
    val observeRotateSize get() = rotateSizeField::observe

    /**
     * Starts at 10000 and is lowered only once the camera's folder is matched in applyFolderPath.
     */
    private val rotateSizeLimitField = MutableLiveData(ROTATE_SIZE_NO_LIMIT)
    val observeRotateSizeLimit get() = rotateSizeLimitField::observe

    /**
     * Has no value until initData fills in the server name.
     */
    private val serverField = MutableLiveData<String>()
    val observeServer get() = serverField::observe

    private val folderPathField = MutableLiveData("")
    val observeFolderPath get() = folderPathField::observe

    /**
     * Stays empty until applyFolderPath finds the current path among the loaded folders.
     */
    private val selectedFolderIdxField = MutableLiveData<Int>()
    val observeSelectedFolderIdx get() = selectedFolderIdxField::observe

    private val shareFolderArrayField = MutableLiveData<Array<SVSRecShareVo>>()
    val observeShareFolderArray get() = shareFolderArrayField::observe

    /**
     * Reads as an empty array before any folder list has loaded, so lookups by path find nothing
     * and lookups by index return null.
     */
    private val shareFolderArray get() = shareFolderArrayField.value ?: arrayOf()

    /** Whether the camera's recording settings have been read from the server. */
    private var isSettingLoaded = false

    /**
     * An ownerDsId of 0 shows the local host label; any other id shows that server's name from
     * CmsListModel, or an empty string when the id is not in its map.
     */
    override fun initData(camModel: CamModel, bundle: Bundle, callBack: ((Bundle) -> Unit)?) {
        serverField.updateField(
            if (camModel.ownerDsId == 0) getContext().getString(R.string.str_local_host)
            else CmsListModel.getInstance().cmsMap[camModel.ownerDsId]?.name ?: ""
        )
        // Runs in order inside one coroutine, so the base initData, and the callback passed to it,
        // start only after the settings read has returned.
        viewModelScope.launch {
            fetchRecordingSetting(camModel)
            super.initData(camModel, bundle, callBack)
        }
    }

    /**
     * Uses the first camera of the GET_INFO reply; a missing reply, missing data or an empty list
     * changes no field and leaves isSettingLoaded as it was.
     */
    private suspend fun fetchRecordingSetting(camModel: CamModel) {
        val response = SynoCamEditApiManager.query<SVSCamListVo>(
            SynoCamEditApiBehavior.GET_INFO,
            SVSCamGetInfoParam(camModel)
        ).response
        response?.data?.cameras?.firstOrNull()?.also { cam ->
            preRecTimeField.updateField(cam.preRecordTime)
            postRecTimeField.updateField(cam.postRecordTime)
            isRotateDayEnabledField.updateField(cam.enableRecordingKeepDays)
            rotateDayField.updateField(cam.recordingKeepDays)
            isRotateSizeEnabledField.updateField(cam.enableRecordingKeepSize)
            rotateSizeField.updateField(cam.recordingKeepSize)
            // A null share path is stored as an empty string.
            folderPathField.updateField(cam.recordSharePath ?: "")
            // Does nothing if the folder list has not loaded yet; updateFolderInfo repeats the
            // match once it has.
            applyFolderPath()
            // From here on, edits are sent to the server.
            isSettingLoaded = true
        }
    }

    /**
     * Reloads the share folders of the camera's recording server, and finds the camera's folder
     * among them.
     */
    fun updateFolderInfo() {
        // Without a loaded camera there is no owner server to ask.
        val camModel = camModel ?: return
        viewModelScope.launch {
            setLoading(true)
            // Only the first part of the query result is used here.
            val (response, _) = SrvRecShareListTask(camModel.ownerDsId).query()
            // Keeps only the shares whose shareDsId is the camera's owner. A reply without a share
            // list leaves the old array and selection in place.
            response?.shareList?.also { shareList ->
                shareFolderArrayField.updateField(shareList.filter { it.shareDsId == camModel.ownerDsId }.toTypedArray())
                applyFolderPath()
            }
            // The loading indicator is turned off whether or not the reply carried a list.
            setLoading(false)
        }
    }

    /** Selects the folder of the current path, and limits the rotation size to its room. */
    private fun applyFolderPath() {
        // The path must equal a folder's sharePath exactly.
        val idx = shareFolderArray.indexOfFirst { it.sharePath == folderPathField.value }
        // With no match, the previous selection and size limit stay as they were.
        if (idx < 0) return
        selectedFolderIdxField.updateField(idx)
        val folder = shareFolderArray[idx]
        // A folder with its recording limit enabled caps the rotation size at recLimitGB; any
        // other folder caps it at its quota.
        rotateSizeLimitField.updateField(if (folder.enableRecLimit) folder.recLimitGB else folder.quota)
    }

    /**
     * Each update method sets one field and then saves all of them; before the first read, save
     * drops the call but the field keeps the new value.
     */
    fun updatePreRecTime(second: Int) {
        preRecTimeField.updateField(second)
        save()
    }

    fun updatePostRecTime(second: Int) {
        postRecTimeField.updateField(second)
        save()
    }

    fun updateIsRotateDayEnabled(isEnabled: Boolean) {
        isRotateDayEnabledField.updateField(isEnabled)
        save()
    }

    fun updateRotateDay(day: Int) {
        rotateDayField.updateField(day)
        save()
    }

    fun updateIsRotateSizeEnabled(isEnabled: Boolean) {
        isRotateSizeEnabledField.updateField(isEnabled)
        save()
    }

    fun updateRotateSize(size: Int) {
        rotateSizeField.updateField(size)
        save()
    }

    /**
     * An index outside the loaded list, such as -1, is ignored. A folder with a null path sets an
     * empty path, and applyFolderPath refreshes the selection and limit before saving.
     */
    fun updateSelectedFolderIdx(idx: Int) {
        val folder = shareFolderArray.getOrNull(idx) ?: return
        folderPathField.updateField(folder.sharePath ?: "")
        applyFolderPath()
        save()
    }

    private fun save() {
        val camModel = camModel ?: return
        // Blocks saves until fetchRecordingSetting has filled the fields at least once.
        if (!isSettingLoaded) return
        viewModelScope.launch {
            setLoading(true)
            // Sends the camera id and all seven fields together, using 0, false or an empty string
            // for any field without a value.
            val result = SVSCamApiManager.query(
                SVSCamApiBehavior.SAVE_RECORD_SETTING,
                SVSCamSaveRecordingSettingParam(
                    camModel.id,
                    preRecTimeField.value ?: 0,
                    postRecTimeField.value ?: 0,
                    isRotateDayEnabledField.value ?: false,
                    rotateDayField.value ?: 0,
                    isRotateSizeEnabledField.value ?: false,
                    rotateSizeField.value ?: 0,
                    folderPathField.value ?: ""
                )
            )
            // On failure, the settings are read from the server again, so the fields go back to
            // what the camera really has. The loading indicator stays on until that read ends.
            result.exception?.let {
                LogUtility.e(tagName, "save recording setting failed: $it")
                fetchRecordingSetting(camModel)
            }
            setLoading(false)
        }
    }

    companion object {
        private const val PRE_REC_TIME_MAX = 300
        private const val POST_REC_TIME_MAX = 300
        /** Rotation size limit (GB) while the folder is not known. */
        private const val ROTATE_SIZE_NO_LIMIT = 10000
    }
}

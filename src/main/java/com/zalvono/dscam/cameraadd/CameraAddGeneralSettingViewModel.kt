/*
 * This view model holds the general recording settings for cameras being added: the target server,
 * the recording folder path, and rotation by days or by size. Each setting is kept as LiveData
 * with an observe handle and a plain getter. queryFolderInfo loads the recording share folders and
 * derives the usable servers from them. It then selects a server and narrows the folders to that
 * server, and choosing a path sets the size limit from the matching folder. sendSaveSettingsApi
 * names the selected cameras, starts the save, polls its progress each second and then sends the
 * closing call.
 */
package com.zalvono.dscam.cameraadd

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.dscam.models.CmsListModel
import com.zalvono.dscam.models.CmsModel
import com.zalvono.dscam.net.WebApiException
import com.zalvono.dscam.tasks.ApiResponse
import com.zalvono.dscam.tasks.share.SrvRecShareListTask
import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamSaveDoneVo
import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamSaveProgressVo
import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamSaveVo
import com.zalvono.dscam.webapi.SVSCamAddApiBehavior
import com.zalvono.dscam.webapi.manager.CamAddApiManager
import com.zalvono.dscam.webapi.manager.query
import com.zalvono.dscam.webapi.param.camera.save.SVSCamAddDoneParam
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveParam
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveProgressParam
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.vos.rec.SVSRecShareListVo
import com.zalvono.svslib.ui.utils.updateField
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow

/**
 * selectedCamFlow is read only through its replay cache, so cameras count only if a map has been
 * replayed by the time a save starts; with nothing replayed, no camera is renamed.
 */
class CameraAddGeneralSettingViewModel(private val selectedCamFlow: SharedFlow<Map<Int, CamAddModel>>) : ViewModel(),
    TagName {

    companion object {
        /**
         * Milliseconds waited before each progress query, so the first query comes one second
         * after the save starts.
         */
        private const val PollingInterval = 1000L
    }

    private val serverCapacityField = MutableLiveData<Int>(0)
    /**
     * Each observeX is a bound reference to the field's observe, letting callers attach lifecycle
     * observers without reaching the mutable LiveData.
     */
    val observeServerCapacity = serverCapacityField::observe
    val serverCapacity: Int
        get() = serverCapacityField.value ?: 0

    private val serverIdField = MutableLiveData(0)
    val observeServerId = serverIdField::observe
    /**
     * The getters using !! rely on each field being created with an initial value, while
     * serverCapacity and isLoading fall back to 0 and false instead.
     */
    val serverId: Int
        get() = serverIdField.value!!

    private val folderPathField = MutableLiveData("")
    val observeFolderPath = folderPathField::observe
    val folderPath: String
        get() = folderPathField.value!!

    private val isLoadingField = MutableLiveData(false)
    val observeIsLoading = isLoadingField::observe
    var isLoading: Boolean
        get() = isLoadingField.value ?: false
        private set(value) {
            isLoadingField.updateField(value)
        }

    private val rotateDayEnableField = MutableLiveData(true)
    val observeRotateDayEnable = rotateDayEnableField::observe
    val rotateDayEnable: Boolean
        get() = rotateDayEnableField.value!!

    private val rotateDayField = MutableLiveData(CameraAddViewModel.DEF_ROTATE_DAY)
    val observeRotateDay = rotateDayField::observe
    val rotateDay: Int
        get() = rotateDayField.value!!

    private val rotateSizeEnableField = MutableLiveData(false)
    val observeRotateSizeEnable = rotateSizeEnableField::observe
    val rotateSizeEnable: Boolean
        get() = rotateSizeEnableField.value!!

    private val rotateSizeField = MutableLiveData(CameraAddViewModel.DEF_ROTATE_SIZE)
    val observeRotateSize = rotateSizeField::observe
    val rotateSize: Int
        get() = rotateSizeField.value!!

    /**
     * Starts at 10 and is replaced by the folder path observer in init whenever the path changes.
     */
    private val rotateSizeLimitField = MutableLiveData(10)
    val observeRotateSizeLimit = rotateSizeLimitField::observe

    private val serverListField = MutableLiveData<Array<CmsModel>>()
    val observeServerList = serverListField::observe

    /**
     * Holds the share folders of all servers as the task returned them; while it is null,
     * filtering and the server list update both return early.
     */
    private val shareFolderListField = MutableLiveData<Array<SVSRecShareListVo.SVSRecShareDataVo.SVSRecShareVo>?>()
    private val filteredShareFolderListField =
        MutableLiveData<Array<SVSRecShareListVo.SVSRecShareDataVo.SVSRecShareVo>>()
    val observeFilteredFolderList = filteredShareFolderListField::observe

    init {
        // observeForever has no lifecycle and fires at once for the initial "" path, when no
        // folder can match, so the limit becomes 1000 right away.
        folderPathField.observeForever {
            findSelectedFolderFromPath(it)?.let {
                // A folder with enableRecLimit true and recLimitGB 50 gives a limit of 50; without
                // the flag its quota is used.
                updateRotateSizeLimit(if (it.enableRecLimit) it.recLimitGB else it.quota)
            } ?: updateRotateSizeLimit(1000)
        }
    }

    /**
     * Groups the selected cameras by deviceModel, so three cameras of model A and one of model B
     * give {A: [three], B: [one]}.
     */
    private fun getSelectedCamAddModelMap(): Map<String, List<CamAddModel>> {
        val retMap = mutableMapOf<String, ArrayList<CamAddModel>>()
        val selectedCamMap =
            if (selectedCamFlow.replayCache.size > 0) selectedCamFlow.replayCache[0] else emptyMap<Int, CamAddModel>()
        for ((_, cam) in selectedCamMap) {
            val modelMatched = retMap[cam.deviceModel]
            if (modelMatched != null) {
                modelMatched.add(cam)
            } else {
                retMap[cam.deviceModel] = arrayListOf(cam)
            }
        }
        return retMap
    }

    fun updateServerCapacity(value: Int) {
        serverCapacityField.updateField(value)
    }

    /**
     * Refilters the folders after the server changes so the folder list always belongs to the
     * current server.
     */
    fun updateServerId(value: Int) {
        serverIdField.updateField(value)
        updateFilteredShareFolderList()
    }

    fun updateFolderPath(value: String) {
        folderPathField.updateField(value)
    }

    private fun updateFilteredShareFolderList() {
        // With folders not yet loaded, the filtered list keeps its previous value.
        val shareFolderList = shareFolderListField.value ?: return
        val serverId = serverIdField.value ?: return
        val filteredShareFolderList =
            shareFolderList.filter { it.shareDsId == serverId }.toTypedArray()
        filteredShareFolderListField.updateField(filteredShareFolderList)
    }

    fun updateRotateDayEnable(value: Boolean) {
        rotateDayEnableField.updateField(value)
    }

    fun updateRotateDay(value: Int) {
        rotateDayField.updateField(value)
    }

    fun updateRotateSizeEnable(value: Boolean) {
        rotateSizeEnableField.updateField(value)
    }

    fun updateRotateSize(value: Int) {
        rotateSizeField.updateField(value)
    }

    private fun updateRotateSizeLimit(value: Int) {
        rotateSizeLimitField.updateField(value)
    }

    /**
     * Exact string match against the filtered list only, so a path from another server's folder
     * returns null.
     */
    fun findSelectedFolderFromPath(path: String): SVSRecShareListVo.SVSRecShareDataVo.SVSRecShareVo? {
        val shareFolderList = filteredShareFolderListField.value ?: return null
        for (folder in shareFolderList) {
            if (path == folder.sharePath) {
                return folder
            }
        }
        return null
    }

    /**
     * Exceptions from the task are dropped, so the stored folder list stays as it was; the finish
     * listener rebuilds the server list from whatever list is stored and then clears the loading
     * flag.
     */
    fun queryFolderInfo() {
        isLoading = true
        SrvRecShareListTask(-1).setLegacyOnCompleteListener {
            shareFolderListField.updateField(it?.shareList)
        }.setLegacyOnExceptionListener {
            // errors are ignored
        }.setLegacyOnFinishListener {
            updateServerList()
            isLoading = false
        }.execute()
    }

    /**
     * A failed start call is rethrown by casting; an exception of another type would surface as a
     * ClassCastException.
     */
    @Throws(WebApiException::class)
    suspend fun sendSaveSettingsApi(selectedCamera: List<CamAddModel>) {
        // Assigns names to the cameras from selectedCamFlow before the save request is built.
        acquireSelectedCameraName()
        LogUtility.i(tagName, "requesting for save general settings")
        val result = CamAddApiManager.query(
            SVSCamAddApiBehavior.SAVE_START,
            SVSCamSaveParam(
                selectedCamera,
                folderPath,
                rotateDayEnable,
                rotateDay,
                rotateSizeEnable,
                rotateSize,
                serverId
            )
        )

        if (result.exception != null) {
            throw result.exception as WebApiException
        }

        // polling for save progress until finish
        val saveResult = result.response as SVSCamSaveVo? ?: return
        val pid = saveResult.data.pid
        var progress = 0
        // Each pass waits first, then queries; replies of 40 then 100 mean two polls over about
        // two seconds. Any value of 100 or more ends the loop.
        while (progress < 100) {
            delay(PollingInterval)
            val currentProgress = pollingSaveProgress(pid)
            if (currentProgress == null) {
                LogUtility.e(tagName, "save progress return null")
                break
            }
            progress = currentProgress
            LogUtility.i(tagName, "save progress : $progress, pid : $pid")
        }
        // Sent whether polling reached 100 or stopped on a null reply, and its response is not
        // used.
        sendSaveFinishedApi(pid)
    }

    private suspend fun pollingSaveProgress(pid: Int): Int? {
        val saveProgressResult =
            CamAddApiManager.query(SVSCamAddApiBehavior.SAVE_PROGRESS, SVSCamSaveProgressParam(pid))
        // Yields null when the query failed or the reply carried no data.
        val saveProgressResp = saveProgressResult.response as SVSCamSaveProgressVo?
        return saveProgressResp?.data?.progress
    }

    private suspend fun sendSaveFinishedApi(pid: Int): ApiResponse<SVSCamSaveDoneVo> {
        return CamAddApiManager.query<SVSCamSaveDoneVo>(
            SVSCamAddApiBehavior.ADD_DONE,
            SVSCamAddDoneParam(pid)
        )
    }

    /**
     * Gives each selected camera a name of the form model-NNN, skipping numbers already used on
     * the current server. With A-001 and A-003 existing, three new model A cameras get A-002,
     * A-004 and A-005.
     */
    private fun acquireSelectedCameraName() {
        fun formatCamName(model: String, number: Int): String {
            // The number is zero-padded to three digits, so 7 gives 007 and 1000 keeps all four
            // digits.
            return String.format("$model-%03d", number)
        }

        val existingCameraName = mutableMapOf<String, ArrayList<String>>()
        val existingCamera =
            CameraDataManager.getInstance().getFilteredCamList(serverId).filter { it.isSynoCam }
        for (cam in existingCamera) {
            val nameOfModel = existingCameraName[cam.deviceModel]
            if (nameOfModel != null) {
                nameOfModel.add(cam.name)
            } else {
                existingCameraName[cam.deviceModel] = arrayListOf(cam.name)
            }
        }
        for (selectedCameraInfo in getSelectedCamAddModelMap()) {
            // Numbering restarts at 1 for each model, and idx only grows, so names within one
            // model never repeat.
            var idx = 1
            for (cam in selectedCameraInfo.value) {
                val cameraNameOfModel = existingCameraName[selectedCameraInfo.key] ?: emptyList()
                // skip numbers already taken by existing cameras of the same model
                while (cameraNameOfModel.contains(formatCamName(selectedCameraInfo.key, idx))) {
                    idx++
                }
                cam.name = formatCamName(selectedCameraInfo.key, idx)
                idx++
            }
        }
    }

    private fun updateServerList() {
        val shareFolderList = shareFolderListField.value ?: return
        // Servers owning at least one recording share folder.
        val serverSet = shareFolderList.map { it.shareDsId }.toSet()

        val serverList = CmsListModel.getInstance().cmsMap
            .filter { it.value.isEnable } // filter disable servers
            .filter { it.value.isOnline } // filter offline servers
            .filter { serverSet.contains(it.key) } // filter servers without recording share folders
            .values.toTypedArray() // transform object to array

        serverListField.updateField(serverList)
        val serverIdSet = serverList.map { it.id }.toSet()
        // If the current server is missing from a non-empty list, the first server is chosen, for
        // example 0 with servers [3, 5] becomes 3. An empty list leaves the id unchanged.
        if (!(serverIdSet.contains(serverIdField.value) || serverList.isEmpty())) {
            // updateServerId also refilters the folders, so only the else branch needs to call it
            // directly.
            updateServerId(serverList.first().id)
        } else {
            updateFilteredShareFolderList()
        }
    }
}

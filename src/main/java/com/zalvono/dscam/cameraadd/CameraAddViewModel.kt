/*
 * Keeps the state of the camera-add wizard. The current step lives in LiveData. The selected
 * cameras live in a replaying shared flow holding a map from id to model, which the child view
 * models share and which is re-exposed as list and single-selection LiveData. nextPage moves
 * forward through the steps as long as each step's leave check passes, and prevPage jumps back to
 * fixed steps. init must register the manual and wireless activity result launchers before goto or
 * gotoWireless can launch anything; their results replace or merge the selection. It also queries
 * the license quota to set how many cameras the server can still take.
 */
package com.zalvono.dscam.cameraadd

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.adapter
import com.zalvono.dscam.camera.add.CamAddTestConnectionFragment
import com.zalvono.dscam.camera.add.CamAddTestConnectionViewModel
import com.zalvono.dscam.camera.add.CameraAddPortalFragment
import com.zalvono.dscam.camera.add.SynoCamInfo
import com.zalvono.dscam.camera.add.wireless.SynoWifiCamAddActivity
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.dscam.models.SimpleSynoCamCandidate
import com.zalvono.dscam.models.SynoCamCandidate
import com.zalvono.dscam.synocam.SynoCamCapability
import com.zalvono.dscam.vos.svswebapi.license.SVSLicenseQuotasVo
import com.zalvono.dscam.webapi.SVSCamAddApiBehavior
import com.zalvono.dscam.webapi.manager.CamAddApiManager
import com.zalvono.dscam.webapi.manager.query
import com.zalvono.dscam.webapi.param.camera.save.SVSCheckQuotaParam
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.Common
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import com.zalvono.svslib.core.util.SVSSerializeUtils
import com.zalvono.svslib.core.util.getSerializeMoshi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlin.reflect.KFunction

class CameraAddViewModel(application: Application) : AndroidViewModel(application),
    TagName {
    /**
     * The declaration order is the wizard order: nextPage advances by ordinal + 1, and isFirstStep
     * and isFinalStep compare against the first and last entries.
     */
    enum class CameraAddStep(private val fragmentClass: Class<out CameraAddBaseFragment>) {
        SELECT_TYPE(CameraAddPortalFragment::class.java),
        SEARCH(CameraSearchFragment::class.java),
        TEST_CONNECTION(CamAddTestConnectionFragment::class.java),
        ACTIVATION(CameraAddActivateFragment::class.java),
        AUTHENTICATION(CameraAddAuthenticateFragment::class.java),
        PREVIEW(CameraAddPreviewFragment::class.java),
        GENERAL_SETTING(CameraAddGeneralSettingsFragment::class.java);

        /**
         * Creates a new fragment on each call by reflection, so every fragment class listed here
         * needs a public no-argument constructor.
         */
        fun getFragment(): CameraAddBaseFragment = fragmentClass.newInstance()

        companion object {
            // Looks up a step from an int through Common.getEnum, passing SEARCH as the fallback
            // argument.
            fun get(type: Int): CameraAddStep {
                return Common.getEnum(type, SEARCH)
            }
        }
    }

    /**
     * Starts at SELECT_TYPE. Because the initial value is non-null and the step setter only
     * accepts non-null values, the getter's !! does not meet null.
     */
    private val stepLiveData = MutableLiveData(CameraAddStep.SELECT_TYPE)
    /**
     * replay = 1 keeps the latest map in replayCache, where selectedCameraMap reads it. With
     * DROP_OLDEST overflow, tryEmit never suspends and returns true, replacing older unread
     * values.
     */
    private val selectedCameraMapFlow = MutableSharedFlow<Map<Int, CamAddModel>>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Eager sharing keeps the list form up to date from creation, so selectedCamera can read its
     * replayCache without any observer attached.
     */
    private val selectedCameraFlow = selectedCameraMapFlow.map { it.values.toList() }
        .shareIn(viewModelScope, started = SharingStarted.Eagerly, replay = 1)
    private val selectedCameraLiveData = selectedCameraFlow.asLiveData()
    /**
     * True only when exactly one camera is selected.
     */
    private val isSingleSelectLiveData = selectedCameraFlow.map { it.size == 1 }.asLiveData()

    var onManualAddListener: (() -> Unit)? = null

    private var camOtherWayAddLauncher: ActivityResultLauncher<Intent>? = null
    private var wirelessAddLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * registerForActivityResult has to be called before the activity reaches STARTED, so call init
     * while the activity is being created.
     */
    fun init(context: FragmentActivity) {
        camOtherWayAddLauncher = registerForManualAdd(context)
        wirelessAddLauncher = registerForWirelessAdd(context)
    }

    /**
     * Exposes the bound observe function so callers can pass an owner and an observer without
     * getting the mutable LiveData.
     */
    val observeStep get() = stepLiveData::observe
    /**
     * The setter uses LiveData.value, so steps must be changed on the main thread.
     */
    var step: CameraAddStep
        get() = stepLiveData.value!!
        set(value) {
            stepLiveData.value = value
        }
    val observeSelectedCamera get() = selectedCameraLiveData::observe
    val observeIsSingleSelect get() = isSingleSelectLiveData::observe

    /**
     * The child view models below all receive the same selectedCameraMapFlow, so an emission from
     * any of them, or from this class, is seen by all.
     */
    val searchViewModel = CameraSearchViewModel(this)
    val testConnectionViewModel = CamAddTestConnectionViewModel(selectedCameraMapFlow)
    val activateViewModel = CameraAddActivateViewModel(selectedCameraMapFlow).apply {
        // The model is changed in place and the map is then re-emitted, because mutating a model
        // alone does not notify the flow's collectors.
        onActivateSuccessListener = { vo ->
            selectedCameraMap[vo.tmpId]?.let { model ->
                model.needActivation = false
                model.needAuth = false

                selectedCameraMapFlow.tryEmit(selectedCameraMap + (model.id to model))
            }
        }
    }
    val authViewModel = CameraAddAuthenticateViewModel(selectedCameraMapFlow).apply {
        // A null vo looks up a null key, finds no entry and skips the block, so the vo!! inside
        // runs only with a non-null vo.
        onAuthFinishListener = { vo ->
            selectedCameraMap[vo?.tmpId]?.let { model ->
                val authStatus = CamAddDefine.CamAuthStatus.get(vo!!.result)
                // SUCCESS clears needAuth and marks the camera connectable. UNAUTHORIZED marks it
                // connectable but leaves needAuth set. Connection failures and other statuses only
                // log. Every branch falls through to the re-emit below.
                when (authStatus) {
                    CamAddDefine.CamAuthStatus.SUCCESS -> {
                        LogUtility.i(tagName, "${vo.name} auth succeeded")

                        model.needAuth = false
                        model.isConnectable = true
                    }
                    CamAddDefine.CamAuthStatus.UNAUTHORIZED -> {
                        //treated as connectable
                        model.isConnectable = true

                        LogUtility.i(tagName, "${vo.name} auth failed")
                    }
                    CamAddDefine.CamAuthStatus.CONNECT_FAILED, CamAddDefine.CamAuthStatus.CONNECT_HOST_FAILED -> {
                        LogUtility.i(tagName, "${vo.name} is not reachable")
                    }
                    else -> {
                        LogUtility.i(tagName, "${vo.name} is ${authStatus.name}")
                    }
                }

                // A copied map is emitted so collectors receive a new map instance.
                selectedCameraMapFlow.tryEmit(
                    selectedCameraMap.toMutableMap().apply {
                        this[model.id] = model
                    }
                )
            }
        }
    }
    val generalSettingViewModel = CameraAddGeneralSettingViewModel(selectedCameraMapFlow)

    /**
     * Returns null and launches nothing if init has not run.
     */
    fun goto(intent: Intent) = camOtherWayAddLauncher?.launch(intent)

    fun gotoWireless(intent: Intent) = wirelessAddLauncher?.launch(intent)

    /**
     * Builds the intent for the wireless add screen. It keeps the selected cameras that are
     * wireless, either according to the model derived from the serial or according to the
     * capability table for the device model. These are serialized as a JSON list under CAM_INFO.
     * The detected-wireless flag and the BLE array are copied from lastIntent when one is given.
     */
    fun getWirelessIntentWithPreSelected(lastIntent: Intent? = null): Intent {
        return Intent(getApplication<Application>(), SynoWifiCamAddActivity::class.java).apply {
            val list = selectedCamera.filter {
                return@filter it.modelFromSn.isWireless || SynoCamCapability.get(it.deviceModel).isWireless
            }.map { camModel ->
                camModel.toSynoCamInfo()
            }
            val json = getSerializeMoshi().adapter<List<SynoCamInfo>>().toJson(list)

            putExtra(CAM_INFO, json)
            putExtra(CameraAddActivity.DETECTED_WIRELESS, lastIntent?.getBooleanExtra(CameraAddActivity.DETECTED_WIRELESS, false))

            val bleInfos = lastIntent?.getParcelableArrayExtra(CameraAddActivity.DETECTED_BLE)
            putExtra(CameraAddActivity.DETECTED_BLE, bleInfos)
        }
    }

    /**
     * Falls back to an empty list before the first selection is emitted.
     */
    val selectedCamera: List<CamAddModel>
        get() = selectedCameraFlow.replayCache.run {
            if (this.isNotEmpty()) get(0) else arrayListOf()
        }
    val selectedCameraSize: Int
        get() = selectedCamera.size

    private val selectedCameraMap: Map<Int, CamAddModel>
        get() = selectedCameraMapFlow.replayCache.run {
            if (isNotEmpty()) get(0) else mapOf()
        }

    /**
     * Recurses after each advance, so one call walks through every step whose check passes and
     * stops at the first step that blocks or at the last step. manual applies only to the step
     * being left: the recursive call passes false. For example, starting from SELECT_TYPE with one
     * camera selected, it passes SEARCH and continues. Because PREVIEW needs manual = true, an
     * automatic walk always stops at PREVIEW.
     */
    fun nextPage(manual: Boolean = false) {
        if (canEnterNextPage(manual) && !isFinalStep()) {
            LogUtility.i(tagName, "enter next page from: ${step.name}")
            // ordinal + 1 stays within the entries because isFinalStep was checked first.
            step = CameraAddStep.get(step.ordinal + 1)
            nextPage()
        }
    }

    /**
     * GENERAL_SETTING goes back to PREVIEW and SEARCH goes back to SELECT_TYPE; every other step
     * jumps to SEARCH.
     */
    fun prevPage() {
        step = when (step) {
            CameraAddStep.GENERAL_SETTING -> CameraAddStep.PREVIEW
            CameraAddStep.SEARCH -> CameraAddStep.SELECT_TYPE
            else -> CameraAddStep.SEARCH
        }
    }

    fun isFirstStep(): Boolean {
        return step.ordinal == CameraAddStep.entries.first().ordinal
    }

    fun isFinalStep(): Boolean {
        return (step.ordinal == CameraAddStep.entries.last().ordinal)
    }

    fun createCurrentFragment(): CameraAddBaseFragment {
        return step.getFragment()
    }

    /**
     * The when covers every step with no else branch, so adding a step forces a matching leave
     * check here.
     */
    fun canEnterNextPage(manual: Boolean): Boolean {
        return when (step) {
            CameraAddStep.SELECT_TYPE -> canLeaveSelectTypePage()
            CameraAddStep.SEARCH -> canLeaveSearchPage()
            CameraAddStep.TEST_CONNECTION -> canLeaveTestConnection()
            CameraAddStep.ACTIVATION -> canLeaveActivationPage()
            CameraAddStep.AUTHENTICATION -> canLeaveAuthenticationPage(manual)
            CameraAddStep.PREVIEW -> canLeavePreviewPage(manual)
            CameraAddStep.GENERAL_SETTING -> canLeaveGeneralSettingPage()
        }
    }

    /**
     * Reads the detected cameras from DETECTED_CAM, using the typed API on API level 33 and above
     * and casting each element on older versions. A missing extra gives an empty list. Each camera
     * becomes a model that is already selected, needs activation and skips authentication. It is
     * returned together with the DETECTED_WIRELESS flag, which defaults to false.
     */
    private fun parseDetectedCam(intent: Intent): Pair<Boolean, List<CamAddModel>> {
        val camInfoList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableArrayExtra(CameraAddActivity.DETECTED_CAM, SimpleSynoCamCandidate::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableArrayExtra(CameraAddActivity.DETECTED_CAM)?.map {
                it as SimpleSynoCamCandidate
            }?.toTypedArray()
        } ?: arrayOf()

        val camList = camInfoList.map { synoCamInfo ->
            CamAddModel.create().apply {
                host = synoCamInfo.host
                port = synoCamInfo.port
                isConnectionOverSSL = synoCamInfo.isConnectionOverSSL
                serialNumber = synoCamInfo.serialNumber
                vendor = "Synology"
                deviceModel = synoCamInfo.deviceModel
                isConnectable = synoCamInfo.isConnectable
                wifiSSID = synoCamInfo.wifiSSID
                setSelected(true)

                needActivation = true
                needAuth = false
            }
        }.let { ArrayList(it) }

        return Pair(intent.getBooleanExtra(CameraAddActivity.DETECTED_WIRELESS, false), camList)
    }

    fun handlePreSelectedSynoCam(intent: Intent) {
        val (isWireless, camList) = parseDetectedCam(intent)

        // A set wireless flag is enough to continue, even when the camera list is empty.
        if (isWireless or camList.isNotEmpty()) {
            //detected cams are added to the search result
            searchViewModel.appendToSearchResult(camList)

            //pre-selected cam from detection also should added to selected
            val selectMap = selectedCameraMap + camList.associateBy { it.id }
            // On a duplicate id, the entry from the right-hand side wins, so detected cameras
            // replace selected entries that have the same id.
            selectedCameraMapFlow.tryEmit(selectMap)

            if (isWireless) {
                // The step is left unchanged here; the wireless result callback sets it once that
                // screen returns.
                gotoWireless(getWirelessIntentWithPreSelected(intent))
                //when go back from wireless add page, will goto test connection page
            } else {
                step = CameraAddStep.SEARCH
            }
        }
    }

    /**
     * On RESULT_OK, the returned JSON list replaces both the search result and the whole
     * selection. The step is then set to TEST_CONNECTION and nextPage moves on only as far as the
     * checks allow. A missing extra or a JsonDataException gives an empty list. Any other result
     * code clears the results and the selection and returns to SELECT_TYPE.
     */
    private fun registerForWirelessAdd(context: FragmentActivity) =
        context.registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val json = result.data?.getStringExtra(CAM_INFO)
                val addedCamList = json?.let {
                    try {
                        getSerializeMoshi().adapter<List<SynoCamInfo>>().fromJson(it)
                    } catch (e: JsonDataException) {
                        LogUtility.e(SVSSerializeUtils.tagName, "Json parse error: ${e.message}, source: $it")
                        null
                    }
                } ?: listOf()
                val camAddModels = addedCamList.map {
                    parseCamAddModel(it)
                }

                searchViewModel.searchResult = ArrayList(camAddModels)
                selectedCameraMapFlow.tryEmit(camAddModels.associateBy { it.id })

                //go to test connection page
                step = CameraAddStep.TEST_CONNECTION
                nextPage()
            } else {
                //init after canceling wireless add, skip test connection step
                searchViewModel.searchResult = ArrayList()
                selectedCameraMapFlow.tryEmit(mapOf())
                step = CameraAddStep.SELECT_TYPE
            }
        }

    /**
     * On RESULT_OK, the returned cameras are parsed, cameras that already exist are dropped, and
     * the rest are appended to the search result and merged into the selection before
     * onManualAddListener runs. Other result codes change nothing.
     */
    private fun registerForManualAdd(context: FragmentActivity): ActivityResultLauncher<Intent> {
        return context.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { rst ->
            if (rst.resultCode == Activity.RESULT_OK) {
                val json = rst.data?.getStringExtra(CAM_INFO)
                val scannedCameraList = json?.let {
                    try {
                        getSerializeMoshi().adapter<List<SynoCamInfo>>().fromJson(it)
                    } catch (e: JsonDataException) {
                        LogUtility.e(SVSSerializeUtils.tagName, "Json parse error: ${e.message}, source: $it")
                        null
                    }
                }?.filter {
                    !isAdded(it)
                }?.map {
                    parseCamAddModel(it)
                } ?: listOf()
                searchViewModel.appendManualResult(scannedCameraList)

                val selectMap = scannedCameraList.associateBy { it.id }

                // The current selection is on the right-hand side, so on an id clash the already
                // selected model is kept.
                selectedCameraMapFlow.tryEmit(selectMap + selectedCameraMap)
                onManualAddListener?.invoke()
            }
        }
    }

    /**
     * A camera counts as already added if its serial number matches, or if its host and port
     * match.
     */
    private fun isAdded(camInfo: SynoCamInfo): Boolean {
        return CameraDataManager.getInstance().run {
            isExist(camInfo.serialNumber) || isExist(camInfo.host, camInfo.port)
        }
    }

    /**
     * Builds a Synology model from the candidate, with needActivation as the inverse of
     * isActivated, and returns whatever searchViewModel.tryExtractModelFromResult makes of it.
     */
    private fun parseCamAddModel(camInfo: SynoCamCandidate): CamAddModel {
        return CamAddModel.create().apply {
            host = camInfo.host
            port = camInfo.port
            isConnectionOverSSL = camInfo.isConnectionOverSSL
            serialNumber = camInfo.serialNumber
            vendor = "Synology"
            deviceModel = camInfo.deviceModel
            needActivation = !camInfo.isActivated
            wifiSSID = camInfo.wifiSSID
            bleAddress = camInfo.bleMac
        }.let {
            searchViewModel.tryExtractModelFromResult(it)
        }
    }

    private fun canLeaveSearchPage(): Boolean {
        return selectedCameraSize > 0
    }

    /**
     * Passes when every selected camera is connectable, which is also true for an empty selection,
     * or when no camera is left waiting to be tested.
     */
    private fun canLeaveTestConnection(): Boolean {
        return selectedCamera.all {
            it.isConnectable
        } || testConnectionViewModel.toPerformTestConnectionCamFlow.value.isEmpty()
    }

    private fun canLeaveSelectTypePage(): Boolean {
        return true
    }

    private fun canLeaveActivationPage(): Boolean {
        // Passes when no camera needs activation, or when both the account and the password are
        // valid.
        return activateViewModel.needActivateCamera.isEmpty() ||
                (activateViewModel.isAccountValid && activateViewModel.isPasswordValid)
    }

    private fun canLeaveAuthenticationPage(manual: Boolean = false): Boolean {
        // A manual request always leaves this page; otherwise it waits until no camera needs
        // authentication.
        return manual || authViewModel.needAuthCamera.isEmpty()
    }

    private fun canLeavePreviewPage(manual: Boolean = false): Boolean {
        // The preview page is left only manually, which stops automatic walks here.
        return manual
    }

    private fun canLeaveGeneralSettingPage(): Boolean {
        // Capacity is set by checkIsCamNumReachCapacityLimit. For example, a capacity of 3 with 4
        // cameras selected blocks this step.
        return generalSettingViewModel.serverCapacity >= selectedCameraSize
    }

    fun isSelected(model: CamAddModel): Boolean {
        return selectedCameraMap.containsKey(model.id)
    }

    fun unSelect(model: CamAddModel): Boolean {
        // Returns tryEmit's result, which is true under the DROP_OLDEST setting.
        return selectedCameraMap.minus(model.id).run {
            selectedCameraMapFlow.tryEmit(this)
        }
    }

    fun updateSelectedCamera(selectedList: ArrayList<CamAddModel>): Boolean {
        // Replaces the whole selection. If the list holds duplicate ids, associateBy keeps the
        // last one.
        return selectedCameraMapFlow.tryEmit(selectedList.associateBy { it.id })
    }

    /**
     * check the license quota and set api result to [generalSettingViewModel.serverCapacity]
     */
    suspend fun checkIsCamNumReachCapacityLimit(
        licenseQuotaEntities: List<SVSCheckQuotaParam.LicenseQuotaEntity>,
        onOverLimitListener: ((maxAddCamsSize: Int) -> Unit)? = null,
        onBelowLimitListener: (() -> Unit)? = null
    ): Unit? {
        // Uses only the first server entry. A null response, null data or an empty server list
        // returns null without calling either listener and leaves the capacity unchanged.
        val vo =
            CamAddApiManager.query(
                SVSCamAddApiBehavior.CHECK_QUOTA,
                SVSCheckQuotaParam(licenseQuotaEntities)
            ).response as SVSLicenseQuotasVo?
        return vo?.data?.serversList?.firstOrNull()?.run {
            // For example, with a platformMax of 8, 6 cameras before adding and 10 after adding,
            // the capacity becomes 2 and the over-limit listener receives 2. With the limit
            // removed, the bound is Int.MAX_VALUE and the capacity is MAX_VALUE minus the cameras
            // before adding.
            val cam_quota_limit: Int = if (SVSPkgVersionUtils.isRemoveMaxCamLimit()) {
                Int.MAX_VALUE
            } else {
                this.platformMax
            }
            // remaining capacity = cam quota limit - cameras before adding
            generalSettingViewModel.updateServerCapacity((cam_quota_limit - this.beforeAdding).coerceAtLeast(0))
            if (this.afterAdding > cam_quota_limit) {
                // Returns early so the below-limit listener does not also run; the result is the
                // listener's Unit, or null when no listener is set.
                return onOverLimitListener?.invoke((cam_quota_limit - this.beforeAdding).coerceAtLeast(0))
            }
            onBelowLimitListener?.invoke()
        }
    }

    /**
     * Runs the same quota query and returns the available and needed license counts, or null when
     * there is no response data.
     */
    suspend fun getAvailableAndRequiredLicenseCount(licenseQuotaEntities: List<SVSCheckQuotaParam.LicenseQuotaEntity>): Pair<Int, Int>? {
        val vo =
            CamAddApiManager.query(
                SVSCamAddApiBehavior.CHECK_QUOTA,
                SVSCheckQuotaParam(licenseQuotaEntities)
            ).response as SVSLicenseQuotasVo?
        return vo?.data?.let { Pair(it.licenseAvailable, it.licenseNeeded) }
    }

    companion object {
        const val DEF_ROTATE_DAY = 30
        const val DEF_ROTATE_SIZE = 10
        /**
         * Intent extra key under which the camera list travels as JSON, both to the add screens
         * and back from them.
         */
        const val CAM_INFO = "camInfo"
    }
}

/**
 * Copies the connection fields into a SynoCamInfo; isActivated is set as the inverse of
 * needActivation, matching parseCamAddModel.
 */
fun CamAddModel.toSynoCamInfo() = SynoCamInfo(host, port, isConnectionOverSSL, serialNumber).also {
    it.deviceModel = deviceModel
    it.isConnectable = isConnectable
    it.isActivated = !needActivation
    it.wifiSSID = wifiSSID
}

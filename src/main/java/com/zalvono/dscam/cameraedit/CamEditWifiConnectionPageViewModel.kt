/*
 * Backs the screen for editing a camera's Wi-Fi connection. It tracks the Bluetooth adapter state
 * and scans over BLE for the camera whose serial number matches the current camModel. The scan
 * result, together with whether the camera needs authentication, decides which step fragment to
 * show. It then runs the punch through SynoWifiCamConfigUseCase and saves the result to the host
 * with SVSCamApiManager. initData should run before searchCam, and searchCam must store a scan
 * result before doPunch or closePunch, which otherwise return early without doing anything.
 */
package com.zalvono.dscam.cameraedit

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.R
import com.zalvono.dscam.camera.add.wireless.BleStateProvider
import com.zalvono.dscam.camera.add.wireless.SynoWifiCamConfigUseCase
import com.zalvono.dscam.camera.add.wireless.getSerialNumber
import com.zalvono.dscam.camera.edit.CamEditTestConnectionFragment
import com.zalvono.dscam.cameraadd.SynoCamBleSearchRepository
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.webapi.SVSCamApiBehavior
import com.zalvono.dscam.webapi.manager.SVSCamApiManager
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveConnectionParam
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine
import com.zalvono.svslib.bleconnector.isSynoCamActivated
import com.zalvono.svslib.core.util.Common
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.firstWithTimeout
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import com.zalvono.dscam.webapi.manager.query

class CamEditWifiConnectionPageViewModel(application: Application) :
    CamViewModel(application),
    BleStateProvider {

    companion object {
        /**
         * Ignores the key and the SavedStateHandle, and always builds a new instance from the
         * activity's application, cast to whatever T was requested.
         */
        fun provideFactory(activity: ComponentActivity): AbstractSavedStateViewModelFactory =
            object : AbstractSavedStateViewModelFactory(activity, null) {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle,
                ): T = CamEditWifiConnectionPageViewModel(activity.application) as T
            }
    }

    /**
     * Pairs each step with the fragment that renders it and its title; AP_SELECTION and
     * PUNCH_PROCESSING share the same title.
     */
    enum class EditWifiStep(val fragmentClass: Class<out Fragment>, val titleResId: Int) {
        // Any dependencies should not be exposed to UI.
        // Maybe we should pack it in a value object and let UI got what it wants.
        AUTHENTICATE(CamEditWifiConnectionBleAuthFragment::class.java, R.string.authenticate_camera),
        AP_SELECTION(SynoCamEditWifiFragment::class.java, R.string.edit_connection),
        PUNCH_PROCESSING(CamEditTestConnectionFragment::class.java, R.string.edit_connection),
        ;

        companion object {
            /**
             * Turns a stored integer back into a step through Common.getEnum, passing AP_SELECTION
             * as the default argument.
             */
            fun get(type: Int): EditWifiStep = Common.getEnum(type, AP_SELECTION)
        }
    }

    /**
     * Starts as NoPermission and changes only through updateBleState, which the broadcast receiver
     * below calls.
     */
    override val bleState: MutableStateFlow<BleStateProvider.BleState>

    private val synocamBleRepo: SynoCamBleSearchRepository

    private val _scanResultFlow: MutableStateFlow<ScanResult?>
    val scanResultFlow: StateFlow<ScanResult?>

    /**
     * Empty view is displayed only when loading stops and scan result is null.
     * */
    val isEmptyFlow: Flow<Boolean>

    /**
     * Set from the DO_PUNCH argument; selects the punch step instead of AP selection.
     * */
    var isOpenForPunch = false

    val scanResult: ScanResult? get() = _scanResultFlow.value

    init {
        // Init BLE
        bleState = MutableStateFlow(BleStateProvider.BleState.NoPermission)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                // Intents with any other action, or a null intent, are ignored.
                if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                    updateBleState(context)
                }
            }
        }
        val intentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        // RECEIVER_NOT_EXPORTED is only available from Android 13; older versions use the flagless
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplication<Application>().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            getApplication<Application>().registerReceiver(receiver, intentFilter)
        }

        // The receiver is registered on the application context, so it would outlive this view
        // model; unregistering when viewModelScope's job completes on clearing prevents a leaked
        // receiver.
        viewModelScope.coroutineContext[Job]?.invokeOnCompletion {
            getApplication<Application>().unregisterReceiver(receiver)
        }

        // Init BLE scanner
        synocamBleRepo = SynoCamBleSearchRepository(getApplication<Application>())

        // Must be assigned here, because the stepFlow initializer further down reads it and Kotlin
        // runs initializers and init blocks in textual order.
        _scanResultFlow = MutableStateFlow(null)
        scanResultFlow = _scanResultFlow.asStateFlow()
        // Becomes true, for example, after searchCam times out: loading is false and no result was
        // stored.
        isEmptyFlow = combine(isLoadingState, _scanResultFlow) { isLoading, scanResult ->
            !isLoading && scanResult == null
        }
    }

    /**
     * True when the found camera is already activated, so credentials must be verified first.
     */
    val needAuthenticate = MutableStateFlow(false)

    /**
     * Step chosen from the authentication need and the scan result.
     * */
    val stepFlow = combine(needAuthenticate, _scanResultFlow) { needAuthenticate, scanResult ->
        if (scanResult != null) {
            // An activated camera always goes through AUTHENTICATE first, whatever isOpenForPunch
            // says.
            if (needAuthenticate) {
                EditWifiStep.AUTHENTICATE
            } else {
                // isOpenForPunch is a plain field read at emission time, so changing it later has
                // no effect until needAuthenticate or the scan result emits again.
                if (isOpenForPunch) EditWifiStep.PUNCH_PROCESSING else EditWifiStep.AP_SELECTION
            }
        } else {
            // While no camera has been found the step is null; AP_SELECTION is only the value
            // before the first combine emission.
            null
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, EditWifiStep.AP_SELECTION)

    /**
     * Does nothing when camModel is null; otherwise it shows loading until a match arrives or the
     * search times out.
     */
    suspend fun searchCam(lifecycleOwner: LifecycleOwner) {
        val targetCam = this.camModel ?: return

        setLoading(true)
        LogUtility.i(tagName, "start search cam ${targetCam.name}")

        // Waits up to 10 seconds for the first BLE result whose serial number equals the target
        // camera's; a null return is handled as a timeout.
        val searchedResult = synocamBleRepo.getResultFlow(lifecycleOwner)
            .firstWithTimeout(10.toDuration(DurationUnit.SECONDS)) { result ->
                result.getSerialNumber() == targetCam.serialNumber
            }

        if (searchedResult == null) {
            LogUtility.i(tagName, "timeout searching ${targetCam.name}")
            setLoading(false)
            return
        }

        // needAuthenticate is emitted before the scan result, so when stepFlow sees the non-null
        // result it already has the right flag and goes straight to AUTHENTICATE.
        needAuthenticate.emit(searchedResult.isSynoCamActivated())
        _scanResultFlow.emit(searchedResult)
        setLoading(false)
    }

    /**
     * Returns null when there is no scan result, when credential verification fails, or when the
     * punch state is anything but SUCCESS. The context must be a LifecycleOwner such as an
     * activity, or the cast throws.
     */
    suspend fun doPunch(context: Context?, account: String, password: String): SynoWifiCamConfigUseCase.SynocamPunchResult? {
        LogUtility.i(tagName, "${camModel?.serialNumber} -> do punch")

        val scanResult = this.scanResult ?: return null
        val synocamWifiConfigUseCase = SynoWifiCamConfigUseCase(context as LifecycleOwner, context, scanResult)

        // verify cam credentials only when synocam is activated
        if (scanResult.isSynoCamActivated()) {
            // Only activated cameras are asked to verify credentials; an unactivated one is
            // punched directly.
            val isVerified = synocamWifiConfigUseCase.verifyCamCredentials(account, password)

            if (!isVerified) {
                LogUtility.e(tagName, "Failed to punch due to auth error")
                return null
            }
        }

        // The punch runs on the IO dispatcher; its result is read once the punch succeeded.
        return withContext(Dispatchers.IO) {
            // getPunchResult is called only after a SUCCESS state, so a failed punch yields null
            // rather than partial data.
            if (synocamWifiConfigUseCase.doPunch() == SynoWifiCamServicesDefine.SynocamPunchState.SUCCESS) {
                synocamWifiConfigUseCase.getPunchResult()
            } else {
                null
            }
        }
    }

    /**
     * Stores the punch result's ip, port, HTTPS flag and media port on the host under the camera's
     * camIdOnHost; it returns silently when camModel is null.
     */
    suspend fun savePunchResult(result: SynoWifiCamConfigUseCase.SynocamPunchResult) {
        val cam = this.camModel ?: return
        SVSCamApiManager.query(
            SVSCamApiBehavior.SAVE_CONNECTION,
            SVSCamSaveConnectionParam(
                cam.camIdOnHost,
                result.ip,
                result.port,
                result.isHttps,
                true,
                result.mediaPort,
            ),
        )
    }

    /**
     * Applies the same credential rule as doPunch, but runs entirely on the IO dispatcher. It
     * exits quietly on a missing scan result or a failed verification, and the outcome of
     * closePunch is not checked.
     */
    suspend fun closePunch(context: Context?, account: String, password: String) {
        // Only close on work thread. It's ok to fail.
        withContext(Dispatchers.IO) {
            val bleScanResult = scanResult ?: return@withContext
            val synocamWifiConfigUseCase = SynoWifiCamConfigUseCase(context as LifecycleOwner, context, bleScanResult)

            if (bleScanResult.isSynoCamActivated()) {
                // verify cam credentials only when synocam is activated
                val isVerified = synocamWifiConfigUseCase.verifyCamCredentials(account, password)

                if (!isVerified) {
                    LogUtility.e(tagName, "Failed to close punch due to auth error")
                    return@withContext
                }
            }

            synocamWifiConfigUseCase.closePunch()
        }
    }

    override fun initData(camModel: CamModel, bundle: Bundle, callBack: ((Bundle) -> Unit)?) {
        super.initData(camModel, bundle, callBack)
        // Reads DO_PUNCH with false as the default. It must be set before stepFlow emits a
        // non-null step, or that step is computed from the old value.
        isOpenForPunch = bundle.getBoolean(CamEditWifiConnectionActivity.DO_PUNCH, false)
        LogUtility.d(tagName, "isOpenForPunch: $isOpenForPunch")
    }
}

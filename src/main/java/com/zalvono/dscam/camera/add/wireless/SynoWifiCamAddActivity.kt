/*
 * Runs a wizard for adding wireless cameras, where the current step from viewModel sets the title,
 * the child fragment and whether the footer is shown. Devices the user selects in
 * wifiCamSearchViewModel are split into BLE and network sets and pushed into viewModel, which
 * passes the BLE set on to wifiConfigViewModel. The Next button checks license quota through
 * camAddViewModel before advancing, and Back either steps back or closes the wizard. Camera lists
 * from the launching intent and from returned activities are fed into handleManualAdd. A leave
 * event sets the result and finishes.
 */
package com.zalvono.dscam.camera.add.wireless

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.adapter
import com.zalvono.dscam.R
import com.zalvono.dscam.camera.add.SynoCamInfo
import com.zalvono.dscam.camera.add.wireless.SynoWifiCamAddViewModel.WifiCamConfigStep
import com.zalvono.dscam.cameraadd.CameraAddActivity
import com.zalvono.dscam.cameraadd.CameraAddManualActivity
import com.zalvono.dscam.cameraadd.CameraAddViewModel
import com.zalvono.dscam.cameraadd.getInsufficientLicenseMessage
import com.zalvono.dscam.databinding.ActivityWizardBinding
import com.zalvono.dscam.viewmodels.RecyclerViewModel
import com.zalvono.dscam.webapi.param.camera.save.SVSCheckQuotaParam
import com.zalvono.svslib.bleconnector.BleScanner
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSSerializeUtils
import com.zalvono.svslib.core.util.serializeMoshi
import com.zalvono.svslib.core.util.synoStr
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity
import com.zalvono.svslib.ui.utils.SVSUiUtils
import com.zalvono.svslib.ui.utils.setContentClickable
import com.zalvono.sylibx.ui.style.InsetsHelper
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import com.zalvono.svslib.core.R as ConnectingR

class SynoWifiCamAddActivity : SVSBaseActivity() {

    override val isLoadingBlocking = true
    override var blockingLoadingMessageResId: Int = ConnectingR.string.common_connecting

    override val binding: ActivityWizardBinding by lazy { ActivityWizardBinding.inflate(layoutInflater) }

    /**
     * The fragment class is read from the current step, and automatic loading is off, so the step
     * collector in init does the loading.
     */
    override val childFragmentClass: Class<out Fragment>
        get() = viewModel.step.fragmentClass
    override val autoLoadChildFragment = false

    internal val viewModel: SynoWifiCamAddViewModel by viewModels {
        SynoWifiCamAddViewModel.provideFactory(this)
    }
    /**
     * The factory is given viewModel's selected BLE devices flow, so this view model follows the
     * user's selection in the search list.
     */
    internal val wifiConfigViewModel: SynoCamBatchWifiConfigViewModel by viewModels {
        SynoCamBatchWifiConfigViewModel.Factory(
            this,
            camBleInfoFlow = viewModel.selectedBleDevicesFlow,
        )
    }
    /**
     * The search view model is given the step flow so it can react to step changes.
     */
    internal val wifiCamSearchViewModel: WifiCamSearchViewModel by viewModels {
        WifiCamSearchViewModel.provideFactory(
            this,
            stepFlow = viewModel.stepFlow
        )
    }
    internal val camAddViewModel: CameraAddViewModel by viewModels()

    /**
     * The collectors start once the lifecycle reaches CREATED and are cancelled on destroy, so in
     * practice this block runs once per activity instance.
     */
    init {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                launch {
                    viewModel.stepFlow.collect { step ->
                        setTitle(step.titleResId)
                        // Each emitted step reloads the child fragment, which is taken from
                        // childFragmentClass.
                        loadChildFragment(null)
                        when (step) {
                            WifiCamConfigStep.DEVICE_SELECTION -> {
                                // Coming back to device selection drops every open BLE connection
                                // before devices can be chosen again.
                                wifiConfigViewModel.clearAllActiveBleConnection()
                            }
                            else -> Unit
                        }
                    }
                }
                launch {
                    // The footer with Next is shown only on the device selection step while the
                    // search list is in its Normal state.
                    combine(
                        viewModel.stepFlow,
                        wifiCamSearchViewModel.uiStateFlow
                    ) { step, uiState ->
                        step == WifiCamConfigStep.DEVICE_SELECTION &&
                            uiState == RecyclerViewModel.RecyclerUiState.Normal
                    }.collect {
                        binding.footerContainer.isVisible = it
                    }
                }
                launch {
                    wifiConfigViewModel.isLoadingState.collect {
                        // The base class's loading flag follows wifiConfigViewModel, so the
                        // setLoading calls in the Next handler reach the screen through here.
                        isLoading = it
                    }
                }
                launch {
                    // The raw list order is kept, and selected items missing from the raw list are
                    // dropped: raw [A, B, C] with selection {C, A, X} gives [A, C].
                    wifiCamSearchViewModel.rawListItemFlow.combine(
                        wifiCamSearchViewModel.selectedItemFlow
                    ) { items, selectedItems ->
                        items.filter {
                            it in selectedItems
                        }
                    }.collect {
                        viewModel.updateSelectedBleDevice(
                            it.filterIsInstance<SynoCamBleInfo>().toSet()
                        )
                        viewModel.updateSelectedNetworkDevice(
                            it.filterIsInstance<SynoCamInfo>().toSet()
                        )
                        // Next is enabled only while at least one listed item is selected.
                        SVSUiUtils.setViewEnabled(binding.nextButton, it.isNotEmpty())
                    }
                }
                viewModel.leaveEventFlow.observe(this@SynoWifiCamAddActivity) {
                    onComplete()
                }
                // On the first step Back closes the wizard, and on any later step it goes back one
                // step.
                onBackPressedDispatcher.addCallback {
                    when (viewModel.step) {
                        WifiCamConfigStep.DEVICE_SELECTION -> {
                            finish()
                        }
                        else -> {
                            viewModel.previousStep()
                        }
                    }
                }
                binding.nextButton.apply {
                    text = getString(R.string.str_next)
                    setOnClickListener {
                        // Loading is shown before the quota request and is cleared on each
                        // outcome, either inside let or by the elvis branch when the request
                        // returns null.
                        wifiConfigViewModel.setLoading(true)
                        lifecycleScope.launch {
                            val selectedItems =
                                wifiCamSearchViewModel.selectedItemFlow.value.map {
                                SVSCheckQuotaParam.LicenseQuotaEntity(
                                    vendor = it.vendor,
                                    model = it.deviceModel,
                                    dsId = 0
                                )
                            }.toMutableList()
                            camAddViewModel.getAvailableAndRequiredLicenseCount(
                                selectedItems
                            )?.let { (available, required) ->
                                wifiConfigViewModel.setLoading(false)
                                // With 2 licenses available and 3 required, a dialog shows both
                                // numbers and the wizard stays on this step. Otherwise it moves
                                // on.
                                if (available < required) {
                                    AlertDialog.Builder(this@SynoWifiCamAddActivity)
                                        .setTitle(R.string.insufficient_license_message_title)
                                        .setMessage(
                                            getInsufficientLicenseMessage(
                                                available,
                                                required
                                            ).synoStr(
                                                this@SynoWifiCamAddActivity,
                                                available.toString(), required.toString()
                                            )
                                        )
                                        .setPositiveButton(R.string.str_ok) { _, _ ->
                                        }
                                        .show()
                                } else {
                                    viewModel.nextStep()
                                }
                            } ?: wifiConfigViewModel.setLoading(false)
                        }
                    }
                }
                // The footer line adds a clickable link after the "cannot find device" text. The
                // link opens a popup offering another way to add a camera.
                binding.footerText.apply {
                    isVisible = true
                    setContentClickable()
                    text = TextUtils.concat(
                        getString(R.string.cannot_find_device),
                        " ",
                        SVSUiUtils.createClickableLink(
                            text = getString(R.string.try_another_way),
                        ) {
                            WifiCamAlternateAddWindow(this@SynoWifiCamAddActivity).showPopupWindow()
                        }
                    )
                }
            }
        }
    }

    /**
     * The result intent is built from every BLE camera info that wifiConfigViewModel holds.
     */
    fun onComplete() {
        setResult(
            RESULT_OK,
            viewModel.createResultIntent(wifiConfigViewModel.allWifiCamBleInfo)
        )
        finish()
        // Zero animations make the activity close without a transition.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.getInsetsController(window, binding.root).isAppearanceLightNavigationBars = true
        // Both view models are attached to this activity, and BLE state is refreshed before any
        // devices are handed over.
        wifiCamSearchViewModel.attach(this)
        wifiConfigViewModel.attach(this)
        wifiCamSearchViewModel.updateBleState(this)
        // Devices found before launch arrive as a JSON camera list and a parcelable BLE array. A
        // missing or unparsable extra becomes an empty collection.
        val camInfoList = intent.getSerializableCamInfoList() ?: emptyList()
        // On API 33 and above the typed getter is used, while older versions cast each element to
        // SynoCamBleInfo.
        val bleInfoList: Array<SynoCamBleInfo> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableArrayExtra(
                CameraAddActivity.DETECTED_BLE,
                SynoCamBleInfo::class.java
            )
        } else {
            intent.getParcelableArrayExtra(CameraAddActivity.DETECTED_BLE)
                ?.map { it as SynoCamBleInfo }
                ?.toTypedArray()
        } ?: emptyArray()
        // The combined list goes to handleManualAdd only when it is non-empty, inside
        // lifecycleScope, so the work is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            (camInfoList + bleInfoList).takeIf {
                it.isNotEmpty()
            }?.let {
                wifiCamSearchViewModel.handleManualAdd(it)
            }
        }
        // Missing BLE permissions are requested with request code 5.
        if (!BleScanner.isAllBlePermissionGranted(this)) {
            requestPermissions(BleScanner.getBluetoothPermissions(), 5)
        }
    }

    override fun setContentView(view: View?) {
        view?.apply {
            with(InsetsHelper) {
                // Window insets are applied to all sides of the content view before it is set.
                applyWindowInsets(InsetsHelper.Direction.ALL)
            }
        }
        super.setContentView(view)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val isResultOk = resultCode == RESULT_OK
        val validRequestCodeList = listOf(
            CameraAddManualActivity.AddByIPRequestCode,
            10001
        )
        // A result is used only when it is RESULT_OK, carries data, and has request code
        // AddByIPRequestCode or 10001. Anything else is ignored.
        if (!isResultOk || data == null || requestCode !in validRequestCodeList) {
            return
        }
        lifecycleScope.launch {
            // The returned intent carries cameras in the same JSON extra as the launch intent, and
            // a null list is skipped.
            data.getSerializableCamInfoList()?.let {
                wifiCamSearchViewModel.handleManualAdd(it)
            }
        }
    }

    /** Reads the camera list stored as JSON in the "camInfo" extra; null when absent or malformed. */
    @OptIn(ExperimentalStdlibApi::class)
    private fun Intent.getSerializableCamInfoList(): List<SynoCamInfo>? {
        val json = getStringExtra(CameraAddViewModel.CAM_INFO) ?: return null
        return try {
            // Only JsonDataException is caught here, which covers JSON whose structure does not
            // match the camera type. Moshi's fromJson also returns null for a JSON null literal.
            serializeMoshi.adapter<List<SynoCamInfo>>().fromJson(json)
        } catch (e: JsonDataException) {
            LogUtility.e(SVSSerializeUtils.tagName, "Json parse error: ${e.message}, source: $json")
            null
        }
    }
}

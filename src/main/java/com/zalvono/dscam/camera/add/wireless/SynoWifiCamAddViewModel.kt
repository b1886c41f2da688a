package com.zalvono.dscam.camera.add.wireless

import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.squareup.moshi.adapter
import com.zalvono.dscam.R
import com.zalvono.dscam.camera.add.SynoCamInfo
import com.zalvono.dscam.cameraadd.CameraAddViewModel
import com.zalvono.dscam.debug.wificam.WifiCamDebugActivity
import com.zalvono.svslib.core.util.serializeMoshi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The steps of the wireless-camera wizard (SynoWifiCamAddActivity) and what the user selected:
 * cameras found over BLE, which get their Wi-Fi set in the second step, and cameras already on the
 * network.
 */
class SynoWifiCamAddViewModel : ViewModel() {

    enum class WifiCamConfigStep(@StringRes val titleResId: Int, val fragmentClass: Class<out Fragment>) {
        DEVICE_SELECTION(R.string.add_wireless_cameras, WifiCamSearchListFragment::class.java),
        WIFI_SELECTION(R.string.cam_select_wifi_title, SynoCamWifiSelectFragment::class.java)
    }

    companion object {
        fun provideFactory(context: Context): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = SynoWifiCamAddViewModel() as T
        }
    }

    private val innerStepFlow = MutableStateFlow(WifiCamConfigStep.DEVICE_SELECTION)
    val stepFlow: StateFlow<WifiCamConfigStep> = innerStepFlow.asStateFlow()
    val step: WifiCamConfigStep get() = stepFlow.value

    private val innerSelectedBleDevicesFlow = MutableStateFlow(setOf<SynoCamBleInfo>())
    val selectedBleDevicesFlow: StateFlow<Set<SynoCamBleInfo>> = innerSelectedBleDevicesFlow.asStateFlow()
    private var selectedNetworkDevices = setOf<SynoCamInfo>()

    private val leaveEvent = MutableLiveData<Unit>()
    /** Set when the wizard has no step left and the activity is to return its result. */
    val leaveEventFlow: LiveData<Unit> = leaveEvent

    /** The debug page takes one BLE camera. */
    val canEnterDebugPage: Boolean
        get() = selectedBleDevicesFlow.value.size == 1 && selectedNetworkDevices.isEmpty()

    fun updateSelectedBleDevice(devices: Set<SynoCamBleInfo>) {
        innerSelectedBleDevicesFlow.value = devices
    }

    fun updateSelectedNetworkDevice(devices: Set<SynoCamInfo>) {
        selectedNetworkDevices = devices
    }

    fun nextStep() {
        val next = WifiCamConfigStep.entries.getOrNull(step.ordinal + 1)
        if (next == null) leaveEvent.value = Unit else innerStepFlow.value = next
    }

    fun previousStep() {
        WifiCamConfigStep.entries.getOrNull(step.ordinal - 1)?.let { innerStepFlow.value = it }
    }

    /** Null when the selected camera's BLE address is unknown. */
    fun createDebugIntent(context: Context): Intent? {
        val camera = selectedBleDevicesFlow.value.firstOrNull() ?: return null
        val address = camera.bluetoothDevice?.address ?: return null
        return Intent(context, WifiCamDebugActivity::class.java).apply {
            putExtra(WifiCamDebugActivity.ACTIVATED, camera.isActivated)
            putExtra(WifiCamDebugActivity.BLE_ADDRESS, address)
            putExtra(WifiCamDebugActivity.SERIAL_NUMBER, camera.serialNumber)
        }
    }

    /**
     * The wizard's result for CameraAddViewModel: the selected network cameras and the BLE cameras
     * that have an address now, as a JSON list under CAM_INFO.
     */
    fun createResultIntent(allWifiCamBleInfo: List<SynoCamBleInfo>): Intent {
        val bleCameras = allWifiCamBleInfo.filter { it.host.isNotEmpty() && it.port != -1 }.map {
            SynoCamInfo(it.host, it.port, it.isConnectionOverSSL, it.serialNumber).apply {
                deviceModel = it.deviceModel
                isActivated = it.isActivated
                wifiSSID = it.wifiSSID
                bleMac = it.bleMac
            }
        }
        val list = selectedNetworkDevices.toList() + bleCameras
        return Intent().putExtra(CameraAddViewModel.CAM_INFO, serializeMoshi.adapter<List<SynoCamInfo>>().toJson(list))
    }
}

package com.zalvono.svslib.bleconnector

import android.bluetooth.le.ScanResult
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.AdvertisementServiceType

/**
 * A camera advertises its state as the first byte of its connection state service data, one flag
 * a bit. A camera that advertises no state reads as not activated, not connected, not in ONVIF mode.
 */
private const val StateActivated = 0x01
private const val StateWifiConnected = 0x02
private const val StateOnvifMode = 0x04

private fun ScanResult.hasSynoCamState(flag: Int): Boolean {
    val state = scanRecord?.getServiceData(AdvertisementServiceType.ADV_SERVICE_CONNECTION_STATE.uuid)
        ?.firstOrNull() ?: return false
    return state.toInt() and flag != 0
}

/** Whether the camera already has its account set. */
fun ScanResult.isSynoCamActivated(): Boolean = hasSynoCamState(StateActivated)

/** Whether the camera is connected to a Wi-Fi access point. */
fun ScanResult.isSynoCamConnectedToWifi(): Boolean = hasSynoCamState(StateWifiConnected)

/** Whether the camera runs in ONVIF mode. */
fun ScanResult.isSynoCamInONVIFMode(): Boolean = hasSynoCamState(StateOnvifMode)

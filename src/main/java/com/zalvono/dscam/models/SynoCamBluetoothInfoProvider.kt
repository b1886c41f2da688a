/*
 * Exposes a camera's Bluetooth advertisement as camera info. Every property is read on demand from
 * the current scanResult, so replacing it changes all of the values at once.
 */
package com.zalvono.dscam.models

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import com.zalvono.dscam.camera.add.wireless.getSerialNumber
import com.zalvono.svslib.bleconnector.isSynoCamActivated
import com.zalvono.svslib.bleconnector.isSynoCamConnectedToWifi
import com.zalvono.svslib.bleconnector.isSynoCamInONVIFMode

interface SynoCamBluetoothInfoProvider : CamInfoProvider {

    /**
     * While this is null, every derived property falls back to an empty string, zero or false.
     */
    var scanResult: ScanResult?

    val name: String
        get() = scanResult?.scanRecord?.deviceName ?: ""

    override val rssi: Int
        get() = scanResult?.rssi ?: 0

    val inONVIF: Boolean
        get() = scanResult?.isSynoCamInONVIFMode() ?: false

    val isActivated: Boolean
        get() = scanResult?.isSynoCamActivated() ?: false

    override fun isNetworkConnected(): Boolean = scanResult?.isSynoCamConnectedToWifi() ?: false

    override val bluetoothDevice: BluetoothDevice?
        get() = scanResult?.device

    /**
     * Empty when there is no scan result or when the serial number lookup yields null.
     */
    override val serialNumber: String
        get() = scanResult?.getSerialNumber() ?: ""
}

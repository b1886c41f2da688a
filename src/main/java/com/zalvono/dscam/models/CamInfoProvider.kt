package com.zalvono.dscam.models

import android.bluetooth.BluetoothDevice

/**
 * What every kind of camera the app meets (a listed camera, a search result, a Bluetooth
 * advertisement) can tell about itself. Only vendor and serial number are always known.
 */
interface CamInfoProvider {
    val vendor: String

    val serialNumber: String

    /** Signal strength of the camera's advertisement; 0 when not seen over Bluetooth. */
    val rssi: Int
        get() = 0

    val bluetoothDevice: BluetoothDevice?
        get() = null

    fun isNetworkConnected(): Boolean = false
}

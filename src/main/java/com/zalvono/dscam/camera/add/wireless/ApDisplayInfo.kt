package com.zalvono.dscam.camera.add.wireless

/**
 * What a Wi-Fi row shows of an access point: its name, signal (dBm) and security.
 */
interface ApDisplayInfo {
    val ssid: String
    val rssi: Int
    val security: SecurityMode
}

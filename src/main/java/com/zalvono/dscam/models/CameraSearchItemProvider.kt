/*
 * Camera search item: hardware and network info plus a writable Wi-Fi SSID.
 */
package com.zalvono.dscam.models

interface CameraSearchItemProvider : SynoCamHardwareInfoProvider, NetworkInfoProvider {
    var wifiSSID: String
}

package com.zalvono.dscam.vos.svswebapi.camera.synocam

import com.zalvono.svslib.core.vos.BasicVo

/**
 * Camera.Synocam GetInfoFromCam with the Wi-Fi mask: the access points the camera sees.
 */
class SynoCamWifiListVo(val data: WifiListDataVo) : BasicVo() {

    class WifiListDataVo(val wifiList: List<WifiInfoVo> = emptyList())

    /** @param securityType the SecurityMode value; rssi the signal in dBm. */
    class WifiInfoVo(
        val essid: String,
        val securityType: String,
        val rssi: Int
    )
}

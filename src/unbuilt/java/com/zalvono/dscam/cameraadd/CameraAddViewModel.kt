package com.zalvono.dscam.cameraadd

import com.zalvono.dscam.camera.add.SynoCamInfo
import com.zalvono.dscam.models.CamAddModel

fun CamAddModel.toSynoCamInfo() = SynoCamInfo(host, port, isConnectionOverSSL, serialNumber).also {
    it.deviceModel = deviceModel
    it.isConnectable = isConnectable
    // The flag is inverted: a camera that needs activation is not yet activated.
    it.isActivated = !needActivation
    it.wifiSSID = wifiSSID
}

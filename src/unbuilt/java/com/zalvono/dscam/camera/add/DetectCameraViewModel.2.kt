package com.zalvono.dscam.camera.add

import com.zalvono.dscam.vos.svswebapi.camera.add.SynoCamDetectVo

val SynoCamDetectVo.toSynoCamInfo get() =
    camInfo.let {
        // Port follows the SSL flag: the HTTPS port when connecting over SSL, otherwise the HTTP
        // port.
        SynoCamInfo(
            ipAddr,
            if (it.isConnectionOverSSL) it.httpsPort else it.httpPort,
            it.isConnectionOverSSL,
            it.serialNumber
        ).apply {
            mac = it.mac
            deviceModel = it.deviceModel
            setConnectable(true)
            wifiSSID = it.wifiSSID
        }
    }

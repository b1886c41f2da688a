/*
 * Maps camera search results to app models: every result can become a CamAddModel, but a
 * SynoCamInfo only when isSynoCam() holds. The JvmName annotation sets the Java-visible class
 * name.
 */
@file:JvmName("SynoCamUpnpSearchRepositoryKt")

package com.zalvono.dscam.cameraadd

import com.zalvono.dscam.camera.add.SynoCamInfo
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamSearchQueryVo.SVSCamSearchResultVos

val SVSCamSearchResultVos.SVSCamSearchResultVo.toCamAddModel: CamAddModel get() = CamAddModel.create().let { newModel ->
    newModel.host = this.ip
    newModel.port = this.port
    newModel.isConnectionOverSSL = this.blOverSSL
    newModel.vendor = this.vendor
    newModel.deviceModel = this.model
    newModel.synoCam = true
    newModel.needActivation = !this.blActivated
    newModel.serialNumber = this.serialNumber
    newModel.isConnectable = true
    newModel
}

/**
 * Returns null for results that fail isSynoCam().
 */
fun SVSCamSearchResultVos.SVSCamSearchResultVo.toSynoCamInfo(): SynoCamInfo? = if (isSynoCam()) SynoCamInfo(ip, port, blOverSSL, serialNumber).apply {
    mac = this@toSynoCamInfo.mac
    deviceModel = this@toSynoCamInfo.model
    isActivated = this@toSynoCamInfo.blActivated
    // A null WiFiSSID becomes an empty string.
    wifiSSID = this@toSynoCamInfo.WiFiSSID ?: ""
} else null

/*
 * Describes one recording for SVSRecordingImp4Param, which serializes a one-item list of these
 * with Moshi.
 */
package com.zalvono.dscam.webapi.param.imp4

data class RecordingInfo(
    val cameraId: Int,
    val archId: Int,
    val mountId: Int,
    val rec_group: Int,
    val startTime: Long,
    val targetTime: Long,
    val id: Int,
    val eventType: Int,
    val blImp4: Boolean,
)

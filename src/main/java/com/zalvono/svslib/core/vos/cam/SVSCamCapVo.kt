package com.zalvono.svslib.core.vos.cam

import com.zalvono.svslib.core.model.AbsCamModel
import com.zalvono.svslib.core.vos.BasicVo

/**
 * CameraCap CamCap: what a camera model offers, {data:{camCap:[{videoCapList, codecOptimizationCap,
 * defAudio}]}}. Each video codec (vt, a CamDefine.VideoType ordinal) lists its video modes (the
 * camera's fov), each mode its streams, each stream its resolutions with their fps and CBR range
 * (kbps) and the VBR qualities it accepts.
 */
class SVSCamCapVo(val data: CamCapDataVo? = null) : BasicVo() {

    class CamCapDataVo(val camCap: List<CamCapVo> = emptyList())

    class CamCapVo(
        val videoCapList: List<VideoCapVo> = emptyList(),
        val codecOptimizationCap: List<String> = emptyList(),
        val defAudio: String = "0"
    ) {
        /** The stream of the camera's current codec and video mode, or null when not offered. */
        private fun streamCapOf(camModel: AbsCamModel, streamNum: Int): StreamCapVo? {
            val videoCap = videoCapList.firstOrNull { it.vt == camModel.videoType } ?: return null
            val modeCap = videoCap.videoModes.firstOrNull { it.mode == camModel.fov } ?: return null
            return modeCap.streams.firstOrNull { it.stmNo == streamNum }
        }

        fun toFpsListMapByResolution(camModel: AbsCamModel, streamNum: Int): Map<String, List<Int>>? =
            streamCapOf(camModel, streamNum)?.resolutions?.associate { it.reso to it.fps }

        /** Each resolution gives [min, max] of its constant bitrate. */
        fun toCbrRangeMapByResolution(camModel: AbsCamModel, streamNum: Int): Map<String, List<Int>>? =
            streamCapOf(camModel, streamNum)?.resolutions?.associate { it.reso to listOf(it.cbrMin, it.cbrMax) }

        fun toVbrQualityList(camModel: AbsCamModel, streamNum: Int): List<Int>? =
            streamCapOf(camModel, streamNum)?.vbrQuality?.sorted()?.takeIf { it.isNotEmpty() }
    }

    class VideoCapVo(val vt: Int = 0, val videoModes: List<VideoModeCapVo> = emptyList())

    class VideoModeCapVo(val mode: String = "", val streams: List<StreamCapVo> = emptyList())

    class StreamCapVo(
        val stmNo: Int = 0,
        val resolutions: List<ResolutionCapVo> = emptyList(),
        val vbrQuality: List<Int> = emptyList()
    )

    class ResolutionCapVo(
        val reso: String = "",
        val fps: List<Int> = emptyList(),
        val cbrMin: Int = 0,
        val cbrMax: Int = 0
    )
}

/** Pixels of a "WIDTHxHEIGHT" resolution; 0 when it does not parse. */
fun String.toResolutionPixels(): Int {
    val parts = split("x")
    val width = parts.getOrNull(0)?.trim()?.toIntOrNull() ?: return 0
    val height = parts.getOrNull(1)?.trim()?.toIntOrNull() ?: return 0
    return width * height
}

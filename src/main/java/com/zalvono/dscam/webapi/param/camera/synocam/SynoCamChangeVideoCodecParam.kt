/*
 * Collects optional codec changes on top of the camera id pairs from the base class. Each argument
 * left null adds nothing, so a call with neither argument sends only the id. The list is built
 * once in init and returned by getPairs.
 */
package com.zalvono.dscam.webapi.param.camera.synocam

import com.zalvono.dscam.synocam.SynoCamCodecOptimization
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.svslib.core.define.CamDefine.VideoType
import com.zalvono.svslib.core.util.SVSApiParam

internal class SynoCamChangeVideoCodecParam(
    camId: Int,
    videoCodec: VideoType? = null,
    videoSmartCodec: SynoCamCodecOptimization? = null,
) : SVSCamSimpleIdParam(camId = camId, paramKey = CamParamKey.CAMID) {
    companion object {
        private const val VIDEO_CODEC = "videoCodec"
        private const val VIDEO_SMART_CODEC_ENABLE = "applyCodecOptimization"
        private const val VIDEO_SMART_CODEC = "codecOptimization"
    }

    private val pairs: ArrayList<Pair<String, String>> = super.getPairs()

    init {
        // The codec is sent as its enum ordinal, so reordering the VideoType constants changes the
        // number that is sent.
        videoCodec?.also { codec ->
            pairs += SVSApiParam(VIDEO_CODEC, codec.ordinal)
        }
        // A smart codec adds two pairs: a flag set to true, then the chosen value.
        videoSmartCodec?.also { smartCodec ->
            pairs += SVSApiParam(VIDEO_SMART_CODEC_ENABLE, true)
            pairs += SVSApiParam(VIDEO_SMART_CODEC, smartCodec.value)
        }
    }

    override fun getPairs(): ArrayList<Pair<String, String>> = pairs
}

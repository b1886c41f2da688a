/*
 * Builds the request pairs for changing the profile of one stream. They are the camera id pairs
 * from the base class plus one pair named after the stream number. That pair's value is a JSON
 * object with the resolution, the fps, the bitrate mode, and either the quality or the constant
 * bitrate. The list is taken once at construction and filled in init, and each getPairs call
 * returns that same list.
 */
package com.zalvono.dscam.webapi.param.camera.synocam

import com.squareup.moshi.adapter
import com.zalvono.dscam.cameraedit.CamEditDefine.BitrateControlMode
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted
import com.zalvono.svslib.core.util.getSerializeMoshi

internal class SynoCamChangeStreamProfileParam(
    camId: Int,
    private val streamNum: Int,
    private val resolution: String,
    private val fps: Int,
    private val bitrateControlMode: BitrateControlMode,
    private val quality: Int? = null,
    private val constantBitrate: Int? = null,
) : SVSCamSimpleIdParam(camId = camId, paramKey = CamParamKey.CAMID) {
    companion object {
        private const val RESOLUTION = "resolution"
        private const val FPS = "fps"
        private const val BITRATE_CONTROL_MODE = "bitrateCtrl"
        private const val QUALITY = "quality"
        private const val BITRATE = "constantBitrate"
    }

    /**
     * This must stay above the init block, because init adds to it and Kotlin runs initializers in
     * declaration order.
     */
    private val pairs: ArrayList<Pair<String, String>> = super.getPairs()

    override fun getPairs(): ArrayList<Pair<String, String>> = pairs

    init {
        // For example, streamNum 2 gives the key stream2.
        val key = "stream${streamNum}"
        val streamSettings = createStreamMap().toMap()
        val json = getSerializeMoshi().adapter<Map<String, Any>>().toJson(streamSettings)
        pairs.add(SVSApiParamWithoutDoubleQuoted(key, json))
    }

    private fun createStreamMap(): MutableMap<String, Any> {
        val map = mutableMapOf<String, Any>(
            RESOLUTION to resolution,
            FPS to fps,
            BITRATE_CONTROL_MODE to bitrateControlMode.type
        )
        // Variable bitrate sends a quality level (as text), otherwise a fixed bitrate
        if (bitrateControlMode == BitrateControlMode.VARIABLE) {
            // A null quality or constant bitrate is left out, so the object then holds only the
            // three common fields.
            quality?.also {
                map[QUALITY] = it.toString()
            }
        } else {
            constantBitrate?.also {
                map[BITRATE] = it
            }
        }
        return map
    }

}

/*
 * Builds an audio-settings change on top of the camera id pair and adds only the settings that
 * were given.
 */
package com.zalvono.dscam.webapi.param.camera.synocam

import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SynoCamChangeAudioSettingsParam(
    camId: Int,
    audioCodec: CamDefine.AudioType = CamDefine.AudioType.UNKNOWN,
    enableAudio: Boolean? = null,
    enableDenoise: Boolean? = null
) : SVSCamSimpleIdParam(camId, SVSCamSimpleIdParam.CamParamKey.CAMID) {
    companion object {
        private const val AUDIO_CODEC = "audioCodec"
        private const val ENABLE_AUDIO = "isEnableAudio"
        private const val ENABLE_DENOISE = "blAudioDenoiseEnabled"
    }

    private val pairList: ArrayList<BasicKeyValuePair> = super.getPairs().apply {
        // A null enableAudio sends neither isEnableAudio nor audioCodec. False sends UNKNOWN as
        // the codec whatever codec was passed, and true sends the passed codec.
        enableAudio?.let {
            add(SVSApiParam(ENABLE_AUDIO, it))
            // The codec is sent as the enum ordinal, so reordering AudioType changes the values
            // sent.
            add(SVSApiParam(AUDIO_CODEC, if (it) audioCodec.ordinal else CamDefine.AudioType.UNKNOWN.ordinal))
        }
        enableDenoise?.let {
            add(SVSApiParam(ENABLE_DENOISE, it))
        }
    }

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairList
}

package com.zalvono.dscam.vos.svswebapi.camera.edit

import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.svslib.core.vos.BasicVo

/**
 * Camera.Event AudioEnum: the audio detection settings of a camera.
 */
class SVSCamAudioEnumVo(val data: AudioDataVo?) : BasicVo() {

    class AudioDataVo(val adParam: ADParamVo?)

    class ADParamVo(
        val source: CamEditDefine.DetectionSource?,
        val level: SVSCamDetectValueVo
    )
}

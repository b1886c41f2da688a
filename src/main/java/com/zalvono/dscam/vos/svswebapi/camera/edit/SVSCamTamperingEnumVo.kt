package com.zalvono.dscam.vos.svswebapi.camera.edit

import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.svslib.core.vos.BasicVo

/**
 * Camera.Event TamperingEnum: the tampering detection settings of a camera.
 */
class SVSCamTamperingEnumVo(val data: TamperingDataVo?) : BasicVo() {

    class TamperingDataVo(val tdParam: TDParamVo?)

    class TDParamVo(
        val source: CamEditDefine.DetectionSource?,
        val sensitivity: SVSCamDetectValueVo
    )
}

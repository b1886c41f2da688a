package com.zalvono.dscam.vos.svswebapi.camera.add

import com.zalvono.svslib.core.vos.BasicVo

/**
 * Result of starting to save an added camera.
 */
class SVSCamSaveVo(
    val data: PidVo
) : BasicVo() {
    /**
     * Save response data.
     */
    class PidVo(
        val pid: Int
    )
}

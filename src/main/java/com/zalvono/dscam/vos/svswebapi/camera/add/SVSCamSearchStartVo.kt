package com.zalvono.dscam.vos.svswebapi.camera.add

import com.zalvono.svslib.core.vos.BasicVo

/**
 * Start Searching For New SVS Cameras.
 */
class SVSCamSearchStartVo(
    val data: PidVo
) : BasicVo() {
    /**
     * Search start response data.
     */
    class PidVo(
        val pid: Int
    )
}

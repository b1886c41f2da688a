package com.zalvono.dscam.vos.svswebapi.camera.add

import com.zalvono.svslib.core.vos.BasicVo

/**
 * SynoCam Add
 * Start adding a new camera.
 */
class SynoCamAddStartVo(
    val data: PidVo
) : BasicVo() {
    /**
     * Add start response data
     */
    class PidVo(
        val pid: Int
    )
}

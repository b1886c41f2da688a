package com.zalvono.dscam.vos.svswebapi.camera.add

import com.zalvono.svslib.core.vos.BasicVo

/**
 * Progress of saving an added camera.
 */
class SVSCamSaveProgressVo(
    val data: ProgressVo
) : BasicVo() {
    /**
     * Save progress response data.
     */
    class ProgressVo(
        val progress: Int
    )
}

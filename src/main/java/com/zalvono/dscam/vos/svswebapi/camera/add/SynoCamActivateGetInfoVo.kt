package com.zalvono.dscam.vos.svswebapi.camera.add

import com.zalvono.svslib.core.vos.BasicVo

/**
 * Camera.Synocam ActivateBatchGetInfo: the results of an activation run so far.
 */
class SynoCamActivateGetInfoVo(val data: SVSCamActivateGetInfoVos) : BasicVo() {

    /** @param camActivateCount how many cameras have finished, the offset of the next poll. */
    class SVSCamActivateGetInfoVos(
        val camActivateCount: Int,
        val resultList: List<SVSCamActivateResultVo> = emptyList()
    ) {
        /** @param tmpId the camera's id in the request; success whether it was activated. */
        class SVSCamActivateResultVo(
            val tmpId: Int,
            val success: Boolean,
            val errorCode: Int = 0
        )
    }
}

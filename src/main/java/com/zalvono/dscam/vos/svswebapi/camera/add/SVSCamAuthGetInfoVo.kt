package com.zalvono.dscam.vos.svswebapi.camera.add

import com.zalvono.svslib.core.vos.BasicVo

/**
 * CameraCap CamBatAddVerifyGetInfo: the login results of the cameras verified so far.
 */
class SVSCamAuthGetInfoVo(val data: SVSCamAuthGetInfoVos) : BasicVo() {

    /** @param camVerifyCount how many cameras have been verified, the offset of the next poll. */
    class SVSCamAuthGetInfoVos(
        val camVerifyCount: Int = 0,
        val resultList: List<SVSCamAuthResultVo> = emptyList()
    ) {
        /** @param result a CamAddDefine.CamAuthStatus value; null when the server gave none. */
        class SVSCamAuthResultVo(
            val tmpId: Int = 0,
            val name: String = "",
            val result: Int? = null
        )
    }
}

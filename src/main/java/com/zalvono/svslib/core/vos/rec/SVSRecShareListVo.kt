package com.zalvono.svslib.core.vos.rec

import com.zalvono.svslib.core.vos.BasicVo

/**
 * Share ListRecShare: the shared folders recordings can be kept in, on each server.
 */
class SVSRecShareListVo(val data: SVSRecShareDataVo? = null) : BasicVo() {

    val shareList: Array<SVSRecShareDataVo.SVSRecShareVo>?
        get() = data?.shareList

    class SVSRecShareDataVo(val shareList: Array<SVSRecShareVo> = arrayOf()) {
        /**
         * One shared folder: its name and path, the server it is on, its quota (GB) and the
         * recording size limit (GB) when that limit is on.
         */
        class SVSRecShareVo(
            val shareName: String = "",
            val sharePath: String? = null,
            val shareDsId: Int = 0,
            val quota: Int = 0,
            val enableRecLimit: Boolean = false,
            val recLimitGB: Int = 0
        ) {
            val displayName: String
                get() = shareName
        }
    }
}

package com.zalvono.svslib.core.vos.rec

import com.zalvono.svslib.core.vos.BasicVo

/** Reply of Recording GetRangeExportProgress: percent done and the extension of the file made. */
class SVSRecGetRangeExportProgressVo(val data: ResponseVo? = null) : BasicVo() {
    class ResponseVo(val progress: Int = 0, val fileExt: String = "")
}

package com.zalvono.svslib.core.vos.rec

import com.zalvono.svslib.core.vos.BasicVo

/** Reply of Recording GetThumbnail: one entry per requested eventInfo, in request order. */
class SVSRecThumbnailListVo(val data: Array<SVSRecThumbnailVo>? = null) : BasicVo() {
    class SVSRecThumbnailVo(val success: Boolean = false, val thumbnail: String = "")
}

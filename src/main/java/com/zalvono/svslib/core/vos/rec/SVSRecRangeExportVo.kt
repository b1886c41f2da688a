package com.zalvono.svslib.core.vos.rec

import com.zalvono.svslib.core.vos.BasicVo

/** Reply of Recording RangeExport: the download id to poll. */
class SVSRecRangeExportVo(val data: SVSRecRangeExportDataVo? = null) : BasicVo() {
    class SVSRecRangeExportDataVo(val dlid: Int = 0)
}

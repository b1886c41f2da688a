package com.zalvono.svslib.core.vos.rec

import com.zalvono.svslib.core.vos.BasicVo

/** The logged form of a recording list reply: the page counters without the recordings. */
class SVSRecListLogVo(val data: SVSRecsLogVo? = null) : BasicVo() {
    class SVSRecsLogVo(val offset: Int = 0, val total: Int = 0)
}

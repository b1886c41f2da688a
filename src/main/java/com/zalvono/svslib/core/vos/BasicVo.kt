package com.zalvono.svslib.core.vos

import com.zalvono.dscam.vos.ErrorCodeVo

/** The WebAPI reply envelope `{success, error:{code}}`; replies with data extend it. */
open class BasicVo : com.zalvono.dscam.vos.BasicVo {
    constructor() : super()

    constructor(success: Boolean, error: ErrorCodeVo?) : super(success, error)

    fun getSuccess(): Boolean = isSuccess
}

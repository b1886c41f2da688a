package com.zalvono.sylib.syapi.webapi.net.exceptions

import com.zalvono.dscam.R

object Common {
    /** WebAPI errors the library reports itself, with the message shown for each. */
    enum class WEBAPI_ERROR(@JvmField val stringResource: Int) {
        SID_NOT_FOUND(R.string.error_no_privilege)
    }
}

package com.zalvono.svslib.core.vos

/** The svslib name for [com.zalvono.dscam.vos.ApiVo]. */
open class ApiVo(minVersion: Int = 1, maxVersion: Int = 1, path: String = "") :
    com.zalvono.sylib.syapi.webapi.vos.ApiVo(path, minVersion, maxVersion)

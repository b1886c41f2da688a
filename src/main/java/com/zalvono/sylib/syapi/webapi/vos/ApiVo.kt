package com.zalvono.sylib.syapi.webapi.vos

/** The library's name for [com.zalvono.dscam.vos.ApiVo]. */
open class ApiVo(path: String = "", minVersion: Int = 1, maxVersion: Int = 1) :
    com.zalvono.dscam.vos.ApiVo(path, minVersion, maxVersion)

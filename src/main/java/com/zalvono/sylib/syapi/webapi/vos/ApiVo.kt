package com.zalvono.sylib.syapi.webapi.vos

/** One entry of the SYNO.API.Info query reply: the CGI path of an API and its version range. */
data class ApiVo(
    val path: String = "entry.cgi",
    val minVersion: Int = 1,
    val maxVersion: Int = 1
)

package com.zalvono.dscam.vos

/** One API of the server's API list (SYNO.API.Info query): its CGI path and the versions it serves. */
open class ApiVo(
    var path: String = "",
    var minVersion: Int = 1,
    var maxVersion: Int = 1
)

package com.zalvono.sylib.syhttp3

/** The library's older name for the HTTP client. */
typealias SyHttpClient = com.zalvono.sylibx.syhttp3.SyHttpClient

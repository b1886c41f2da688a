package com.zalvono.sylib.syhttp3.requestBody

/** The library's older name for the form body builder. */
typealias SyFormEncodingBuilder = com.zalvono.sylibx.syhttp3.requestBody.SyFormEncodingBuilder

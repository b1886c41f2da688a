/*
 * Builds the fixed request pairs for a camera search query. The list holds the caller's pid and
 * offset plus two constant boolean flags, in a fixed order, and is built once at construction.
 */
package com.zalvono.dscam.webapi.param.camera.add

import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SVSCamSearchQueryParam(
    val pid: Int,
    val offset: Int,
) : ApiParam() {

    /**
     * getPairs hands back this same mutable list, so anything added to it later shows up on every
     * read.
     */
    private val pairs: ArrayList<BasicKeyValuePair> = arrayListOf(
        SVSApiParam(PID, pid),
        SVSApiParam(INCLUDE_OVER_SSL_CAP, true),
        SVSApiParam(IP_RANGE, false),
        SVSApiParam(OFFSET, offset),
    )

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairs

    companion object {
        private const val PID = "pid"
        private const val INCLUDE_OVER_SSL_CAP = "blIncludeOverSSLCap"
        private const val IP_RANGE = "blIprange"
        private const val OFFSET = "offset"
    }
}

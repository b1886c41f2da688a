/*
 * Holds the two request pairs, pid then offset, for fetching camera add info. The list is created
 * once, and getPairs returns that same instance each time.
 */
package com.zalvono.dscam.webapi.param.camera.auth

import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SynoCamAddGetInfoParam(
    val pid: Int,
    val offset: Int
) : ApiParam() {

    private val pairs: ArrayList<BasicKeyValuePair> = arrayListOf(
        SVSApiParam(PID, pid),
        SVSApiParam(OFFSET, offset)
    )

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairs

    companion object {
        private const val PID = "pid"
        private const val OFFSET = "offset"
    }
}

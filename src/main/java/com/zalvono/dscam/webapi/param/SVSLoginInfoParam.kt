/*
 * Builds the two request pairs that identify the client at login: a fixed client type and the
 * version string given to the constructor.
 */
package com.zalvono.dscam.webapi.param

import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SVSLoginInfoParam(private val strVersion: String) : ApiParam() {
    companion object {
        const val CLIENT_TYPE = "client_type"
        const val CLIENT_VERSION = "client_version"

        const val CLIENT_DSCAM_ANDROID = 4
    }

    override fun getPairs(): ArrayList<BasicKeyValuePair> {
        // A new list is built on each call, so a caller may change it without affecting later
        // calls.
        val pairs = ArrayList<BasicKeyValuePair>()
        pairs.add(SVSApiParam(CLIENT_TYPE, CLIENT_DSCAM_ANDROID))
        pairs.add(SVSApiParam(CLIENT_VERSION, strVersion))
        return pairs
    }
}

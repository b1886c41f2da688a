/*
 * Supplies a single pid pair taken from the constructor.
 */
package com.zalvono.dscam.webapi.param.camera.save

import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SVSCamSaveProgressParam(val pid: Int) : ApiParam() {
    companion object {
        private const val PID = "pid"
    }

    private val pairList: ArrayList<BasicKeyValuePair> = arrayListOf(
        SVSApiParam(PID, pid)
    )

    /**
     * Returns the list built at construction itself, not a copy.
     */
    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairList
}

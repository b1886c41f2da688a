/*
 * Builds its only pair once, dlid from dlId, and getPairs returns that same list; dsId stays out
 * of it.
 */
package com.zalvono.dscam.webapi.param.recording

import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class RecordingOnRangeExportDoneParam(val dsId: Int, private val dlId: Int) : ApiParam() {

    private val pairs = arrayListOf(BasicKeyValuePair(DL_ID, dlId.toString()))

    override fun getPairs() = pairs

    companion object {
        const val DL_ID = "dlid"
    }
}

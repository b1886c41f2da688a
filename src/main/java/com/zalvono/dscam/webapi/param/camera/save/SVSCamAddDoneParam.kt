/*
 * Supplies a fixed two-pair request: the pid given at construction and a camIdList that is always
 * empty and sent unquoted.
 */
package com.zalvono.dscam.webapi.param.camera.save

import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SVSCamAddDoneParam(val pid: Int) : ApiParam() {
    companion object {
        private const val PID = "pid"
        private const val CAM_ID_LIST = "camIdList"
    }

    private val pairList: ArrayList<BasicKeyValuePair> = arrayListOf(
        SVSApiParam(PID, pid)
        // camIdList is sent unquoted as an empty string
        , SVSApiParamWithoutDoubleQuoted(CAM_ID_LIST, "")
    )

    /**
     * Returns the list built at construction itself, so changes a caller makes to it carry into
     * later calls.
     */
    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairList
}

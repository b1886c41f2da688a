/*
 * Wraps one camera id as a single camId pair, with the id converted to its decimal string.
 */
package com.zalvono.dscam.webapi.param.camera

import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SVSCamGetDioParam(camId: Int) : ApiParam() {
    companion object {
        private const val CAM_ID = "camId"
    }

    /**
     * Built once at construction; getPairs returns this same list.
     */
    private val pairs: ArrayList<BasicKeyValuePair> = arrayListOf(
        SVSApiParam(CAM_ID, camId.toString())
    )

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairs
}

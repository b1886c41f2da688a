/*
 * Sends a list of camera ids as one cameraIds pair whose value joins them with commas, built with
 * SVSApiParamWithoutDoubleQuoted.
 */
package com.zalvono.dscam.webapi.param.camera

import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

open class SVSCamSimpleIdListParam(camIdList: List<Int>) : ApiParam() {
    companion object {
        private const val CAMERAIDS = "cameraIds"
    }

    /**
     * For ids [3, 7, 12] the value is 3,7,12.
     */
    private val pairs: ArrayList<BasicKeyValuePair> = arrayListOf(
        SVSApiParamWithoutDoubleQuoted(CAMERAIDS, camIdList.joinToString(","))
    )

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairs
}

/*
 * Builds the pairs for fetching analytics info for one camera: the parent's camera id pairs plus
 * blSynocam set to true.
 */
package com.zalvono.dscam.webapi.param.camera.edit

import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SVSIVAGetInfoParam(camId: Int) : SVSCamSimpleIdParam(camId, SVSCamSimpleIdParam.CamParamKey.CAMID) {

    private val pairs = super.getPairs()

    init {
        pairs.add(SVSApiParam(blSynoCam, true))
    }

    /**
     * The same list is returned on each call, with no new pairs added.
     */
    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairs

    companion object {
        private const val blSynoCam = "blSynocam"
    }
}

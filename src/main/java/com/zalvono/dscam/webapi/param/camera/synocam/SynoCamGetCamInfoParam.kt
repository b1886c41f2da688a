/*
 * Requests camera info for the given id, with a mask that getMaskArgs builds from the flags
 * passed. With no flags, WIFI alone is used.
 */
package com.zalvono.dscam.webapi.param.camera.synocam

import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SynoCamGetCamInfoParam(
    camId: Int,
    vararg mask: CamEditDefine.SynocamInfoFlags = arrayOf(CamEditDefine.SynocamInfoFlags.WIFI)
) : SVSCamSimpleIdParam(camId, SVSCamSimpleIdParam.CamParamKey.CAMID) {
    companion object {
        private const val MASK = "mask"
    }

    private val pairList: ArrayList<BasicKeyValuePair> = super.getPairs().apply {
        // The spread operator forwards the vararg array to getMaskArgs as separate arguments.
        add(SVSApiParam(MASK, CamEditDefine.SynocamInfoFlags.getMaskArgs(*mask)))
    }

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairList
}

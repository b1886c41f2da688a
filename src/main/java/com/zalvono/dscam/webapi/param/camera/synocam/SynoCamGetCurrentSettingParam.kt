/*
 * Requests the camera's current settings for the given id, with a mask that getMaskArgs builds
 * from the flags passed. With no flags, ALL is used.
 */
package com.zalvono.dscam.webapi.param.camera.synocam

import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SynoCamGetCurrentSettingParam(
    camId: Int,
    vararg mask: CamEditDefine.SynocamSettingFlags = arrayOf(CamEditDefine.SynocamSettingFlags.ALL)
) : SVSCamSimpleIdParam(camId, SVSCamSimpleIdParam.CamParamKey.CAMID) {
    companion object {
        private const val MASK = "mask"
    }

    /**
     * The mask pair is appended after whatever pairs the base getPairs returns for the id.
     */
    private val pairList: ArrayList<BasicKeyValuePair> = super.getPairs().apply {
        add(SVSApiParam(MASK, CamEditDefine.SynocamSettingFlags.getMaskArgs(*mask)))
    }

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairList
}

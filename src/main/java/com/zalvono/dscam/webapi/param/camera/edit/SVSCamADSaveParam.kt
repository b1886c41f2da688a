/*
 * Builds the save request for a camera's AD setting on top of the camera-id pairs from
 * SVSCamSimpleIdParam. keep=false is always added. Each public constructor then adds exactly one
 * setting: an enable flag mapped to a detection source, or a threshold sent as the level.
 */
package com.zalvono.dscam.webapi.param.camera.edit

import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SVSCamADSaveParam private constructor(
    camId: Int
) : SVSCamSimpleIdParam(camId, SVSCamSimpleIdParam.CamParamKey.CAMID) {

    private val pairs: ArrayList<BasicKeyValuePair> = super.getPairs().apply {
        add(SVSApiParam(KEEP, false))
    }

    /**
     * A false isEnable sends DetectionSource.DISABLE instead of leaving source out.
     */
    constructor(camId: Int, isEnable: Boolean) : this(camId) {
        pairs.add(SVSApiParam(SOURCE,
            if (isEnable) CamEditDefine.DetectionSource.BY_CAM.value else CamEditDefine.DetectionSource.DISABLE.value))
    }

    constructor(camId: Int, threshold: Int) : this(camId) {
        pairs.add(SVSApiParam(LEVEL, threshold))
    }

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairs

    companion object {
        private const val KEEP = "keep"
        private const val LEVEL = "level"
        private const val SOURCE = "source"
    }
}

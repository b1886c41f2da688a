/*
 * Builds the pairs for saving a camera's detection setting, adding either a source value or a
 * sensitivity after the camera id pairs and a keep value of false.
 */
package com.zalvono.dscam.webapi.param.camera.edit

import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SVSCamTDSaveParam private constructor(camId: Int) :
    SVSCamSimpleIdParam(camId, SVSCamSimpleIdParam.CamParamKey.CAMID) {

    /**
     * This initializer runs before the init block, so the parent's id pairs come first and keep
     * follows them.
     */
    private val pairs = super.getPairs()

    init {
        pairs.add(SVSApiParam(KEEP, false))
    }

    /**
     * True maps to the by-camera detection source and false to the disabled source.
     */
    constructor(camId: Int, isEnable: Boolean) : this(camId) {
        pairs.add(
            SVSApiParam(
                SOURCE,
                if (isEnable) CamEditDefine.DetectionSource.BY_CAM.value else CamEditDefine.DetectionSource.DISABLE.value
            )
        )
    }

    constructor(camId: Int, sensitivity: Int) : this(camId) {
        pairs.add(SVSApiParam(SENSITIVITY, sensitivity))
    }

    /**
     * Each call returns the same list, so anything a caller adds to it shows up in later calls.
     */
    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairs

    companion object {
        private const val KEEP = "keep"
        private const val SOURCE = "source"
        private const val SENSITIVITY = "sensitivity"
    }
}

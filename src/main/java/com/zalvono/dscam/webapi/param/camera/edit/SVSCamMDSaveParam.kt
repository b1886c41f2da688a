/*
 * Builds the save request for a camera's MD settings on top of the camera-id pairs from
 * SVSCamSimpleIdParam. Each of the three constructors adds one kind of change: an enable flag as
 * the detection source, a region string, or threshold and sensitivity together with a fixed mode
 * value. Nothing else is added, so each instance carries only one of these settings.
 */
package com.zalvono.dscam.webapi.param.camera.edit

import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SVSCamMDSaveParam : SVSCamSimpleIdParam {

    /**
     * This initializer runs after the super call and before each constructor body, so the adds
     * made in the constructors land on this list.
     */
    private val pairs: ArrayList<BasicKeyValuePair> = super.getPairs()

    constructor(camId: Int, isEnable: Boolean) : super(camId, SVSCamSimpleIdParam.CamParamKey.CAMID) {
        pairs.add(SVSApiParam(SOURCE, if (isEnable) CamEditDefine.DetectionSource.BY_CAM.value else CamEditDefine.DetectionSource.DISABLE.value))
    }

    constructor(camId: Int, region: String) : super(camId, SVSCamSimpleIdParam.CamParamKey.CAMID) {
        pairs.add(SVSApiParam(SYNOCAM_DET_REGION, region))
    }

    constructor(camId: Int, threshold: Int, sensitivity: Int) : super(camId, SVSCamSimpleIdParam.CamParamKey.CAMID) {
        pairs.addAll(listOf(
            SVSApiParam(THRESHOLD, threshold),
            SVSApiParam(SENSITIVITY, sensitivity),
            SVSApiParam(MODE, 1)
        ))
    }

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairs

    companion object {
        private const val SOURCE = "source"
        private const val SYNOCAM_DET_REGION = "synocam_det_region"

        private const val THRESHOLD = "threshold"
        private const val SENSITIVITY = "sensitivity"

        private const val MODE = "mode"
    }
}

/*
 * Holds a camera model's model, vendor and firmware as request pairs, read once from the CamModel
 * when the param is built.
 */
package com.zalvono.dscam.webapi.param.camera

import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SVSCamCapParam(camModel: CamModel) : ApiParam() {
    companion object {
        private const val DEVICE_MODEL = "model"
        private const val VENDOR = "vendor"
        private const val FIRMWARE = "firmware"
    }

    private val pairs: ArrayList<BasicKeyValuePair> = arrayListOf(
        SVSApiParam(DEVICE_MODEL, camModel.deviceModel),
        SVSApiParam(VENDOR, camModel.vendor),
        SVSApiParam(FIRMWARE, camModel.firmware)
    )

    /**
     * Returns the same list on every call, so a caller that adds to it changes what later calls
     * see.
     */
    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairs
}

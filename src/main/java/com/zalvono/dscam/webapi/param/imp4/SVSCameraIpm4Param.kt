/*
 * Builds the query pairs for a camera's IMP4 request from a camera id. Each getPairs call
 * assembles a new list holding the id first, then fixed values: timestamp 0, preview true, camStm
 * 1 and blIMP4 true.
 */
package com.zalvono.dscam.webapi.param.imp4

import com.zalvono.dscam.utils.Imp4QuerySource
import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SVSCameraIpm4Param(
        val camId: Int,
        val imp4QuerySource: Imp4QuerySource
) : ApiParam() {

    /**
     * Rebuilt on every call, so each caller gets its own list in this fixed order and changes to
     * one list do not reach later calls.
     */
    override fun getPairs(): ArrayList<BasicKeyValuePair> {
        val pairs = ArrayList<BasicKeyValuePair>()

        val cameraIdPair = SVSApiParam(CAMERA_ID, camId)
        pairs.add(cameraIdPair)

        val timestampPair = SVSApiParam(TIMESTAMP, 0)
        pairs.add(timestampPair)

        val previewPair = SVSApiParam(PREVIEW, true)
        pairs.add(previewPair)

        val camStmPair = SVSApiParam(CAM_STM, 1)
        pairs.add(camStmPair)

        val blIMP4Pair = SVSApiParam(BL_IMP4, true)
        pairs.add(blIMP4Pair)
        return pairs
    }

    /**
     * The decimal camera id as text, for example camId 42 gives "42".
     */
    val fileName: String
        get() = camId.toString()

    companion object {
        const val CAMERA_ID = "cameraId"
        const val TIMESTAMP = "timestamp"
        const val PREVIEW = "preview"
        const val CAM_STM = "camStm"
        const val BL_IMP4 = "blIMP4"
    }
}

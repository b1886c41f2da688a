/*
 * Packs one camera's recording settings into request pairs: the camera-id base pairs followed by
 * seven recording keys. Unlike the sibling save params, it builds the list once during
 * construction and hands back that same list from every getPairs call.
 */
package com.zalvono.dscam.webapi.param.camera.save

import com.zalvono.svslib.core.util.SVSApiParam

class SVSCamSaveRecordingSettingParam(
    camId: Int,
    preRecordTime: Int,
    postRecordTime: Int,
    enableRotateByDay: Boolean,
    rotateDays: Int,
    enableRotateBySize: Boolean,
    rotateSize: Int,
    recordSharePath: String
) : SVSCamSaveSimpleIdParam(camId) {

    /**
     * Runs during construction and appends to the list super.getPairs() returns; the constructor
     * arguments are read only here and are not kept as fields.
     */
    private val pairs = super.getPairs()
        .also {
            it.addAll(
                listOf(
                    SVSApiParam(PRE_RECORD_TIME, preRecordTime),
                    SVSApiParam(POST_RECORD_TIME, postRecordTime),
                    SVSApiParam(ENABLE_ROTATE_BY_DAY, enableRotateByDay),
                    SVSApiParam(ROTATE_DAYS, rotateDays),
                    SVSApiParam(ENABLE_ROTATE_BY_SIZE, enableRotateBySize),
                    SVSApiParam(ROTATE_SIZE, rotateSize.toString()),
                    SVSApiParam(RECORD_SHARE_PATH, recordSharePath)
                )
            )
        }

    /**
     * Returns the same list instance each time, so any change a caller makes to it shows up in
     * later calls.
     */
    override fun getPairs(): ArrayList<Pair<String, String>> {
        return pairs
    }

    companion object {
        private const val PRE_RECORD_TIME = "preRecordTime"
        private const val POST_RECORD_TIME = "postRecordTime"
        private const val ENABLE_ROTATE_BY_DAY = "enableRecordingKeepDays"
        private const val ROTATE_DAYS = "recordingKeepDays"
        private const val ENABLE_ROTATE_BY_SIZE = "enableRecordingKeepSize"
        private const val ROTATE_SIZE = "recordingKeepSize"
        private const val RECORD_SHARE_PATH = "recordSharePath"
    }
}

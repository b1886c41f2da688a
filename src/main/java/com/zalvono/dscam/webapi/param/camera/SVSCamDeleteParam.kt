/*
 * Builds the parameter pairs for a camera delete request in one of two shapes. The older shape
 * adds keepEvents (sent as an int) and an include-deleted flag to the id pairs from the parent
 * class. The newer shape sends an unquoted idList and a boolean keepRecording instead. Callers get
 * a version from apiVersionFor and pass it to pairsFor, which picks the shape.
 */
package com.zalvono.dscam.webapi.param.camera

import com.zalvono.dscam.models.CamModel
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted
import com.zalvono.svslib.core.util.toInt

class SVSCamDeleteParam(private val camIds: List<Int>, private val needKeepEvents: Boolean) : SVSCamSimpleIdListParam(camIds) {
    constructor(camModel: CamModel, needKeepEvents: Boolean) : this(listOf(camModel.camIdOnHost), needKeepEvents)

    override fun getPairs(): ArrayList<Pair<String, String>> =
        ArrayList(super.getPairs()).apply {
            addAll(
                arrayListOf(
                    SVSApiParam(KEEP_EVENTS, needKeepEvents.toInt()),
                    SVSApiParam(IS_INCLUDE_DELETED_CAM, false)
                )
            )
        }

    /**
     * A version of 9 or above selects idListPairs; anything lower, such as the 7 from
     * apiVersionFor, falls back to the legacy pairs.
     */
    fun pairsFor(apiVersion: Int): ArrayList<Pair<String, String>> {
        return when {
            apiVersion >= API_VERSION_KEEP_EVENTS -> {
                idListPairs
            }
            else -> pairs
        }
    }

    /**
     * The getter rebuilds the list on each access. Ids are comma-joined without quoting, so ids 3
     * and 5 give "3,5".
     */
    private val idListPairs get() = arrayListOf(
        SVSApiParamWithoutDoubleQuoted(ID_LIST, camIds.joinToString(",")),
        SVSApiParam(KEEP_RECORDING, needKeepEvents), // Keep recordings
        SVSApiParam(IS_INCLUDE_DELETED_CAM, false)
    )

    companion object {
        const val CAM_ID = "cameraIds"
        const val KEEP_EVENTS = "keepEvents"

        const val ID_LIST = "idList"
        const val KEEP_RECORDING = "keepRecording"
        private const val API_VERSION_KEEP_EVENTS = 9

        // Caps the version at 9. A camera maximum of 12 gives 9, and a maximum of 8 gives 7.
        fun apiVersionFor(cameraApiMaxVersion: Int): Int {
            return when {
                cameraApiMaxVersion >= API_VERSION_KEEP_EVENTS -> API_VERSION_KEEP_EVENTS
                else -> 7
            }
        }

        const val IS_INCLUDE_DELETED_CAM = "blIncludeDeletedCam"
    }
}

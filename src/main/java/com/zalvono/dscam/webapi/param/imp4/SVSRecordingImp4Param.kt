/*
 * Builds the pairs of a request for a recording's imp4 data: dsId, blFallback and blSingleSnapshot
 * both set to true, and eventInfo. Each read of eventInfo serializes a fresh one-item
 * RecordingInfo list with Moshi, so every getPairs call rebuilds the JSON from the constructor
 * arguments.
 */
package com.zalvono.dscam.webapi.param.imp4

import com.squareup.moshi.adapter
import com.zalvono.dscam.utils.Imp4QuerySource
import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted
import com.zalvono.svslib.core.util.serializeMoshi

class SVSRecordingImp4Param(val dsId: Int, private val recId: Int, private val startTime: Long, private val camId: Int, val imp4QuerySource: Imp4QuerySource) : ApiParam() {

    companion object {
        const val DSID = "dsId"
        const val BL_FALLBACK = "blFallback"
        const val BL_SINGLE_SNAPSHOT = "blSingleSnapshot"
        const val EVENT_INFO = "eventInfo"
    }

    @OptIn(ExperimentalStdlibApi::class)
    private val eventInfo: String
        get() {
            val recordingInfo =
                listOf(RecordingInfo(camId, 0, 0, 0, startTime, startTime, recId, imp4QuerySource.eventType, true))
            val jsonAdapter = serializeMoshi.adapter<List<RecordingInfo>>()

            return jsonAdapter.toJson(recordingInfo)
        }

    val fileName: String
        get() {
            return recId.toString()
        }

    override fun getPairs(): ArrayList<Pair<String, String>> {
        return arrayListOf(
            SVSApiParam(DSID, dsId),
            SVSApiParam(BL_FALLBACK, true),
            SVSApiParam(BL_SINGLE_SNAPSHOT, true),
            SVSApiParamWithoutDoubleQuoted(EVENT_INFO, eventInfo)
        )
    }
}

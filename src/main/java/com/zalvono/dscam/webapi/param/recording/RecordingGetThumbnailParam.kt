/*
 * Builds the request parameters for fetching thumbnails of timeline entries. The pairs are
 * assembled once in init: a dsId, a fallback flag fixed to true, and an eventInfo JSON array with
 * one object per timeline model. Each object carries that model's camera id, zeroed archive, mount
 * and group fields, and its start time in seconds. getPairs returns that same prebuilt list every
 * time.
 */
package com.zalvono.dscam.webapi.param.recording

import com.squareup.moshi.adapter
import com.zalvono.dscam.models.TimelineInstantSearchModel
import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.model.TimelineModel
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted
import com.zalvono.svslib.core.util.serializeMoshi

class RecordingGetThumbnailParam(
    val dsId: Int,
    timelineModelList: List<TimelineModel>
) : ApiParam() {

    companion object {
        private const val DS_ID = "dsId"
        private const val eventInfo = "eventInfo"
        private const val cameraId = "cameraId"
        private const val archId = "archId"
        private const val mountId = "mountId"
        private const val recGroup = "rec_group"
        private const val TARGET_Time = "targetTime"
        private const val isFallbackByLoadEvent = "blFallbackByLoadEvt"
    }

    private val pairs: ArrayList<Pair<String, String>> = arrayListOf()

    override fun getPairs() = pairs

    init {
        pairs.apply {
            add(SVSApiParam(DS_ID, dsId))
            add(SVSApiParam(isFallbackByLoadEvent, true))

            val eventInfoList = mutableListOf<Map<String, Any>>()

            timelineModelList.forEach {
                // Every element must really be a TimelineInstantSearchModel; any other
                // TimelineModel subtype makes this cast throw ClassCastException and aborts
                // construction.
                val model = it as TimelineInstantSearchModel
                // targetTime is the start date's millisecond value floored to whole seconds, e.g.
                // 90500 ms becomes 90.
                val eventInfoElement = mapOf(
                    cameraId to model.recModel.camId,
                    archId to 0,
                    mountId to 0,
                    recGroup to 0,
                    TARGET_Time to model.startDate.time / 1000
                )

                eventInfoList.add(eventInfoElement)
            }

            // An empty timeline list still produces an eventInfo entry, serialized as an empty
            // JSON array.
            val eventInfoJson =
                serializeMoshi.adapter<List<Map<String, Any>>>().toJson(eventInfoList.toList())
            add(SVSApiParamWithoutDoubleQuoted(eventInfo, eventInfoJson))
        }
    }
}

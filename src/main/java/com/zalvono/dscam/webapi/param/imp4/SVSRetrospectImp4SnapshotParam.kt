/*
 * Packs a recording id, an event type and image data text into three request pairs, in that order.
 * A new list is built on each getPairs call.
 */
package com.zalvono.dscam.webapi.param.imp4

import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SVSRetrospectImp4SnapshotParam(
        val recId: Int,
        val eventType: Int,
        val imageData: String
) : ApiParam() {

    override fun getPairs(): ArrayList<BasicKeyValuePair> {
        val pairs = ArrayList<BasicKeyValuePair>()

        val idPair  = SVSApiParam(ID, recId)
        pairs.add(idPair)

        val eventTypePair   = SVSApiParam(EVENT_TYPE, eventType)
        pairs.add(eventTypePair)

        // imageData is added exactly as given, with no encoding or size check in this class.
        val imageDataPair  = SVSApiParam(IMAGE_DATA, imageData)
        pairs.add(imageDataPair)

        return pairs
    }

    companion object {
        const val ID = "id"
        const val EVENT_TYPE = "evenType"
        const val IMAGE_DATA = "imageData"
    }
}

/*
 * Represents one instant-search result as a timeline action for a camera and supplies its
 * thumbnail. The constructor fills in the rec model's camera and server ids and may seed the
 * bitmap cache from a Base64 image. querySnapshot serves that cache or fetches a thumbnail through
 * the recording web API. If that gives no image, it falls back to a recording snapshot query and
 * stores whatever comes back.
 */
package com.zalvono.dscam.models

import android.graphics.Bitmap
import androidx.lifecycle.LifecycleOwner
import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.dscam.utils.Imp4QuerySource
import com.zalvono.dscam.utils.Imp4Utils
import com.zalvono.dscam.webapi.SVSRecordingApiBehavior
import com.zalvono.dscam.webapi.manager.RecordingRangeExportApiManager
import com.zalvono.dscam.webapi.param.recording.RecordingGetThumbnailParam
import com.zalvono.svslib.core.model.TimelineActionModel
import com.zalvono.svslib.core.model.TimelineRecModel
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.svslib.core.vos.rec.SVSRecThumbnailListVo
import java.util.Date

class TimelineInstantSearchModel(val camModel: CamModel,
                                 startDate: Date,
                                 stopDate: Date,
                                 val mode: CamEditDefine.InstantSearchType,
                                 base64Img: String?) :
    TimelineActionModel(TimelineRecModel(), startDate, stopDate) {

    private var snapshotCache: Bitmap? = null

    init {
        // A nonzero ownerDsId, say 3, selects the camera id on that recording server; zero selects
        // the id on the host.
        recModel.camId = if (camModel.ownerDsId != 0) camModel.camIdOnRecServer else camModel.camIdOnHost
        recModel.dsId = camModel.ownerDsId

        if (base64Img != null) {
            snapshotCache = SVSUtils.decodeBase64ToBitmap(base64Img)
        }
    }

    override fun getSnapshot(): Bitmap? {
        return snapshotCache
    }

    fun querySnapshot(lifecycleOwner: LifecycleOwner, onCompleteListener: (Bitmap?) -> Unit) {
        if (snapshotCache != null) {
            onCompleteListener(snapshotCache)
            return
        }

        val model = this
        RecordingRangeExportApiManager.sendWebApi(SVSRecordingApiBehavior.GET_THUMBNAIL,
            RecordingGetThumbnailParam(recModel.dsId, listOf(model)), {
                // Only the first thumbnail is used; a response of another type or an empty list
                // goes to the fallback query.
                val base64Img = (it as? SVSRecThumbnailListVo)?.data?.firstOrNull()?.thumbnail
                if (base64Img != null) {
                    val bitmap = SVSUtils.decodeBase64ToBitmap(base64Img)
                    snapshotCache = bitmap
                    onCompleteListener(bitmap)
                } else {
                    Imp4Utils.queryRecSnapshot(recModel.dsId, recModel.recId, recModel.camId, startDate,
                        Imp4QuerySource.RECORDING, lifecycleOwner) { bitmap ->
                        snapshotCache = bitmap
                        onCompleteListener(bitmap)
                    }
                }
            })
    }
}

/*
 * Keeps one shared cache of recordings keyed by id, plus decoded action snapshots keyed by a
 * string made from a recording's ids and a timeline model's start time. Snapshot reads and writes
 * both look up the cached recording first, so the cache should hold the recording before its
 * snapshots are stored or read.
 */
package com.zalvono.svslib.core.manager

import android.graphics.Bitmap
import android.util.SparseArray

import com.zalvono.svslib.core.model.RecModel
import com.zalvono.svslib.core.model.TimelineModel
import com.zalvono.svslib.core.model.TimelineRecModel
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.svslib.core.vos.rec.SVSRecListVo

import java.util.HashMap

object RecDataManager {
    private val recMap by lazy { SparseArray<RecModel>() }
    private val actionSnapshotMap by lazy { HashMap<String, Bitmap>() }

    fun appendRecordingMap(recModels: Array<RecModel>) {
        // SparseArray.append falls back to put when a key is not larger than the largest key, so a
        // duplicate id replaces the stored model.
        recModels.forEach { recModel -> recMap.append(recModel.id, recModel) }
    }

     fun appendRecordingMap(vos: Array<SVSRecListVo.SVSRecsVo.SVSRecVo>) {
        vos.forEach {
            val tempRec = RecModel(it)
            recMap.append(tempRec.id, tempRec)
        }
    }

    fun reset() {
        recMap.clear()
        actionSnapshotMap.clear()
    }

    fun getRecModel(id: Int) = recMap.get(id)

    fun isRecModelExist(id: Int) = recMap.get(id) != null

    fun delRecItemByTimelineModel(list: List<TimelineModel>) {
        list.forEach { recMap.remove(it.recId) }
    }

    fun delRecItemByRecModel(list: List<RecModel>) {
        list.forEach { recMap.remove(it.id) }
    }

    fun putActionSnapshot(timelineModel: TimelineModel, base64: String) {
        // If the base64 text does not decode to a bitmap, nothing is stored.
        SVSUtils.decodeBase64ToBitmap(base64)?.let {
            actionSnapshotMap[getActionSnapshotKey(timelineModel)] = it
        }
    }

    fun putActionSnapshot(timelineModel: TimelineModel, snapshot: Bitmap) {
        actionSnapshotMap[getActionSnapshotKey(timelineModel)] = snapshot
    }

    fun getSnapshot(timelineModel: TimelineModel): Bitmap? {
        val recModel = getRecModel(timelineModel.recId)
        return recModel?.run {
            // Recording entries, and packages without recording-thumbnail support, use the
            // recording's own snapshot; any other timeline model uses its stored action snapshot.
            if (timelineModel is TimelineRecModel || !SVSPkgVersionUtils.isSupportRecordingGetThumbnail()) {
                snapshot
            } else {
                actionSnapshotMap[getActionSnapshotKey(timelineModel)]
            }
        }
    }

    private fun getActionSnapshotKey(timelineModel: TimelineModel): String {
        return getRecModel(timelineModel.recId)?.run {
            // For example, dsId 0, cameraId 3 and a start time of 1000 ms give "0-3-1000"; a
            // non-zero dsId uses camIdOnRecServer instead.
            val id = if (dsId == 0) cameraId else camIdOnRecServer
            "$dsId-$id-${timelineModel.startDate.time}"
        } ?: ""
    }

}

/*
 * Holds one camera's timeline as two copy-on-write lists: recordings and action segments. Both
 * lists read as fresh empty lists while the camera is missing or has unknown status. update
 * replaces a time window in order: it removes the old recordings, crops the actions, parses the
 * new recordings, builds actions from run-length event entries tied to those recordings, then
 * reorganizes both lists. Range getters return clones, while the inline finders search the live
 * lists by date.
 */
package com.zalvono.svslib.core.model

import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.define.TimelineDefine
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.svslib.core.vos.timeline.SVSTimelineListVo

import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

abstract class AbsTimelineCamModel(val camId: Int) : TagName {
    abstract fun getCamModel(): AbsCamModel?

    val timelineRecModelList: CopyOnWriteArrayList<TimelineRecModel> = CopyOnWriteArrayList()
        get() = if (isStatusUnknown) CopyOnWriteArrayList() else field
    val timelineActionModelList: CopyOnWriteArrayList<TimelineActionModel> = CopyOnWriteArrayList()
        get() = if (isStatusUnknown) CopyOnWriteArrayList() else field

    // A missing camera counts as unknown status
    val isStatusUnknown
        get() = getCamModel().let { it == null || it.status == CamDefine.LegacyCamStatus.UNKNOWN }

    fun getTimelineRecModelList(start: Date, stop: Date) =
        timelineRecModelList.filter { it.isOverlap(start, stop) }.map { it.clone() }

    fun getTimelineActionModelList(start: Date, stop: Date) =
        timelineActionModelList.filter { it.isOverlap(start, stop) }.map { it.clone() }

    /**
     * New recordings must be parsed before parseAction, because each action is attached to one of
     * the newly parsed recordings.
     */
    fun update(start: Date, stop: Date, vo: SVSTimelineListVo.SVSTimelineVo.SVSTimelineDataListVo) {
        timelineRecModelList.removeAll { it.isOverlap(start, stop) }
        SVSUtils.cropActionData(start, stop, timelineActionModelList)
        val newRecordingList = parseRec(vo.dsId, vo.event, vo.blG726LE)
        timelineRecModelList += newRecordingList
        timelineActionModelList += parseAction(start, vo.eventMap, newRecordingList)
        SVSUtils.reorganizeActionData(timelineRecModelList, timelineActionModelList)
    }

    private fun parseRec(dsId: Int, recordingVoList: Array<SVSTimelineListVo.SVSTimelineVo.SVSTimelineDataListVo.SVSTimelineDataVo>, isG726LE: Boolean = false): List<TimelineRecModel> {
        return recordingVoList.map {
            TimelineRecModel(dsId, camId, it, isG726LE)
        }
    }

    /**
     * Each entry is [count of 5-second slots, type], and entries run back to back from start. For
     * example, [2,A],[1,NONE],[3,B] gives A over 0–10 s, nothing over 10–15 s and B over 15–30 s.
     * recModelIdx only moves forward, so a later action is never matched to an earlier recording.
     */
    private fun parseAction(start: Date, timelineMap: Array<IntArray>, recordingList: List<TimelineRecModel>): List<TimelineActionModel> {
        val actionList = mutableListOf<TimelineActionModel>()
        var lastActionDate = Date(start.time)
        var calItemStop = Date(start.time)
        var recModelIdx = 0
        timelineMap.forEach { item ->
            calItemStop.time = lastActionDate.time + item[0] * 5000L
            if (item[1] != TimelineDefine.TimelineType.TIMELINE_TYPE_NONE.ordinal) {
                createTimelineActionModel(lastActionDate, calItemStop, recModelIdx, recordingList) { newRecModelIdx, action ->
                    recModelIdx = newRecModelIdx
                    action?.let {
                        actionList.add(it)
                    } ?: run {
                        LogUtility.e(tagName, "Action could not find corresponding recording, action start date: $lastActionDate; recording start date: ${recordingList.getOrNull(newRecModelIdx)?.startDate}")
                    }
                }
            }
            lastActionDate.time = calItemStop.time
        }
        return actionList
    }

    /**
     * Finds the first recording, from startRecModelIdx on, that stops after actionStart. If none
     * is found, it reports the list size and null. An action that starts before that recording is
     * clamped to the recording's start; for example, action 9:58–10:01 against recording
     * 10:00–10:05 becomes 10:00–10:01. The stop is never clamped.
     */
    private fun createTimelineActionModel(actionStart: Date, actionStop: Date, startRecModelIdx: Int, recordingList: List<TimelineRecModel>, callback: (Int, TimelineActionModel?) -> Unit) {
        var recModel: TimelineRecModel? = null
        var recordingIdx = startRecModelIdx
        while (recordingIdx < recordingList.size) {
            recModel = recordingList[recordingIdx]
            if (recModel.stopDate.time > actionStart.time) break
            recordingIdx++
        }
        if (recordingIdx >= recordingList.size) {
            callback(recordingIdx, null)
            return
        }
        recModel = recordingList[recordingIdx]
        var action: TimelineActionModel? = null
        if (actionStart.before(recModel.startDate)) {
            action = TimelineActionModel(recModel, recModel.startDate, actionStop)
        } else if (recModel.isTarget(false, actionStart)) {
            action = TimelineActionModel(recModel, actionStart, actionStop)
        }
        callback(recordingIdx, action)
    }

    /**
     * The reified type picks the list: TimelineRecModel uses recordings, and every other type uses
     * actions. A reverse search takes the last match, and a forward search takes the first.
     */
    inline fun <reified ModelType : TimelineModel> findTimelineModel(isReverse: Boolean, targetDate: Date): ModelType? {
        if (isStatusUnknown) {
            return null
        }

        val timelineModelList = if (ModelType::class.java == TimelineRecModel::class.java) timelineRecModelList else timelineActionModelList
        return (if (isReverse) {
            timelineModelList.findLast { it.isTarget(true, targetDate) }
        } else {
            timelineModelList.find { it.isTarget(false, targetDate) }
        }) as ModelType?
    }

    /**
     * Forward search takes the first model starting after targetDate and no later than
     * searchEndDate. Reverse search takes the last model stopping before targetDate and no earlier
     * than searchEndDate, so searchEndDate must then lie before targetDate.
     */
    inline fun <reified ModelType : TimelineModel> findNextTimelineModel(isReverse: Boolean, targetDate: Date, searchEndDate: Date): ModelType? {
        if (isStatusUnknown) {
            return null
        }

        val timelineModelList = if (ModelType::class.java == TimelineRecModel::class.java) timelineRecModelList else timelineActionModelList
        return (if (isReverse) {
            timelineModelList.findLast { it.stopDate.time < targetDate.time && it.stopDate.time >= searchEndDate.time }
        } else {
            timelineModelList.find { it.startDate.time > targetDate.time && it.startDate.time <= searchEndDate.time }
        }) as ModelType?
    }

    /**
     * Unlike the range getters, this returns the live list rather than clones.
     */
    inline fun <reified ModelType : TimelineModel> getTimelineModelList() =
        if (ModelType::class.java == TimelineRecModel::class.java) {
            timelineRecModelList
        } else {
            timelineActionModelList
        }
}

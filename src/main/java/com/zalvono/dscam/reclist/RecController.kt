/*
 * Keeps one shared state for the recording list and timeline, and starts the server tasks that
 * load, lock, unlock, delete and download recordings. Loaded events are merged into
 * RecDataManager, and then each registered RecDataListener is told the data changed. Two boundary
 * probes record whether more recordings exist before and after the loaded span, and where the
 * nearest one lies. loadMoreTimelineData uses those flags and dates to widen the timeline query.
 * The probes and paging do nothing until the caller sets adapter and timelineController.
 */
package com.zalvono.dscam.reclist

import android.content.Context
import android.util.SparseIntArray
import androidx.lifecycle.LifecycleOwner
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.FloatingPlayerRecListAdapter
import com.zalvono.dscam.download.DownloadController
import com.zalvono.dscam.download.RecordingDownloadManager
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.dscam.recording.SrvRecDownloadTask
import com.zalvono.dscam.tasks.recording.SrvRecDelTask
import com.zalvono.dscam.tasks.recording.SrvRecGetThumbnailTask
import com.zalvono.dscam.tasks.recording.SrvRecListTask
import com.zalvono.dscam.tasks.recording.SrvRecLockTask
import com.zalvono.dscam.tasks.recording.SrvRecUnlockTask
import com.zalvono.dscam.timeline.TimelineController
import com.zalvono.dscam.timeline.TimelineDataManager
import com.zalvono.dscam.utils.Imp4QuerySource
import com.zalvono.dscam.utils.Imp4Utils
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.define.RecDefine
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.manager.RecDataManager
import com.zalvono.svslib.core.model.TimelineActionModel
import com.zalvono.svslib.core.model.TimelineModel
import com.zalvono.svslib.core.model.TimelineRecModel
import com.zalvono.svslib.core.util.LogUtility
import java.util.Date
import java.util.Vector

object RecController : TagName {

    /**
     * Only LS_ANY is used here; its ordinal is sent as the lock filter of each list query.
     */
    enum class LockStatus {
        LS_ANY,
        LS_UNLOCKED,
        LS_LOCKED
    }

    interface RecDataListener {
        fun onDataSetChanged()
    }

    /**
     * Listeners are called in the order they were added; addRecDataListener ignores a listener
     * that is already present.
     */
    private val recDataListener = arrayListOf<RecDataListener>()

    var adapter: FloatingPlayerRecListAdapter? = null
    var timelineController: TimelineController? = null
    private var recListTask: SrvRecListTask? = null
    private var recGetThumbnailTask: SrvRecGetThumbnailTask? = null
    private var recDelTask: SrvRecDelTask? = null

    /* Query parameters */
    var queryCamModelList: Vector<CamModel>? = null

    /**
     * Starts true, so the first request for older data is allowed. The setter copies each change
     * into the adapter's bottom loading decoration.
     */
    var isEarlierDataExist: Boolean = true // whether there is any recording before earliestRec.oldestTime
        set(value) {
            field = value
            adapter?.setBottomLoadingItemDecorationVisible(value)
        }

    /**
     * Starts false, so later data is fetched only after requestHasRecAfterTime finds some. The
     * setter drives the top loading decoration.
     */
    var isLaterDataExist: Boolean = false // whether there is any recording after latestRec.stopTime
        set(value) {
            field = value
            adapter?.setTopLoadingItemDecorationVisible(value)
        }

    /**
     * Only the two boundary probes set these. getQueryTimeRange reads them to stretch a paging
     * range beyond three days.
     */
    private var earlierStartDate: Date? = null // earliestRec.oldestTime
    private var laterStopDate: Date? = null // latestRec.stopTime

    fun updateLoadingIcon(forceHide: Boolean) {
        if (forceHide) {
            adapter?.setTopLoadingItemDecorationVisible(false)
            adapter?.setBottomLoadingItemDecorationVisible(false)
        } else {
            adapter?.setTopLoadingItemDecorationVisible(isLaterDataExist)
            adapter?.setBottomLoadingItemDecorationVisible(isEarlierDataExist)
        }
    }

    fun addRecDataListener(listener: RecDataListener) {
        if (!recDataListener.contains(listener))
            recDataListener.add(listener)
    }

    fun removeRecDataListener(listener: RecDataListener) {
        recDataListener.remove(listener)
    }

    fun loadRecData(startDate: Date, stopDate: Date, onFinishListener: (() -> Unit)?) {
        // A list task that has not completed is aborted, so its late result cannot be merged after
        // the new one.
        if (recListTask == null || !recListTask!!.isComplete)
            recListTask?.abort()

        LogUtility.d(tagName, "Load snapshot from $startDate to $stopDate")

        val task = createRecListTask(startDate, stopDate)
        // This runs even when the response or its events are null, so onFinishListener and the
        // listeners are notified every time the task completes.
        task.setLegacyOnCompleteListener { vo ->
            vo?.data?.events?.let {
                // Recordings flagged isC2Rec are left out before merging.
                RecDataManager.appendRecordingMap(it.filter { evt -> !evt.isC2Rec }.toTypedArray())
            }

            onFinishListener?.invoke()
            notifyOnDataStateChanged()
        }.execute()
        recListTask = task
    }

    // TimelineModel could be a TimelineRecModel or TimelineActionModel
    fun requestGetThumbnail(modelList: List<TimelineModel>?, lifecycleOwner: LifecycleOwner) {
        if (modelList.isNullOrEmpty()) return

        if (recGetThumbnailTask != null && !recGetThumbnailTask!!.isComplete)
            recGetThumbnailTask?.abort()

        val start = modelList.last().startDate
        val end = modelList.first().startDate
        LogUtility.d(tagName, "Request action thumbnail from $start to $end")

        val task = SrvRecGetThumbnailTask(modelList)
        task.setLegacyOnCompleteListener { vo ->
            val thumbnailDataList = vo?.data
            // Results are matched to models by position. A missing, failed or empty entry falls
            // back to a snapshot query for that one item.
            for ((listIndex, source) in modelList.withIndex()) {
                val data = thumbnailDataList?.getOrNull(listIndex)

                if (data != null && data.success && data.thumbnail.isNotEmpty()) {
                    RecDataManager.putActionSnapshot(source, data.thumbnail)
                } else {
                    // An action uses its parent recording's identifiers but keeps its own
                    // startDate. Any other model type is skipped by continue.
                    val (rec, imp4QuerySource) = when (source) {
                        is TimelineRecModel -> source to Imp4QuerySource.RECORDING
                        is TimelineActionModel -> source.recModel to Imp4QuerySource.PLAYER
                        else -> continue
                    }
                    Imp4Utils.queryRecSnapshot(
                        rec.dsId, rec.recId, rec.camId, source.startDate, imp4QuerySource, lifecycleOwner
                    ) { snapshot ->
                        snapshot?.let { RecDataManager.putActionSnapshot(source, it) }
                        // Each fallback answer arrives separately, so listeners are notified once
                        // per answer, in addition to the notification after the loop.
                        notifyOnDataStateChanged()
                    }
                }
            }

            notifyOnDataStateChanged()
        }.execute()
        recGetThumbnailTask = task
    }

    fun requestHasRecAfterTime(startDate: Date) {
        // The probe runs only when an adapter is attached and the timeline is in single view
        // playing a recording. A null controller also stops it.
        if (adapter == null || timelineController?.isSingleViewAndPlayRec() != true) return

        LogUtility.d(tagName, "Request has recording after: $startDate")

        // The range is open-ended after startDate and asks for at most ten results in ascending
        // order, so the last event returned is the latest of them.
        createRecListTask(startDate, null)
            .setLimit(10)
            .setOrderMethod(SrvRecListTask.SQL_ORDER_METHOD.SQL_ORDER_ASC)
            .setLegacyOnCompleteListener { vo ->
                vo?.data?.events?.apply {
                    // An empty result hides the top loading decoration through the setter.
                    if (isEmpty()) {
                        isLaterDataExist = false
                        return@setLegacyOnCompleteListener
                    }
                    RecDataManager.appendRecordingMap(filter { !it.isC2Rec }.toTypedArray())
                    // stopTime is in seconds and Date needs milliseconds; for example, 1700
                    // becomes 1,700,000 ms.
                    val latestRecStopDate = Date(last().stopTime * 1000L).apply {
                        isLaterDataExist = true
                        laterStopDate = this
                    }
                    LogUtility.d(tagName, "Find ${size} recordings, latestRec stopDate: $latestRecStopDate")
                } ?: run {
                    // This branch runs when the response, its data or its events is null, since
                    // apply otherwise returns the list. A failed probe counts as no later data.
                    isLaterDataExist = false
                }
            }
            .execute()
    }

    fun requestHasRecBeforeTime(stopDate: Date) {
        requestHasRecBeforeTime(stopDate, null)
    }

    /**
     * This mirrors requestHasRecAfterTime. Descending order with only a stop bound makes the last
     * of up to ten events the earliest one found.
     */
    fun requestHasRecBeforeTime(stopDate: Date, listener: (() -> Unit)?) {
        if (adapter == null || timelineController?.isSingleViewAndPlayRec() != true) return

        LogUtility.d(tagName, "Request has recording before: $stopDate")

        createRecListTask(null, stopDate)
            .setLimit(10)
            .setOrderMethod(SrvRecListTask.SQL_ORDER_METHOD.SQL_ORDER_DESC)
            .setLegacyOnCompleteListener { vo ->
                vo?.data?.events?.apply {
                    // This return also skips listener, so listener is not called when the result
                    // is empty.
                    if (isEmpty()) {
                        isEarlierDataExist = false
                        return@setLegacyOnCompleteListener
                    }
                    RecDataManager.appendRecordingMap(filter { !it.isC2Rec }.toTypedArray())
                    // startTime is also in seconds and is scaled to milliseconds.
                    val earliestRecStartDate = Date(last().startTime * 1000L).apply {
                        isEarlierDataExist = true
                        earlierStartDate = this
                    }
                    LogUtility.d(tagName, "Find ${size} recordings, earliestRec startDate: $earliestRecStartDate")
                } ?: run {
                    isEarlierDataExist = false
                }

                listener?.invoke()
            }
            .execute()
    }

    fun loadMoreTimelineData(isEarlier: Boolean): Boolean {
        // Paging is refused while the controller is already querying, so fetches started here
        // never overlap.
        if (adapter == null || timelineController == null || timelineController?.isSingleViewAndPlayRec() != true || timelineController?.isQuerying?.get() == true) {
            return false
        }

        timelineController?.run {
            // run is inline, so the returns inside it leave loadMoreTimelineData itself.
            val recDateRangeList = TimelineDataManager.getInstance().getTimelineRec(
                queryCamModelList, leftQueryBoundDate, rightQueryBoundDate
            )

            // With no recordings inside the current bounds, paging is allowed only in live view.
            if (recDateRangeList.size == 0 && !isLiveView) return false

            // Earlier paging extends from the left bound and later paging from the right bound. A
            // null pair means the matching flag reports no more data.
            val (start, end) = getQueryTimeRange(isEarlier, if (isEarlier) leftQueryBoundDate else rightQueryBoundDate)
            if (start == null || end == null) return false

            LogUtility.d(tagName, "Load more TimelineData, from $start to $end")
            // Live polling is paused during the fetch and resumed in its completion callback.
            stopPollingLiveData()
            fetchTimelineData(start, end, isEarlier) {
                pollingLiveData()
            }

            return true
        }

        return false
    }

    /**
     * The flag setters also update the adapter decorations at once.
     */
    fun reset() {
        RecDataManager.reset()
        isEarlierDataExist = true
        isLaterDataExist = false
        earlierStartDate = null
        laterStopDate = null
    }

    // TimelineModel could be a TimelineRecModel or TimelineActionModel
    fun doMultiDownload(context: Context, modelList: List<TimelineModel>) {
        // An empty list goes to the single path. There first() throws, and the exception is caught
        // and only logged.
        if (modelList.size > 1) {
            downloadMultipleRecordings(context, modelList)
        } else {
            try {
                downloadSingleRecording(context, modelList)
            } catch (e: Exception) {
                LogUtility.e(tagName, "Get first item when download single recording failed Exception", e)
            }
        }
    }

    // TimelineModel could be a TimelineRecModel or TimelineActionModel
    fun doLockUnlock(blLock: Boolean, modelList: List<TimelineModel>) {
        // The status is written locally right after the task starts, without waiting for the
        // server's answer, so listeners see the change at once. Models with an unknown recId are
        // skipped.
        val lockStatus = if (blLock) RecDefine.RecStatus.LOCKED else RecDefine.RecStatus.RECORDED

        lockUnlockSelectedRecs(blLock, getSelections(modelList))

        modelList.forEach {
            RecDataManager.getRecModel(it.recId)?.status = lockStatus.ordinal
        }

        notifyOnDataStateChanged()
    }

    // TimelineModel could be a TimelineRecModel or TimelineActionModel
    fun doDelete(modelList: List<TimelineModel>, listener: (() -> Unit)? = null) {
        // Locked models are dropped before both the local removal and the server request, so
        // locked recordings are never deleted here.
        modelList.filterNot { it.isLocked }.run {
            RecDataManager.delRecItemByTimelineModel(this)
            // If every model was locked, the id list is empty, deleteSelectedRecs returns early
            // and listener is never called.
            deleteSelectedRecs(getSelections(this), listener)
        }

        notifyOnDataStateChanged()
    }

    // TimelineModel could be a TimelineRecModel or TimelineActionModel
    fun isFileDownloading(modelList: List<TimelineModel>): Boolean {
        // Checking the camera queue for emptiness first avoids building file names when nothing is
        // downloading.
        return !DownloadController.getInstance().isEmpty(R.id.nav_camera) && modelList.any {
            RecDataManager.getRecModel(it.recId)?.let { model ->
                SynoUtils.getRecModelFileName(model)
            }?.let { fileName ->
                DownloadController.getInstance().isFileDownloading(
                    R.id.nav_camera, fileName
                )
            } == true
        }
    }

    /* Private methods */
    private fun getQueryTimeRange(isEarlier: Boolean, queryBound: Date): Pair<Date?, Date?> {
        // Returns start to end. Example for earlier paging with bound B: an earlierStartDate five
        // days before B gives a five-day range, while one day before B gives the default three
        // days, because the older date is taken.
        return if (isEarlier) {
            if (!isEarlierDataExist)
                return null to null

            val oldest = Date(queryBound.time - 259200000) // 3*24*60*60*1000 ms
            val cameraOldestDate =
                if (earlierStartDate?.before(oldest) == true) earlierStartDate else oldest
            cameraOldestDate to queryBound // second is end date
        } else {
            if (!isLaterDataExist)
                return null to null

            // The later range ends at whichever is farther, bound plus three days or
            // laterStopDate, so it reaches at least the nearest recording found after the bound.
            val latest = Date(queryBound.time + 259200000) // 3*24*60*60*1000 ms
            val cameraLatestDate =
                if (laterStopDate?.after(latest) == true) laterStopDate else latest
            queryBound to cameraLatestDate // first is start date
        }
    }

    // TimelineModel could be a TimelineRecModel or TimelineActionModel
    private fun getSelections(modelList: List<TimelineModel>): Array<String> {
        val result = mutableListOf<String>()
        val camIdServerIdMap = SparseIntArray().apply {
            CameraDataManager.getInstance().cameraList.forEach {
                append(it.id, it.ownerDsId)
            }
        }
        modelList.forEach { model ->
            val rec = (model as? TimelineActionModel)?.recModel ?: model as TimelineRecModel
            val dsId = rec.dsId
            var camId = rec.id.toString()
            // An id without a colon gets a "0:" prefix, so 12 becomes "0:12", while "3:12" is kept
            // as is.
            if (!camId.contains(":"))
                camId = "0:$camId"

            // Builds one JSON object per model, for example {"id":"0:12","dsId":3}, with dsId
            // unquoted.
            String.format("{\"id\":\"%1\$s\",\"dsId\":%2\$s}", camId, dsId).also {
                result.add(it)
            }
        }
        return result.toTypedArray()
    }

    private fun notifyOnDataStateChanged() {
        for (listener in recDataListener) {
            listener.onDataSetChanged()
        }
    }

    private fun createRecListTask(startDate: Date?, stopDate: Date?): SrvRecListTask {
        return SrvRecListTask().apply {
            setStartTime(startDate)
            setStopTime(stopDate)
            setAppendToRecList(false)
            setLocked(LockStatus.LS_ANY.ordinal)
            // Camera and source filters are applied only when queryCamModelList is set.
            queryCamModelList?.let {
                // Only the first camera decides the source. An empty list or an ownerDsId of 0
                // selects LOCAL; any other id selects REC_SERVER with that id.
                val ownerDsId = if (it.isNotEmpty()) it[0].ownerDsId else 0
                setEvtSrcType(if (ownerDsId == 0) SrvRecListTask.EVT_TYPE.LOCAL else SrvRecListTask.EVT_TYPE.REC_SERVER)
                setEvtSrcId(ownerDsId)
                setCameraIdList(it)
            }
        }
    }

    // call recording backend API
    private fun lockUnlockSelectedRecs(blLock: Boolean, strIdList: Array<String>) {
        // Nothing is sent for an empty list, and the task's result is not observed.
        if (strIdList.isEmpty()) return

        if (blLock)
            SrvRecLockTask(strIdList).execute()
        else
            SrvRecUnlockTask(strIdList).execute()
    }

    // call recording backend API
    private fun deleteSelectedRecs(strIdList: Array<String>, listener: (() -> Unit)? = null) {
        if (strIdList.isEmpty()) return

        recDelTask = SrvRecDelTask(strIdList).apply {
            setLegacyOnCompleteListener { listener?.invoke() }
            execute()
        }
    }

    // TimelineModel could be a TimelineRecModel or TimelineActionModel
    private fun downloadMultipleRecordings(context: Context, modelList: List<TimelineModel>) {
        // Models whose recording is not in RecDataManager are dropped before the permission check.
        modelList.mapNotNull { RecDataManager.getRecModel(it.recId) }.also {
            RecordingDownloadManager.checkAllowDownloadRec(context, it) { allowDownloadModelList ->
                allowDownloadModelList.forEach { recModel ->
                    val fileName = SynoUtils.getRecModelFileName(recModel)
                    // Recordings without a file name are skipped. The queue starts once, after all
                    // tasks are added.
                    if (fileName != null) {
                        DownloadController.getInstance().addTask(
                            R.id.nav_camera, SrvRecDownloadTask(recModel).request, fileName
                        )
                    }
                }
                DownloadController.getInstance().start(R.id.nav_camera)
            }
        }
    }

    // TimelineModel could be a TimelineRecModel or TimelineActionModel
    private fun downloadSingleRecording(context: Context, modelList: List<TimelineModel>) {
        // Only the first model is used. Nothing happens if its recording or file name cannot be
        // found.
        modelList.first().recId.let { recId ->
            RecDataManager.getRecModel(recId)?.let { recModel ->
                SynoUtils.getRecModelFileName(recModel)?.let {
                    RecordingDownloadManager.handleRecordingDownload(context, R.id.nav_camera, it, recModel)
                }
            }
        }
    }
}

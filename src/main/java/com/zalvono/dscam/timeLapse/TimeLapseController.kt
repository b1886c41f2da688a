/*
 * Singleton controller that loads, filters, locks, downloads and deletes time-lapse recordings for
 * the time-lapse list screens, reporting results through timeLapseDataListener. loadData first
 * asks for the add-on app status and passes the enabled flag to fetchTimeLapseData. A first page
 * is then chained through the list, count-by-category and task-list requests, while a later page
 * makes one list request only. The filter, the lapse id-to-name map, the total count and the
 * fragment and adapter references are shared state used by every flow. During a delete, load-more
 * requests are held back and replayed once the delete request finishes.
 */
package com.zalvono.dscam.timeLapse

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AlertDialog

import com.zalvono.dscam.R
import com.zalvono.dscam.download.DownloadController
import com.zalvono.dscam.download.RecordingDownloadManager
import com.zalvono.dscam.misc.SVSApp
import com.zalvono.dscam.models.FloatingPlayerManager
import com.zalvono.dscam.reclist.PlayerRecPageListFragment
import com.zalvono.dscam.tasks.timelapse.SVSTimeLapseDownloadTask
import com.zalvono.dscam.tasks.timelapse.SVSTimeLapseListTask
import com.zalvono.dscam.timeLapse.TimeLapseFilterModel.Companion.DEFAULT_LOCKED
import com.zalvono.dscam.timeLapse.TimeLapseFilterModel.LockFilter
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.vos.svswebapi.SVSAppsStatusVo
import com.zalvono.dscam.vos.svswebapi.timelapse.SVSTimeLapseCountListVo
import com.zalvono.dscam.vos.svswebapi.timelapse.SVSTimeLapseTaskListVo
import com.zalvono.dscam.webapi.SVSGeneralApiBehavior
import com.zalvono.dscam.webapi.SVSTimeLapseApiBehavior
import com.zalvono.dscam.webapi.manager.GeneralApiManager
import com.zalvono.dscam.webapi.manager.TimeLapseApiManager
import com.zalvono.dscam.webapi.param.timelapse.TimeLapseCountByCategoryParam
import com.zalvono.dscam.webapi.param.timelapse.TimeLapseDeleteParam
import com.zalvono.dscam.webapi.param.timelapse.TimeLapseListParam
import com.zalvono.dscam.webapi.param.timelapse.TimeLapseLockParam
import com.zalvono.dscam.webapi.param.timelapse.TimeLapseUnlockParam
import com.zalvono.svslib.core.define.RecDefine
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.vos.rec.SVSRecListVo

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * Main controller for the timeLapse feature.
 */

object TimeLapseController : Serializable, TagName {

    /**
     * For a first page, onDataFiltered is called once after the count arrives and again after the
     * lapse task list is handled.
     */
    interface TimeLapseDataListener {
        /**
         * It will be invoked when filter action is done, with a null result when nothing was fetched.
         */
        fun onDataFiltered(isTimeLapseEnabled: Boolean, result: SVSRecListVo?)

        /**
         * More timeLapse data load is done.
         */
        fun onDataLoadMoreCompleted(isTimeLapseEnabled: Boolean, result: SVSRecListVo?)

        /**
         * Invoked when the state of the loaded data has changed.
         */
        fun onDataStateChanged()

        /**
         * Reload data is done. Refresh the UI elements.
         */
        fun onReloadCompleted()
    }

    /**
     * Maps lapse task id to task name. It is rebuilt on every first-page load, with -1 mapped to
     * the default name, and read when building the filter intent.
     */
    val lapseMap: HashMap<Int, String> by lazy {
        HashMap<Int, String>()
    }
    private var isTimeLapseEnabled: Boolean = false
    /**
     * True once filterModel reports a change from its defaults; clearFilterAndRefresh makes it
     * false again by replacing the model.
     */
    val isTimeLapseFiltered: Boolean
        get() {
            return filterModel.isModified()
        }

    var fragment: BaseTimeLapseFragment<*, *>? = null

    var timeLapseDataListener: TimeLapseDataListener? = null
    var adapter: BaseTimeLapseListAdapter? = null

    var filterModel = TimeLapseFilterModel()

    /**
     * Taken from the count response, lowered locally by the number of models deleted, and set to 0
     * when time-lapse is disabled or the count request fails.
     */
    var totalTimeLapseCount = 0

    /**
     * Set for the duration of a delete request so that load-more calls made meanwhile are
     * deferred.
     */
    private var isDeleting = false

    /**
     * Records that a load-more arrived during a delete and must be replayed when the delete ends.
     */
    private var isLoadMorePending = false

    /**
     * Kept so that a new first-page load can abort a list request that has not completed.
     */
    private var timeLapseListTask: SVSTimeLapseListTask? = null

    var notifyPlayerDataDeletedListener: ((List<TimeLapseModel>) -> Unit)? = null

    private val timeLapseApiManager = TimeLapseApiManager
    private val generalApiManager = GeneralApiManager

    private val timeLapseEnableStateListeners: MutableList<(Boolean) -> Unit> = ArrayList()

    /**
     * A null listener, or one already registered, is ignored, so a listener is never called twice
     * per change.
     */
    fun addTimeLapseEnableStateListener(listener: ((Boolean) -> Unit)?) {
        if (!timeLapseEnableStateListeners.contains(listener)) {
            listener?.let { timeLapseEnableStateListeners.add(it) }
        }
    }

    fun removeTimeLapseEnableStateListener(listener: (Boolean) -> Unit) = timeLapseEnableStateListeners.remove(listener)

    /**
     * The stored flag is updated before the listeners run, and every listener is called even when
     * the value has not changed.
     */
    private fun setTimeLapseEnabled(value: Boolean) {
        isTimeLapseEnabled = value
        timeLapseEnableStateListeners.forEach { listener ->
            listener(value)
        }
    }

    /**
     * When a delete ends with a load pending, loading resumes at the adapter's current item count;
     * with no adapter the offset is 0, which becomes a full reload.
     */
    private fun setDeleting(value: Boolean) {
        isDeleting = value
        if (!value && isLoadMorePending) {
            isLoadMorePending = false
            loadData(adapter?.itemCount ?: 0)
        }
    }

    /**
     * Offset 0 means reload from the start; any other offset loads more. Example: with 40 items
     * and a delete running, loadData(40) only sets the pending flag; if 37 items remain
     * afterwards, setDeleting(false) calls loadData(37).
     */
    fun loadData(offset: Int) {
        if (offset != 0 && isDeleting) {
            isLoadMorePending = true
            return
        }

        if (offset == 0) {
            // Only a reload cancels the previous list request, so stale first-page results do not
            // arrive after newer ones.
            timeLapseListTask?.takeIf { !it.isComplete }?.abort()
        }

        // If the status result is not an SVSAppsStatusVo, nothing is fetched and no listener is
        // notified.
        generalApiManager.sendWebApi(SVSGeneralApiBehavior.ADDONS_GET_APPS_STATUS,
                onComplete = { result ->
                    val status = result as? SVSAppsStatusVo
                    status?.let { fetchTimeLapseData(it.isEnabled(SVSApp.TimeLapse), offset) }
                },
                onException = {
                    notifyReloadCompleted()
                })
    }

    /**
     * Defaults to the adapter's current selection; the download manager passes on only the models
     * it allows.
     */
    fun doMultiDownload(context: Context, modelList: List<TimeLapseModel>? = selectedModelList) {
        RecordingDownloadManager.checkAllowDownloadRec(context, modelList) { downloadableModelList ->
            downloadableModelList
                    .forEach { model ->
                        val fileName = SynoUtils.getRecModelFileName(model)
                        // Models for which no file name can be built are skipped.
                        fileName?.let {
                            DownloadController.getInstance().addTask(R.id.nav_timeLapse_list, SVSTimeLapseDownloadTask(model).request, it)
                        }
                    }

            // The queue is started once, after every task has been added.
            DownloadController.getInstance().start(R.id.nav_timeLapse_list)
        }
    }

    /**
     * The lock request is sent, and the models are updated locally at once without waiting for the
     * response.
     */
    fun doMultiLockUnlock(lock: Boolean, modelList: List<TimeLapseModel>? = selectedModelList) {
        lockUnlockSelectedModel(lock, modelList)

        modelList?.forEach { model ->
            model.isArchived = lock
            // Status is stored as an ordinal: LOCKED when locking, RECORDED when unlocking.
            model.status = (if (lock) RecDefine.RecStatus.LOCKED else RecDefine.RecStatus.RECORDED).ordinal

            // If the floating player is showing one of these models, its lock message and its list
            // are refreshed too.
            FloatingPlayerManager.floatingPlayer?.let { floatingPlayer ->
                if (modelList.contains(floatingPlayer.recModel)) {
                    floatingPlayer.messageView.showHideMessageRecordingLock(lock)

                    floatingPlayer.listFragment?.let { listFragment ->
                        listFragment.adapter.notifyDataSetChanged()
                    }
                }
            }

        }

        notifyOnDataStateChanged()
    }

    @JvmOverloads
    fun doMultiDelete(modelList: List<TimeLapseModel>? = selectedModelList, listener: () -> Unit = {}) {
        modelList?.let { list ->
            val selectedModels = list.filter { it.isLocked.not() }

            // If any of the models is still downloading, the whole delete is cancelled and a
            // dialog explains why.
            if (isAnyFileDownloading(selectedModels)) {
                hintAbortDownloadCusDownloading()
                return
            }

            // Everything below runs only after the user confirms the delete dialog.
            SynoUtils.showRecDeleteDialog { _, _ ->
                listener()
                setDeleting(true)
                // Deleting stays true until the request finishes, which holds back load-more
                // calls. The UI below is updated at once rather than on the response.
                timeLapseApiManager.sendWebApi(SVSTimeLapseApiBehavior.RECORDING_DELETE, TimeLapseDeleteParam(selectedModels), onFinish = {
                    setDeleting(false)
                })

                // Example: a total of 10 with 3 models deleted leaves 7.
                totalTimeLapseCount -= selectedModels.size

                fragment?.deleteItems(selectedModels)

                fragment?.let { it as? PageTimeLapseFragment }?.apply {
                    // The page adapter's list model is regenerated from a copy of the current
                    // items after the removal.
                    adapter.listModel = adapter.generateListModel(adapter.listModel.toList())
                }

                playNextIfModelDeleted(selectedModels)

                timeLapseDataListener?.onReloadCompleted()

                notifyPlayerDataDeletedListener?.invoke(selectedModels)

                notifyReloadCompleted()
                notifyOnDataStateChanged()
            }
        }
    }

    /**
     * Shows a plain OK dialog on the main activity.
     */
    private fun hintAbortDownloadCusDownloading() {
        AlertDialog.Builder(SynoUtils.getMainActivity())
                .setMessage(R.string.str_abort_delete_since_downloading)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show()
    }

    /**
     * Returns false at once when the time-lapse download queue is empty; otherwise it returns true
     * on the first model whose file name is downloading.
     */
    private fun isAnyFileDownloading(modelList: List<TimeLapseModel>): Boolean {
        if (!DownloadController.getInstance().isEmpty(R.id.nav_timeLapse_list)) {
            modelList.forEach { model ->
                val fileName = SynoUtils.getRecModelFileName(model)
                if (DownloadController.getInstance().isFileDownloading(R.id.nav_timeLapse_list, fileName)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Replaces the filter with a default one, leaves selection mode if it is active, then reloads
     * the page fragment.
     */
    fun clearFilterAndRefresh() {
        filterModel = TimeLapseFilterModel()
        if (adapter?.isSelectionMode == true) {
            fragment?.let { it as? PageTimeLapseFragment }?.leaveSelectionMode()
        }
        (fragment as? PageTimeLapseFragment)?.loadData()
    }

    fun clearSelectedModel() {
        adapter?.selectedModel = null
    }

    /**
     * Nothing is copied and the callback is not run when the intent is null or matches the current
     * filter.
     */
    fun updateFilterModel(data: Intent?, onUpdatedListener: (() -> Unit)? = null) {
        data?.let {
            if (isFilterModified(it)) {
                with(it) {
                    filterModel.dateFrom = getLongExtra(TimeLapseFilterActivity.DATE_FROM, 0L)
                    filterModel.dateTo = getLongExtra(TimeLapseFilterActivity.DATE_TO, 0L)
                    filterModel.lockFilter = LockFilter.get(getIntExtra(TimeLapseFilterActivity.LOCKED, DEFAULT_LOCKED.ordinal))
                    // Here the lapse extra is read as an int id, with -1 when it is absent.
                    filterModel.lapseId = getIntExtra(TimeLapseFilterActivity.LAPSE_NAME, -1)
                }

                onUpdatedListener?.invoke()
            }
        }
    }

    /**
     * Carries the current filter, the name of the selected lapse looked up in lapseMap, and the
     * controller itself, which is Serializable, to the filter activity.
     */
    fun buildIntentWithFilterModel(activity: Context): Intent {
        val intent = Intent(activity, TimeLapseFilterActivity::class.java)
                .putExtra(TimeLapseFilterActivity.DATE_FROM, filterModel.dateFrom)
                .putExtra(TimeLapseFilterActivity.DATE_TO, filterModel.dateTo)
                .putExtra(TimeLapseFilterActivity.LOCKED, filterModel.lockFilter)
                .putExtra(TimeLapseFilterActivity.LAPSE_NAME, lapseMap[filterModel.lapseId])
                .putExtra(TimeLapseFilterActivity.CONTROLLER, this)

        return intent
    }

    /**
     * Missing date extras default to the current values, so they never count as a change. A
     * missing lock or lapse extra defaults to DEFAULT_LOCKED or -1. Example: with lapseId 5 and no
     * lapse extra, -1 != 5 reports a change.
     */
    private fun isFilterModified(data: Intent): Boolean {
        return filterModel.dateFrom != data.getLongExtra(TimeLapseFilterActivity.DATE_FROM, filterModel.dateFrom) ||
                filterModel.dateTo != data.getLongExtra(TimeLapseFilterActivity.DATE_TO, filterModel.dateTo) ||
                filterModel.lockFilter.ordinal != data.getIntExtra(TimeLapseFilterActivity.LOCKED, DEFAULT_LOCKED.ordinal) ||
                filterModel.lapseId != data.getIntExtra(TimeLapseFilterActivity.LAPSE_NAME, -1)
    }

    /**
     * Null unless the adapter is a PageTimeLapseListAdapter.
     */
    private val selectedModelList: List<TimeLapseModel>?
        get() = (adapter as? PageTimeLapseListAdapter)?.getSelectedModelList()

    /**
     * Skips to the next recording only when the floating player's list is a
     * PlayerRecPageListFragment and a deleted model has the same id as the one playing.
     */
    private fun playNextIfModelDeleted(deletedModels: List<TimeLapseModel>) {
        FloatingPlayerManager.floatingPlayer?.let { floatingPlayer ->
            if(floatingPlayer.listFragment is PlayerRecPageListFragment) {
                deletedModels.find {  it.id == floatingPlayer.recModel?.id }?.let {
                    floatingPlayer.playNext()
                }
            }
        }
    }

    private fun notifyReloadCompleted() = timeLapseDataListener?.onReloadCompleted()

    private fun notifyOnDataStateChanged() = timeLapseDataListener?.onDataStateChanged()

    /**
     * Lock or unlock the selected model.
     * @param lock true to lock; false to unlock.
     */
    private fun lockUnlockSelectedModel(lock: Boolean, idList: List<TimeLapseModel>?) {

        // A null or empty list sends no request.
        idList?.let {
            if (it.isNotEmpty()) {
                if (lock) {
                    timeLapseApiManager.sendWebApi(SVSTimeLapseApiBehavior.RECORDING_LOCK, TimeLapseLockParam(it))
                } else {
                    timeLapseApiManager.sendWebApi(SVSTimeLapseApiBehavior.RECORDING_UNLOCK, TimeLapseUnlockParam(it))
                }
            }
        }
    }

    /**
     * Listeners learn the enabled state before any data is requested.
     */
    private fun fetchTimeLapseData(isTimeLapseEnabled: Boolean, offset: Int) {
        setTimeLapseEnabled(isTimeLapseEnabled)

        if (isTimeLapseEnabled) {

            // A first page chains on to the count request, while a later page reports straight to
            // onDataLoadMoreCompleted. The returned task is kept for aborting.
            timeLapseListTask = if (offset == 0) {
                timeLapseApiManager.sendWebApi(SVSTimeLapseApiBehavior.RECORDING_LIST, TimeLapseListParam(filterModel, offset),
                        onComplete = { result ->
                            if (result is SVSRecListVo) {
                                fetchTimeLapseCount(result, isTimeLapseEnabled)
                            }
                        },
                        onException = {
                            notifyReloadCompleted()
                        })
            } else {
                // On failure the listener gets a null result, and onFinish then signals a state
                // change.
                timeLapseApiManager.sendWebApi(SVSTimeLapseApiBehavior.RECORDING_LIST, TimeLapseListParam(filterModel, offset),
                        onComplete = { result ->
                            (result as? SVSRecListVo)?.let {
                                timeLapseDataListener?.onDataLoadMoreCompleted(isTimeLapseEnabled, it)
                            }
                        },
                        onException = {
                            timeLapseDataListener?.onDataLoadMoreCompleted(isTimeLapseEnabled, null)
                        },
                        onFinish = {
                            notifyOnDataStateChanged()
                        })
            } as SVSTimeLapseListTask
        } else {
            // When disabled, the count is cleared and the listener gets a null result followed by
            // reload completion.
            totalTimeLapseCount = 0
            timeLapseDataListener?.onDataFiltered(isTimeLapseEnabled, null)
            notifyReloadCompleted()
        }
    }

    /**
     * Runs only for a first page. On success the total comes from data.total (0 if missing) and
     * the lapse names are fetched next. A result of another type stops the chain with no
     * notification.
     */
    private fun fetchTimeLapseCount(timeLapses: SVSRecListVo, isTimeLapseEnabled: Boolean) {
        timeLapseApiManager.sendWebApi(SVSTimeLapseApiBehavior.RECORDING_COUNT_BY_CATEGORY, TimeLapseCountByCategoryParam(filterModel),
                onComplete = { result ->
                    (result as? SVSTimeLapseCountListVo)?.run {
                        totalTimeLapseCount = this.data?.total ?: 0
                        timeLapseDataListener?.onDataFiltered(isTimeLapseEnabled, timeLapses)

                        fetchLapseList(timeLapses, isTimeLapseEnabled)
                    }
                },
                onException = {
                    totalTimeLapseCount = 0
                    timeLapseDataListener?.onDataFiltered(isTimeLapseEnabled, null)
                    notifyReloadCompleted()
                })
    }

    /**
     * The map is cleared and reseeded with the default entry before the request, so older names
     * are gone whichever way the request ends.
     */
    private fun fetchLapseList(timeLapses: SVSRecListVo, isTimeLapseEnabled: Boolean) {

        // Reset map
        lapseMap.run {
            clear()
            put(-1, TimeLapseFilterActivity.DEFAULT_LAPSE_NAME)
        }

        timeLapseApiManager.sendWebApi(SVSTimeLapseApiBehavior.TASK_LIST,
                onComplete = { result ->
                    (result as? SVSTimeLapseTaskListVo)?.takeIf { it.isSuccess }?.data?.let {
                        // Each task id maps to its name; a repeated id keeps the last name.
                        it.task?.forEach { task ->
                            lapseMap[task.id] = task.name
                        }
                    }
                },
                onException = { e ->
                    LogUtility.e(tagName, "Fetch lapse list Exception", e)
                },
                onFinish = {
                    timeLapseDataListener?.onDataFiltered(isTimeLapseEnabled, timeLapses)
                    notifyReloadCompleted()
                })
    }
}

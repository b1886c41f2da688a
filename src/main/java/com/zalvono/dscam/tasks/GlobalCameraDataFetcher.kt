/*
 * Loads camera, camera-group and CMS data from the server into the shared model singletons, then
 * tells the waiting listeners once all three are in place. fetchData queues the caller's listener
 * and, unless a fetch is already running, starts either a refresh of selected cameras or three
 * independent request chains. Each chain sets its own ready flag and calls allReqComplete, which
 * notifies and clears the queue only when all three flags are true. The first failure in a fetch
 * clears the queue without notifying anyone and may abort outstanding tasks and show an error
 * dialog that can log the user out. fetchServerCameras is a separate coroutine path for one
 * server's cameras and calls only its own listener.
 */
package com.zalvono.dscam.tasks

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.zalvono.dscam.R
import com.zalvono.dscam.misc.App
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.dscam.models.CmsListModel
import com.zalvono.dscam.models.GroupListModel
import com.zalvono.dscam.net.ExceptionErrorInfo
import com.zalvono.dscam.net.SVSApiErrorInfo
import com.zalvono.dscam.net.WebApiException
import com.zalvono.dscam.tasks.camera.SrvCameraListTask
import com.zalvono.dscam.tasks.camera.SrvCameraStatusTask
import com.zalvono.dscam.tasks.camera.SrvGroupListTask
import com.zalvono.dscam.tasks.cms.CmsGetInfoTask
import com.zalvono.dscam.tasks.cms.SrvCmsListTask
import com.zalvono.dscam.tasks.cms.SrvCmsSlavedsListLoadTask
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import com.zalvono.svslib.core.vos.cam.SVSCamListVo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object GlobalCameraDataFetcher: TagName {

    /**
     * Set when the camera chain finishes, even when the response carried no camera list; reset by
     * abort and by partial refreshes.
     */
    internal var isCameraReady = false
        private set
    /**
     * True only after all three chains of the current fetch have finished; allReqComplete uses
     * this as its gate.
     */
    val isDataReady: Boolean
        get() = isCameraReady && isCamGrpReady && isCmsInfoReady
    private var isCamGrpReady = false
    private var isCmsInfoReady = false

    /**
     * Guards against overlapping fetches: set in fetchData, cleared by allReqComplete or by the
     * first error, and only read or written under processingLock.
     */
    private var isProcessing = false
    private val processingLock = Any()

    /**
     * The latest fetchServerCameras coroutine, cancelled when another one starts or when fetchData
     * runs for a login query.
     */
    private var serverCamerasJob: Job? = null

    /**
     * Coroutines here run on the main dispatcher; only the CamModel mapping moves to
     * Dispatchers.Default.
     */
    private val mainScope = MainScope()

    interface GblDataListener {
        fun onFetchCompleted()
    }

    /**
     * Task handles are kept so abort can stop the requests of an earlier fetch before new ones are
     * created.
     */
    private var cameraListTask: SrvCameraListTask? = null
    private var cameraListApplyJob: Job? = null
    private var camGrpListTask: SrvGroupListTask? = null
    private var cmsGetInfoTask: CmsGetInfoTask? = null
    private var cmsListTask: SrvCmsListTask? = null
    private var cmsSlavedsListTask: SrvCmsSlavedsListLoadTask? = null

    /**
     * Callers waiting for the current fetch; each listener appears once, and the list is emptied
     * on completion or on the first error.
     */
    private val listenerList: ArrayList<GblDataListener> = ArrayList()

    /**
     * Delegates with an empty id list, so it always performs a full refresh.
     */
    @Deprecated(message = "", replaceWith = ReplaceWith("fetchData(listener, isQueryFromLogin, arrayListOf())"))
    fun fetchData(listener: GblDataListener, isQueryFromLogin: Boolean = true) {
        fetchData(listener, isQueryFromLogin, arrayListOf())
    }

    /**
     * A call made while a fetch is running only queues its listener, which the running fetch then
     * notifies; its other arguments are ignored. For example, two screens calling during login
     * each get one onFetchCompleted.
     */
    fun fetchData(listener: GblDataListener, isQueryFromLogin: Boolean = true, camIdList: List<Int> = arrayListOf()) {
        synchronized(processingLock) {
            if (!listenerList.contains(listener)) {
                listenerList.add(listener)
            }
            if (isProcessing) return
            isProcessing = true
        }

        // A login query supersedes any per-server camera fetch that is still running.
        if (isQueryFromLogin) {
            serverCamerasJob?.cancel()
        }

        // A partial refresh happens only for non-login queries with a non-empty id list, once the
        // group and CMS data are ready. Any other call restarts all three requests.
        if (!isQueryFromLogin && camIdList.isNotEmpty() && isCamGrpReady && isCmsInfoReady) {
            // Refresh only the requested cameras
            fetchCameras(camIdList)
        } else {
            // Clears the three ready flags and stops tasks left over from a previous fetch before
            // the new chains start.
            abort()
            fetchAllCameras(isQueryFromLogin)
            fetchGroupList(0, isQueryFromLogin)
            fetchCmsInfo(isQueryFromLogin)
        }
    }

    /**
     * Only the camera flag is reset, so with group and CMS data already ready, this task's
     * completion alone lets allReqComplete notify the listeners.
     */
    private fun fetchCameras(camIds: List<Int>) {
        isCameraReady = false
        val task = SrvCameraStatusTask(camIds)
        task.setLegacyOnCompleteListener {
            val dataManager = CameraDataManager.getInstance()
            // A null response leaves the stored cameras unchanged but still counts as ready.
            it?.data?.cameras?.let { cameras ->
                dataManager.replaceCameras(camIds, cameras)
            }
            isCameraReady = true
            allReqComplete()
        }

        // Passes false, so the OK button of the error dialog does not log out.
        task.setLegacyOnExceptionListener {
            showErrorMsg("fetchCamList", it, false)
        }
        task.execute()
    }

    /**
     * Resets all three ready flags and stops every outstanding task and the pending camera-list
     * apply job; tasks that were never created are skipped.
     */
    private fun abort() {
        isCameraReady = false
        isCamGrpReady = false
        isCmsInfoReady = false
        cameraListTask?.abort()
        cameraListApplyJob?.cancel()
        camGrpListTask?.abort()
        cmsGetInfoTask?.abort()
        cmsListTask?.abort()
        cmsSlavedsListTask?.abort()
    }

    /**
     * Independent of fetchData's queue and flags: it never touches isProcessing or the ready
     * flags, and it calls its listener at the end whether or not an error occurred, unless the job
     * is cancelled first.
     */
    fun fetchServerCameras(ownerDsId: Int, listener: GblDataListener) {
        serverCamerasJob?.cancel()

        serverCamerasJob = mainScope.launch {
            // The CMS refresh and the camera list request run concurrently.
            val cmsRefreshDeferred = async { refreshCmsServerList() }
            val camFetchDeferred = async {
                queryAbortingOnCancel(SrvCameraListTask(ownerDsId))
            }

            val (cameraListVo, camFetchException) = camFetchDeferred.await()
            // The camera error takes precedence, and the CMS result is awaited only when the
            // camera fetch succeeded, so at most one error dialog is shown.
            var firstError = camFetchException

            // Cameras are stored whenever the response carries them, regardless of the exception.
            cameraListVo?.data?.cameras?.let { cameras ->
                val models = withContext(Dispatchers.Default) {
                    cameras.map { camVo -> CamModel(camVo) }
                }
                CameraDataManager.getInstance().replaceServerCameras(ownerDsId, models)
            }

            if (firstError == null) {
                firstError = cmsRefreshDeferred.await()
            }

            if (firstError != null) {
                showServerCamerasError(firstError)
            }

            listener.onFetchCompleted()
        }
    }

    /**
     * Runs the task inside its own scope, with a watchdog child that waits for cancellation of the
     * caller.
     */
    private suspend fun <Result : Any> queryAbortingOnCancel(
        task: AbstractNetworkTask<Result>
    ): ApiResponse<Result> {
        return coroutineScope {
            // Aborts the network task if the surrounding coroutine gets cancelled
            val watchdog = launch {
                try {
                    awaitCancellation()
                } catch (e: kotlinx.coroutines.CancellationException) {
                    // The task is aborted only if it has not completed yet.
                    if (!task.isComplete) {
                        task.abort()
                    }
                    // Rethrowing keeps the cancellation propagating.
                    throw e
                }
            }
            val result = queryReportingFailure(task)
            // coroutineScope waits for all its children, and awaitCancellation never returns on
            // its own, so without this cancel the call would never return. This cancel also enters
            // the catch block above.
            watchdog.cancel()
            result
        }
    }

    private suspend fun <Result : Any> queryReportingFailure(
        task: AbstractNetworkTask<Result>
    ): ApiResponse<Result> {
        var observedException: Exception? = null
        // Captures any exception the task reports during query and pairs it with the response, so
        // callers receive both as one value.
        task.onExceptionListener = { observedException = it }
        return ApiResponse(task.query().response, observedException)
    }

    /**
     * Coroutine counterpart of fetchCmsInfo and fetchCmsList. It returns the first error, or null
     * when the CMS Web API is unsupported, when this server is not a CMS host, or when both
     * requests succeed. Failover standby counts as an error.
     */
    private suspend fun refreshCmsServerList(): Exception? {
        if (!SVSPkgVersionUtils.isSupportCmsWebAPI()) {
            return null
        }
        val cmsInfoResponse = queryReportingFailure(CmsGetInfoTask())
        cmsInfoResponse.exception?.let { return it }
        val cmsListModel = CmsListModel.getInstance()
        if (cmsListModel.isCmsFailoverStandby()) {
            return SVSApiErrorInfo.SVS_ERR_FAILOVER_STANDBY_MODE.exception
        }
        if (!cmsListModel.isCmsHost()) {
            return null
        }
        val listResponse = if (!SVSPkgVersionUtils.isSupportCMSSlaveDSListMethod()) {
            queryReportingFailure(SrvCmsListTask())
        } else {
            queryReportingFailure(SrvCmsSlavedsListLoadTask())
        }
        return listResponse.exception
    }

    /**
     * The dialog appears only while the main activity exists and is not finishing; passing false
     * means OK never logs out.
     */
    private fun showServerCamerasError(e: Exception) {
        LogUtility.e(tagName, "WebAPI fetch server cameras failed : $e")
        SynoUtils.getMainActivity()?.also {
            if (!it.isFinishing) {
                showFetchErrorDialog(e, false)
            }
        }
    }

    private fun fetchAllCameras(isQueryFromLogin: Boolean) {
        cameraListTask = SrvCameraListTask()

        cameraListTask?.setLegacyOnCompleteListener {
            applyCameraList(it)
        }

        cameraListTask?.setLegacyOnExceptionListener {
            // isQueryFromLogin is passed through, so for a login fetch the dialog's OK button logs
            // out.
            showErrorMsg("fetchCamList", it, isQueryFromLogin)
        }
        cameraListTask?.execute()
    }

    private fun applyCameraList(camListVo: SVSCamListVo?) {
        // Stored so abort can cancel it. Models are built on Dispatchers.Default, and the data
        // manager is then updated back on the main dispatcher.
        cameraListApplyJob = mainScope.launch {
            val cameras = camListVo?.data?.cameras
            if (cameras == null) {
                isCameraReady = true
                allReqComplete()
                return@launch
            }
            val models = withContext(Dispatchers.Default) {
                cameras.map { camVo -> CamModel(camVo) }
            }
            CameraDataManager.getInstance().let { dataManager ->
                dataManager.resetCameraList()
                dataManager.updateCameraModels(models)
                // data is non-null here because cameras was read from it.
                dataManager.setTotal(camListVo.data!!.total)
            }
            isCameraReady = true
            allReqComplete()
        }
    }

    /**
     * Pages through the groups. After each page, the next offset is the number of groups
     * GroupListModel now holds; for example, holding 100 of a total of 250 requests offset 100.
     * The flag is set once the count reaches the total.
     */
    private fun fetchGroupList(offset: Int, isQueryFromLogin: Boolean) {
        camGrpListTask = SrvGroupListTask()
        camGrpListTask?.setOffset(offset)
        camGrpListTask?.setLegacyOnCompleteListener {
            val currSize = GroupListModel.getInstance().groupMap.size
            if (currSize < GroupListModel.getInstance().total) {
                fetchGroupList(currSize, isQueryFromLogin)
            } else {
                isCamGrpReady = true
                allReqComplete()
            }
        }

        camGrpListTask?.setLegacyOnExceptionListener {
            showErrorMsg("fetchCamGrp", it, isQueryFromLogin)
        }
        camGrpListTask?.execute()
    }

    private fun fetchCmsInfo(isQueryFromLogin: Boolean) {
        // Without CMS Web API support, the CMS part counts as done immediately.
        if (!SVSPkgVersionUtils.isSupportCmsWebAPI()) {
            fetchCmsComplete()
            return
        }

        cmsGetInfoTask = CmsGetInfoTask().apply {
            setLegacyOnCompleteListener {
                fetchCmsList(isQueryFromLogin)
            }
            setLegacyOnExceptionListener {
                showErrorMsg("fetchCmsInfo", it, isQueryFromLogin)
            }
        }
        cmsGetInfoTask?.execute()
    }

    /**
     * Runs after CmsGetInfoTask completes and reads its outcome from CmsListModel. A standby
     * server fails the fetch and a non-host server needs no list. A host loads its list with
     * whichever method the package supports.
     */
    private fun fetchCmsList(isQueryFromLogin: Boolean) {
        if (CmsListModel.getInstance().isCmsFailoverStandby) {
            showErrorMsg("fetchCmsInfo", SVSApiErrorInfo.SVS_ERR_FAILOVER_STANDBY_MODE.exception, isQueryFromLogin)
            return
        }

        if (!CmsListModel.getInstance().isCmsHost) {
            fetchCmsComplete()
            return
        }

        if (SVSPkgVersionUtils.isSupportCMSSlaveDSListMethod()) {
            cmsSlavedsListTask = SrvCmsSlavedsListLoadTask().apply {
                setLegacyOnCompleteListener {
                    fetchCmsComplete()
                }

                setLegacyOnExceptionListener {
                    showErrorMsg("fetchCmsSlavedsList", it, isQueryFromLogin)
                }
            }
            cmsSlavedsListTask?.execute()
        } else {
            cmsListTask = SrvCmsListTask().apply {
                setLegacyOnCompleteListener {
                    fetchCmsComplete()
                }

                setLegacyOnExceptionListener {
                    showErrorMsg("fetchCmsList", it, isQueryFromLogin)
                }
            }
            cmsListTask?.execute()
        }
    }

    private fun fetchCmsComplete() {
        isCmsInfoReady = true
        allReqComplete()
    }

    /**
     * Every chain calls this when it finishes; only the last of the three passes the gate, so
     * listeners are notified once per fetch.
     */
    private fun allReqComplete() {
        if (!isDataReady)
            return

        val listeners: List<GblDataListener>
        synchronized(processingLock) {
            isProcessing = false

            // The queue is copied and cleared while holding the lock, so the next fetch starts
            // with an empty queue. Listeners are called after the lock is released.
            listeners = ArrayList(listenerList)
            listenerList.clear()
        }
        for (listener in listeners) {
            listener.onFetchCompleted()
        }
    }

    /**
     * The isProcessing check lets only the first error of a fetch report; later errors from the
     * other chains return here. Queued listeners are dropped without receiving onFetchCompleted.
     */
    private fun showErrorMsg(method: String, e: Exception, isQueryFromLogin: Boolean) {
        synchronized(processingLock) {
            if (!isProcessing) return
            isProcessing = false
            listenerList.clear()
        }

        LogUtility.e(tagName, "WebAPI fetch data failed :  $method: $e")
        // Abort and the dialog happen only with a main activity that is not finishing.
        SynoUtils.getMainActivity()?.also {
            if (it.isFinishing)
                return

            abort()
            showFetchErrorDialog(e, isQueryFromLogin)
        }
    }

    private fun showFetchErrorDialog(e: Exception, isQueryFromLogin: Boolean) {
        // A WebApiException carries its own error info; any other exception is mapped through
        // ExceptionErrorInfo.
        val errorInfo = if (e is WebApiException) e.errorInfo else ExceptionErrorInfo.getErrorInfo(e)

        AlertDialog.Builder(SynoUtils.getMainActivity() as Context)
            .setTitle(com.zalvono.string.R.string.error)
            .setMessage(errorInfo.resId)
            .setPositiveButton(R.string.str_ok) { _, _ ->
                if (isQueryFromLogin) {
                    // OK logs out and returns to the login page only for login fetches.
                    SynoUtils.logout(SynoUtils.getMainActivity() as FragmentActivity, null)
                    SynoUtils.navigateToLoginPage(App.getContext())
                }
            }
            .setOnCancelListener {
                // Cancelling the dialog logs out and returns to the login page regardless of
                // isQueryFromLogin.
                SynoUtils.logout(SynoUtils.getMainActivity() as FragmentActivity, null)
                SynoUtils.navigateToLoginPage(App.getContext())
            }
            .create().show()
    }
}

/*
 * Runs a camera's instant search over a websocket and exposes the results as observable state. A
 * search begins with createInstantSearchWebSocket, which resets the results, recomputes the time
 * range, and opens an "InstantSearch" socket using the camera, search type, region and time range
 * as parameters. Socket messages are queued into a channel and handled one at a time in
 * viewModelScope. Each result batch is appended to a shared list; the init collector forwards that
 * list to the timeline and pauses the socket after each 50-result batch. loadMore resumes it, and
 * an end-of-stream message marks that no earlier data remains.
 */
package com.zalvono.dscam.cameraedit

import android.app.Application
import android.content.Context
import android.graphics.Point
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.adapter
import com.zalvono.dscam.cameraedit.CamEditDefine.InstantSearchType
import com.zalvono.dscam.download.MultiRecordingDownloadBundle
import com.zalvono.dscam.download.RecordingDownloadManager
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.dscam.models.TimelineInstantSearchModel
import com.zalvono.dscam.net.SVSWebSocket
import com.zalvono.dscam.synoplayer.overlay.InstantSearchArea
import com.zalvono.dscam.timeline.TimelineDataManager
import com.zalvono.dscam.vos.svswebapi.camera.edit.SVSCamInstantSearchVo
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted
import com.zalvono.svslib.core.util.SVSSerializeUtils
import com.zalvono.svslib.core.util.serializeMoshi
import com.zalvono.svslib.ui.bind.RestorableLiveData
import com.zalvono.svslib.ui.bind.observeForeverWithoutInitialTrigger
import com.zalvono.svslib.ui.utils.update
import com.zalvono.svslib.ui.utils.updateField
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import okio.ByteString
import java.util.Calendar
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

class InstantSearchController(application: Application) : CamViewModel(application) {

    companion object {

        /**
         * Parameter keys for the InstantSearch socket call, filled in by getParam.
         */
        const val CAM_ID = "camId"
        const val DS_ID = "dsId"
        const val IS_SENT_FROM_HOST = "blSentFromHost"

        const val START_TIME = "startTime" // unit: second
        const val STOP_TIME = "stopTime" // unit: second
        const val REGION = "region"
        const val INSTANT_SEARCH_TYPE = "type"
        /**
         * Plain-text commands sent over the open socket by pauseInstantSearch and
         * resumeInstantSearch.
         */
        const val CMD_PAUSE = "pause"
        const val CMD_RESUME = "resume"

        const val PRELOAD_SIZE = 50
        private const val MinimumSearchInterval = 2000L // in millisecond
    }

    /**
     * Stored as a TimeMode ordinal and turned back into a TimeMode with TimeMode.get wherever a
     * range is built.
     */
    var timeRangeMode: Int = InstantSearchTimeRangeViewModel.TimeMode.LAST_THIRTY_DAYS.ordinal

    // The coefficient of PRELOAD_SIZE, increased each time a preload batch is filled.
    private var preloadCoefficient = 1

    private val timelineDataManager = TimelineDataManager.getInstance()

    private val instantSearchSelectionField = MutableLiveData(InstantSearchType.NONE)
    /**
     * Set to false by the end-of-stream message and back to true when each new search starts.
     */
    private val isEarlierDataExistField = MutableLiveData<Boolean>(true)
    /**
     * The isLoadMoreField observer in init turns each change of this flag into a pause or resume
     * command on the socket.
     */
    private val isLoadMoreField = MutableLiveData<Boolean>(true)

    /**
     * Lazy, so the default point is read the first time the field is used rather than at
     * construction.
     */
    private val regionStartPointField: MutableLiveData<Point> by lazy {
        MutableLiveData(defaultStartPoint)
    }

    private val regionEndPointField: MutableLiveData<Point> by lazy {
        MutableLiveData(defaultEndPoint)
    }

    val defaultStartPoint: Point
        @JvmName("getDefaultStartPoint") get() = Point(1, 1)

    /**
     * Insets the region one cell from each edge of the detection matrix; for a 40-by-30 matrix
     * this gives (38, 28).
     */
    val defaultEndPoint: Point
        get() = getCamDetectMatrix().let {
            Point(it.width - 2, it.height - 2)
        }
    val isEarlierDataExist: Boolean
        @JvmName("isEarlierDataExist") get() = isEarlierDataExistField.value!!

    private fun setEarlierDataExist(value: Boolean) {
        isEarlierDataExistField.value = value
    }

    /**
     * True only when a 7-day or custom mode is selected and either time field has been changed
     * from its restorable value.
     */
    val isCustomTime: Boolean
        get() = timeRangeMode != InstantSearchTimeRangeViewModel.TimeMode.LAST_THIRTY_DAYS.ordinal &&
                (startTimeField.isDirty() || stopTimeField.isDirty())

    val observeIsEarlierDataExist: (LifecycleOwner, Observer<in Boolean>) -> Unit
        get() = isEarlierDataExistField::observe

    // If not set, use the default 'last 30 days' as range.
    private val startTimeField =
        RestorableLiveData<Date>(Date(Date().time - 30 * 86400000L))
    val startTime: Date
        get() = startTimeField.value ?: Date()
    private val stopTimeField = RestorableLiveData<Date>(Date())
    val stopTime: Date
        get() = stopTimeField.value ?: Date()

    // Instant search relative
    private val isInstantSearchEnabledField = MediatorLiveData<Boolean>().apply {
        addSource(instantSearchSelectionField) {
            value = it != InstantSearchType.NONE
        }
    }
    /**
     * Lazy because instantSearchResultArrayField is declared further down. The init block first
     * reads this flow after that field is set up. The shared flow emits the same list instance
     * each time it changes.
     */
    val instantSearchResultFlow: SharedFlow<CopyOnWriteArrayList<TimelineInstantSearchModel>> by lazy {
        instantSearchResultArrayField.asFlow()
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed())
    }
    /**
     * Set when results arrive and cleared by the result collector, which then dismisses the
     * loading state once the timeline has the new list.
     */
    private var pendingDismissLoading = false

    var onInstantSearchStartListener: (() -> Unit)? = null
    var onInstantSearchResetListener: (() -> Unit)? = null

    val isInstantSearchEnabled: Boolean
        @JvmName("isInstantSearchEnabled") get() = isInstantSearchEnabledField.value ?: false
    val instantSearchSelection: InstantSearchType
        get() = instantSearchSelectionField.value ?: InstantSearchType.NONE
    private val instantSearchResultArrayField =
        MutableLiveData(CopyOnWriteArrayList<TimelineInstantSearchModel>())

    val instantSearchResult: CopyOnWriteArrayList<TimelineInstantSearchModel>
        get() = instantSearchResultArrayField.value!!

    val regionStartPoint: Point
        get() = regionStartPointField.value ?: defaultStartPoint

    val regionEndPoint: Point
        get() = regionEndPointField.value ?: defaultEndPoint

    val observeIsInstantSearchEnabled
        get() = isInstantSearchEnabledField::observe

    val observeInstantSearchSelection
        get() = instantSearchSelectionField::observe

    val observeInstantSearchResult
        get() = instantSearchResultArrayField::observe

    /**
     * Formats the region as x,y,width,height using inclusive end points; start (1,1) and end
     * (10,6) give "1,1,10,6".
     */
    private val regionString: String
        get() =
            "${regionStartPoint.x},${regionStartPoint.y},${regionEndPoint.x - regionStartPoint.x + 1},${regionEndPoint.y - regionStartPoint.y + 1}"

    private var webSocket: SVSWebSocket? = null

    /**
     * Unbounded, so trySend from the socket callback never fails for lack of room.
     */
    private val websocketMessageChannel: Channel<ByteString> by lazy {
        Channel(Channel.UNLIMITED)
    }

    /**
     * Saved by initiateInstantSearch. The socket is built only if this is set, so region changes
     * cannot start a search before the first initiateInstantSearch call.
     */
    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * Counts the results received in the current search and is cleared when a new search starts.
     * The end-of-stream handler reads it.
     */
    private var counter = 0

    // Identifies the current search; messages from sockets of earlier searches are not queued.
    @Volatile
    private var searchGeneration = 0

    init {
        // Each emitted list replaces the camera's instant-search timeline, which runs from
        // startTime to the current time.
        instantSearchResultFlow.onEach {
            camModel?.let { camModel ->
                timelineDataManager.setInstantSearchTimeline(
                    camModel,
                    startTime,
                    Date(),
                    it
                )
            }

            // Pause receiving once the current preload batch is filled.
            if (it.size > preloadCoefficient * PRELOAD_SIZE) {
                // With PRELOAD_SIZE 50 and a coefficient of 1, the first batch that takes the list
                // past 50 sends a pause and raises the limit to 100.
                stopLoadMore()
                preloadCoefficient += 1
            }

            if (pendingDismissLoading) {
                pendingDismissLoading = false
                setLoading(false)
            }
        }.launchIn(viewModelScope)

        // The initial value does not fire, so a resume is sent only after an earlier stopLoadMore.
        isLoadMoreField.observeForeverWithoutInitialTrigger { isLoadMore ->
            if (isLoadMore) {
                resumeInstantSearch()
            } else {
                pauseInstantSearch()
            }
        }

        // Handles queued messages one at a time on viewModelScope's main dispatcher. This keeps
        // the LiveData writes in the handler off the socket callback.
        viewModelScope.launch {
            websocketMessageChannel.consumeAsFlow().collect {
                onInstantSearchMessageListener(it)
            }
        }
    }

    /**
     * Must run before searching or downloading, since both skip their work when camModel is null.
     */
    fun init(camModel: CamModel) {
        this.camModel = camModel
    }

    /**
     * Downloads the recording between the result's start and stop dates, using the camera found by
     * camIdOnHost. The call does nothing if no camera has been set.
     */
    fun downloadInstantSearchResult(context: Context, toastMount: Int, instantSearchModel: TimelineInstantSearchModel) {
        camModel?.let {
            RecordingDownloadManager.handleEventsRecordingDownload(
                context,
                instantSearchModel.startDate.time,
                instantSearchModel.stopDate.time,
                arrayListOf(
                    MultiRecordingDownloadBundle(
                        toastMount,
                        CameraDataManager.getInstance().getCameraById(it.camIdOnHost)
                    )
                )
            )
        }
    }

    fun updateStartTime(date: Date) {
        updateField(startTimeField, date)
    }

    fun updateStopTime(date: Date) {
        updateField(stopTimeField, date)
    }

    /**
     * Clears the selection, which disables search through the mediator. It also closes the socket,
     * restores both time fields, and returns to the 30-day mode before notifying the reset
     * listener.
     */
    fun reset() {
        updateField(instantSearchSelectionField, InstantSearchType.NONE)
        webSocket?.close()
        startTimeField.restore()
        stopTimeField.restore()
        timeRangeMode = InstantSearchTimeRangeViewModel.TimeMode.LAST_THIRTY_DAYS.ordinal
        onInstantSearchResetListener?.invoke()
    }

    /**
     * The type defaults to the current selection, so calling this again repeats the same kind of
     * search.
     */
    fun initiateInstantSearch(
        source: LifecycleOwner,
        type: InstantSearchType = instantSearchSelection
    ) {
        updateField(instantSearchSelectionField, type)
        lifecycleOwner = source
        createInstantSearchWebSocket()
    }

    fun loadMore() {
        updateField(isLoadMoreField, true)
    }

    fun stopLoadMore() {
        updateField(isLoadMoreField, false)
    }

    private fun createInstantSearchWebSocket() {
        onInstantSearchStartListener?.invoke()
        // Results, the earlier-data flag, loading state and counter are all reset before the old
        // socket is closed. Messages already queued from the old socket are discarded here.
        instantSearchResultArrayField.value = CopyOnWriteArrayList()
        setEarlierDataExist(true)
        setLoading(true)
        pendingDismissLoading = false
        counter = 0
        searchGeneration += 1
        // Discards messages still queued from the previous search so they are not appended to the
        // cleared list.
        while (websocketMessageChannel.tryReceive().isSuccess) { }
        // Captured for this socket's message listener. Once a later search increments
        // searchGeneration, messages from this socket are no longer queued.
        val generation = searchGeneration
        viewModelScope.launch {
            // Closes the previous socket inside the coroutine, after the state above has already
            // been reset.
            webSocket?.close()
            // Runs before getParam so the start and stop times sent match the selected mode.
            updateTimeRange()
            camModel?.let { source ->
                val lifecycleOwner = lifecycleOwner
                if (lifecycleOwner != null) {
                    LogUtility.v(tagName, "start InstantSearch")
                    // When the new socket opens, preloadCoefficient goes back to 1, so pausing
                    // restarts at 50 results.
                    webSocket = SVSWebSocket.Builder(lifecycleOwner)
                        .setMethod("InstantSearch")
                        .putParams(getParam(source))
                        .addOnOpenListener { _, _ ->
                            preloadCoefficient = 1
                        }
                        .addOnMessageListener { _, text ->
                            if (generation == searchGeneration) {
                                // Volatile searchGeneration makes the latest increment visible to
                                // the socket callback thread.
                                websocketMessageChannel.trySend(text)
                            }
                        }
                        .connect()
                }
            }
        }
    }

    /**
     * Builds a height-by-width grid marking the current region, inclusive on both ends. Each
     * change to the selected area stores the new corners and restarts the search.
     */
    fun createPlayerOverlayArea(): InstantSearchArea {
        val camMatrix = getCamDetectMatrix()

        val width = camMatrix.width
        val height = camMatrix.height
        val regionX = regionStartPoint.x..regionEndPoint.x
        val regionY = regionStartPoint.y..regionEndPoint.y
        // Rows are indexed by y and columns by x; with start (1,1) and end (2,2), cells [1][1],
        // [1][2], [2][1] and [2][2] are true.
        return InstantSearchArea(Array(height) { y ->
            BooleanArray(width) { x ->
                x in regionX && y in regionY
            }
        }).apply {
            isFocus = true
            onSelectAreaChangeListener = {
                regionStartPointField.value = it.first
                regionEndPointField.value = it.second

                createInstantSearchWebSocket()
            }
        }
    }

    /**
     * Handles one websocket message: either the end-of-stream marker or a batch of search results.
     */
    internal fun onInstantSearchMessageListener(text: ByteString) {
        try {
            // End of stream: no earlier results remain.
            if (text.utf8() == "{\"close\": \"eof\"}") {
                setEarlierDataExist(false);
                // If results were received, loading is left for the result collector to dismiss on
                // its next emission; otherwise it is dismissed at once.
                if (counter > 0) {
                    pendingDismissLoading = true
                } else {
                    setLoading(false)
                }
                return
            }

            val responseText = text.utf8()
            // A message that fails to parse is logged and becomes null, so it adds no results.
            val jsonResponses = try {
                serializeMoshi.adapter<List<SVSCamInstantSearchVo>>().fromJson(responseText)
            } catch (e: JsonDataException) {
                LogUtility.e(SVSSerializeUtils.tagName, "Json parse error: ${e.message}, source: $responseText")
                null
            }

            // Empty or null batches change neither the list nor the loading state.
            if (!jsonResponses.isNullOrEmpty()) {
                pendingDismissLoading = true
                appendTimelineModel(jsonResponses)
            }
        } catch (e: JsonDataException) {
            LogUtility.i(tagName, text.utf8())
        }
    }

    private fun appendTimelineModel(instantSearchVo: List<SVSCamInstantSearchVo>) {
        // The counter grows even if camModel is null and nothing is appended.
        counter += instantSearchVo.size
        camModel?.let { cameraVo ->
            instantSearchResultArrayField.value?.addAll(instantSearchVo.map { camInstantSearchVo ->
                TimelineInstantSearchModel(
                    cameraVo,
                    Date(camInstantSearchVo.startDate),
                    Date(camInstantSearchVo.stopDate),
                    instantSearchSelection,
                    camInstantSearchVo.snapShot
                )
            })

            // LiveData does not notify on changes made inside its value, so update() follows the
            // in-place addAll to publish the list.
            instantSearchResultArrayField.update()
        }
    }

    private fun pauseInstantSearch() = webSocket?.send(CMD_PAUSE)

    private fun resumeInstantSearch() = webSocket?.send(CMD_RESUME)

    private fun getParam(model: CamModel): ArrayList<Pair<String, String>> {
        // When ownerDsId is non-zero, camId is the camera's ID on the recording server; otherwise
        // it is the model's own id.
        return arrayListOf<Pair<String, String>>(
            SVSApiParam(DS_ID, model.ownerDsId),
            SVSApiParam(INSTANT_SEARCH_TYPE, instantSearchSelection.rawValue),
            SVSApiParamWithoutDoubleQuoted(REGION, regionString),
            SVSApiParam(IS_SENT_FROM_HOST, false),
            SVSApiParam(CAM_ID, if (model.ownerDsId != 0) model.camIdOnRecServer else model.id)
        ).apply {
            // The range is built in milliseconds and sent in seconds, so 1,700,000,000,000 ms
            // becomes 1,700,000,000.
            val range = createSearchTimeRange(InstantSearchTimeRangeViewModel.TimeMode.get(timeRangeMode))
            add(SVSApiParam(START_TIME, range.first.div(1000L)))
            add(SVSApiParam(STOP_TIME, range.last.div(1000L)))
        }
    }

    /**
     * The custom mode returns the stored start and stop times unchanged. The other modes count
     * back 7 or 30 days from a day boundary.
     */
    private fun createSearchTimeRange(timeMode: InstantSearchTimeRangeViewModel.TimeMode): LongRange {
        val days = when (timeMode) {
            InstantSearchTimeRangeViewModel.TimeMode.LAST_SEVEN_DAYS -> {
                7
            }
            InstantSearchTimeRangeViewModel.TimeMode.LAST_THIRTY_DAYS -> {
                30
            }
            InstantSearchTimeRangeViewModel.TimeMode.CUSTOM -> {
                return startTime.time..stopTime.time
            }
        }
        // Moves one day ahead and clears the hour, minute and second fields; a call at 15:30 on
        // day D gives 00:00:00 on day D+1.
        val currentDate = Calendar.getInstance().apply {
            add(Calendar.DATE, 1) // range ends at the start of tomorrow
            set(Calendar.SECOND, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.HOUR, 0)
            set(Calendar.HOUR_OF_DAY, 0)
        }.time.time
        // For 7 days ending at 00:00 on day D+1, the range starts at 00:00 on day D-6.
        return (currentDate - days * 86400000L)..currentDate
    }

    /**
     * Writes the range for the current mode into both time fields. Those values are what startTime
     * and stopTime return and what the timeline uses.
     */
    private fun updateTimeRange() {
        val mode = InstantSearchTimeRangeViewModel.TimeMode.get(timeRangeMode)
        val timeRange = createSearchTimeRange(mode)
        updateStartTime(Date(timeRange.first))
        updateStopTime(Date(timeRange.last))
        // Only the default 30-day mode calls apply() on both fields. The other modes leave the
        // fields in the state that isCustomTime checks and reset() restores.
        if (mode == InstantSearchTimeRangeViewModel.TimeMode.LAST_THIRTY_DAYS) {
            startTimeField.apply()
            stopTimeField.apply()
        }
    }
}

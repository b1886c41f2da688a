/*
 * Shows recording and event rows beside the floating player, fetches their thumbnails lazily and
 * pages in more timeline data as the list nears either end. The adapter registers itself and the
 * timeline controller on RecController at construction, and RecController later hands it new data
 * through the listModel setter. Binding a row is what drives everything else. It schedules a
 * snapshot request for nearby rows, a load of earlier or later data when the row sits at an edge,
 * and a progress bar update for the selected row. Loading indicators are item decorations drawn
 * under the first or last row while a page is in flight.
 */
package com.zalvono.dscam.adapters.swipeable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dscam.R
import com.zalvono.dscam.models.TimelineInstantSearchModel
import com.zalvono.dscam.reclist.RecController
import com.zalvono.dscam.timeline.TimelineController
import com.zalvono.dscam.utils.Imp4QuerySource
import com.zalvono.dscam.utils.Imp4Utils
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.views.NewFloatingPlayer
import com.zalvono.dscam.views.SwipeListView
import com.zalvono.svslib.core.define.RecDefine
import com.zalvono.svslib.core.model.LoginModel
import com.zalvono.svslib.core.model.TimelineActionModel
import com.zalvono.svslib.core.model.TimelineHeaderModel
import com.zalvono.svslib.core.model.TimelineModel
import com.zalvono.svslib.core.model.TimelineRecModel
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import com.zalvono.svslib.ui.utils.context
import com.zalvono.svslib.ui.utils.getInflater
import java.util.Date

class FloatingPlayerRecListAdapter(
    swipeListView: SwipeListView,
    onItemClickListener: SwipeListAdapter.OnItemClickListener<TimelineModel, RecViewHolder>,
    playerInfo: View?,
    timelineController: TimelineController,
    floatingPlayer: NewFloatingPlayer?
) : FloatingPlayerListAdapter<TimelineModel, FloatingPlayerRecListAdapter.RecViewHolder>(
    swipeListView, onItemClickListener, playerInfo, floatingPlayer
) {
    companion object {
        /**
         * The wait after the last bind before snapshots are requested, so a fast scroll yields one
         * request instead of one per bound row.
         */
        private const val REQUEST_SNAPSHOT_DELAY_MS = 300

        private const val LOAD_SNAPSHOT_RANGE = 20
    }

    val timelineController: TimelineController

    /**
     * Shared by every snapshot request; each new schedule cancels the pending one, so only the
     * last bind within the delay wins.
     */
    private val requestSnapshotHandler = Handler(Looper.getMainLooper())
    /**
     * Shared by both the top and bottom loaders, so scheduling one cancels a pending call of the
     * other.
     */
    private val loadMoreHandler = Handler(Looper.getMainLooper())

    private val swipeListLayoutManager: LinearLayoutManager
    private var topLoadingDecoration: LoadingItemDecoration? = null
    private var bottomLoadingDecoration: LoadingItemDecoration? = null

    /**
     * Set when a top page load is accepted, so the next list replacement keeps the user's row in
     * view instead of jumping when rows are inserted above it.
     */
    private var needUpdateSelected = false

    /**
     * Replacing the list re-anchors the scroll position when needUpdateSelected is set, then
     * redraws everything.
     */
    override var listModel: ArrayList<TimelineModel>
        get() = super.listModel
        /**
         * Override super's listModel setter
         */
        set(value) {
            // An empty list in live view with playback allowed immediately asks RecController for
            // more data, so the list does not stay blank.
            if (value.isEmpty()
                && timelineController.isLiveView
                && LoginModel.allowPlayback
            ) {
                RecController.loadMoreTimelineData(true)
            }

            var model: TimelineModel? = null
            // The row to keep on screen is read from the old list before it is replaced. If no row
            // is fully visible the position is -1, and the lookup throws and is only logged.
            val pos = swipeListLayoutManager.findLastCompletelyVisibleItemPosition()
            try {
                if (needUpdateSelected) {
                    model = listModel[pos]
                }
            } catch (e: Exception) {
                LogUtility.e(
                    tagName,
                    "Get last visible model Exception",
                    e
                )
            }

            super.listModel = value

            if (needUpdateSelected) {
                // The same model is looked up in the new list. For example, if it was at index 3
                // and a page of 10 rows was inserted above it, the list scrolls to index 13.
                val newIndex = listModel.indexOf(model)
                swipeListLayoutManager.scrollToPosition(newIndex)
                needUpdateSelected = false
            }

            notifyDataSetChanged()
        }

    init {
        this.timelineController = timelineController

        swipeListLayoutManager = swipeListView.layoutManager as LinearLayoutManager

        // RecController holds these as shared state, so the most recently built adapter is the one
        // it updates.
        RecController.adapter = this
        RecController.timelineController = timelineController
        RecController.isLaterDataExist = false
        // Event-only lists start with no earlier data to page in; other lists assume earlier data
        // may exist until RecController reports otherwise.
        RecController.isEarlierDataExist = !this.isEventOnly
    }

    override fun createHeaderModel(headerName: String): TimelineHeaderModel {
        return TimelineHeaderModel()
    }

    override fun createSwipeViewHolder(
        adapter: SwipeListAdapter<TimelineModel, RecViewHolder>,
        itemView: View
    ): RecViewHolder {
        return RecViewHolder(adapter, itemView)
    }

    /**
     * True for the action-only and instant-search play modes; it selects the thumbnail API and the
     * initial paging flags.
     */
    val isEventOnly: Boolean
        get() = (timelineController.playMode === TimelineController.PlayMode.PLAY_ACTION_ONLY
                || timelineController.playMode === TimelineController.PlayMode.PLAY_INSTANT_SEARCH)

    /**
     * Any existing top decoration is removed first, so at most one is attached. A full refresh is
     * then needed because item offsets only change on relayout.
     */
    fun setTopLoadingItemDecorationVisible(isVisible: Boolean) {
        if (topLoadingDecoration != null) {
            swipeListView.removeItemDecoration(topLoadingDecoration!!)
            topLoadingDecoration = null
        }

        if (isVisible) {
            topLoadingDecoration = LoadingItemDecoration(true)
            swipeListView.addItemDecoration(topLoadingDecoration!!)
        }
        notifyDataSetChanged()
    }

    /**
     * Works like the top variant, but for the indicator under the last row.
     */
    fun setBottomLoadingItemDecorationVisible(isVisible: Boolean) {
        if (bottomLoadingDecoration != null) {
            swipeListView.removeItemDecoration(bottomLoadingDecoration!!)
            bottomLoadingDecoration = null
        }

        if (isVisible) {
            bottomLoadingDecoration = LoadingItemDecoration(false)
            swipeListView.addItemDecoration(bottomLoadingDecoration!!)
        }
        notifyDataSetChanged()
    }

    private fun delayLoadMoreTopData() {
        loadMoreHandler.removeCallbacksAndMessages(null)
        loadMoreHandler.postDelayed({ this.loadMoreTopData() }, 200)
    }

    /**
     * Does nothing in live view. Otherwise it pages only when more than one row exists and the
     * first visible row is 0 or 1. Anchoring is set only if RecController accepted the request
     * with false, the argument paired with the isLaterDataExist check in onBind.
     */
    private fun loadMoreTopData() {
        if (!timelineController.isLiveView) {
            val first = swipeListLayoutManager.findFirstVisibleItemPosition()
            if ((listModel.size > 1
                        && first >= 0 && first < 2 && RecController.loadMoreTimelineData(false))
            ) {
                needUpdateSelected = true
            }
        }
    }

    private fun delayLoadMoreBottomData() {
        loadMoreHandler.removeCallbacksAndMessages(null)
        loadMoreHandler.postDelayed({ this.loadMoreBottomData() }, 200)
    }

    /**
     * Runs only when the last row is actually visible. Instant search pages through its own
     * controller, and other modes go to RecController with true, guarded by isEarlierDataExist.
     */
    private fun loadMoreBottomData() {
        val last = swipeListLayoutManager.findLastVisibleItemPosition()
        if (listModel.size > 1 && last == listModel.lastIndex) {
            if (floatingPlayer != null && floatingPlayer!!.isInstantSearchEnable) {
                val ctrl = floatingPlayer!!.instantSearchController
                if (ctrl != null && ctrl.isEarlierDataExist) {
                    ctrl.loadMore()
                }
            } else {
                if (RecController.isEarlierDataExist) {
                    RecController.loadMoreTimelineData(true)
                }
            }
        }
    }

    private fun delayRequestSnapshotInVisibleRows() {
        requestSnapshotHandler.removeCallbacksAndMessages(null)
        requestSnapshotHandler.postDelayed(
            { this.requestSnapshotInVisibleRows() }, REQUEST_SNAPSHOT_DELAY_MS.toLong()
        )
    }

    /**
     * Pads the visible window by 10 rows on each side. For example, with rows 3..8 visible in a
     * 15-row list, rows 0..14 are requested.
     */
    private fun requestSnapshotInVisibleRows() {
        val visibleBeginIdx = swipeListLayoutManager.findFirstVisibleItemPosition()
        val visibleEndIdx = swipeListLayoutManager.findLastVisibleItemPosition()

        requestSnapshot(
            Math.max(visibleBeginIdx - 10, 0),
            Math.min(visibleEndIdx + 10, listModel.lastIndex)
        )
    }

    /**
     * Both indices are clamped into the list, so callers may pass out-of-range values. Nothing
     * happens on an empty list.
     */
    private fun requestSnapshot(inputBeginIdx: Int, inputEndIdx: Int) {
        if (!listModel.isEmpty()) {
            val beginIdx = inputBeginIdx.coerceIn(0, listModel.lastIndex)
            val endIdx = inputEndIdx.coerceIn(beginIdx, listModel.lastIndex)
            val owner = swipeListView.context as LifecycleOwner
            // Picks the request to run. Event-only lists on a server that supports recording
            // thumbnails use one batch thumbnail call, and all other cases query a snapshot per
            // row. The end index is passed as endIdx + 1, and the callee clamps it back to the
            // last index.
            val api: () -> Unit =
                if (isEventOnly && SVSPkgVersionUtils.isSupportRecordingGetThumbnail()) {
                    { requestRecordingGetThumbnail(beginIdx, endIdx + 1, owner) }
                } else {
                    { requestRecSnapshot(beginIdx, endIdx + 1, owner) }
                }
            // Rows already known to the rec data manager need no loading, so only the remaining
            // rows set the time window.
            val validModels =
                listModel.subList(beginIdx, endIdx + 1).filter { m -> !m.isHeader && !m.isExistInRecDataManager }
            val startTime = validModels.minByOrNull { m -> m.recStartTime }?.recStartTime
            val stopTime = validModels.maxByOrNull { m -> m.recStopTime }?.recStopTime

            // When at least one row lacks recording data, the window from the earliest start to
            // the latest stop is loaded and the chosen request is handed to RecController. When
            // all rows are loaded, only the batch thumbnail path is issued directly.
            if (startTime != null && stopTime != null) {
                RecController.loadRecData(Date(startTime), Date(stopTime), api)
            } else if (isEventOnly && SVSPkgVersionUtils.isSupportRecordingGetThumbnail()) {
                requestRecordingGetThumbnail(beginIdx, endIdx + 1, owner)
            }
        }
    }

    // Asks the server for thumbnails of all rows in range that have no snapshot yet
    private fun requestRecordingGetThumbnail(inputBeginIdx: Int, inputEndIdx: Int, owner: LifecycleOwner) {
        // Clamping again keeps subList in bounds even when the caller passed an exclusive end, for
        // example 15 in a 15-row list becomes 14.
        val beginIdx = inputBeginIdx.coerceIn(0, listModel.lastIndex)
        val endIdx = inputEndIdx.coerceIn(beginIdx, listModel.lastIndex)
        RecController.requestGetThumbnail(
            listModel.subList(beginIdx, endIdx + 1).filter { m -> !m.isHeader && m.snapshot == null },
            owner
        )
    }

    // Queries a snapshot for each recording row in range and refreshes the row once it arrives
    private fun requestRecSnapshot(inputBeginIdx: Int, inputEndIdx: Int, owner: LifecycleOwner) {
        val beginIdx = inputBeginIdx.coerceIn(0, listModel.lastIndex)
        val endIdx = inputEndIdx.coerceIn(beginIdx, listModel.lastIndex)
        // Only non-header rows of type TimelineRecModel that have no snapshot are queried. The
        // bitmap is stored on the model itself, so a later bind reuses it.
        listModel.subList(beginIdx, endIdx + 1).filter { m -> !m.isHeader && m.snapshot == null }
            .forEach { m ->
                if (m is TimelineRecModel) {
                    Imp4Utils.queryRecSnapshot(
                        m.dsId,
                        m.recId,
                        m.camId,
                        m.startDate,
                        Imp4QuerySource.RECORDING,
                        owner
                    ) { bitmap: Bitmap? ->
                        m.snapshot = bitmap
                        // The snapshot arrives later (off the main thread) and the list may have
                        // been replaced by then, so the row is looked up again on the main thread
                        // and left alone if it is gone.
                        swipeListView.post {
                            val index = listModel.indexOf(m)
                            if (index != -1) {
                                notifyItemChanged(index)
                            }
                        }
                    }
                }
            }
    }

    /*
     * Draws a loading view below the first or the last row of the list
     */
    private inner class LoadingItemDecoration internal constructor(private val isTop: Boolean) :
        RecyclerView.ItemDecoration() {
        private var loadingView: View? = null

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                    state: RecyclerView.State) {
            // Extra space is added below row 0 for the top indicator, or below the last row for
            // the bottom one. The loading view is measured lazily here, since offsets are needed
            // before drawing.
            if ((!isTop && parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1)
                || (isTop && parent.getChildAdapterPosition(view) == 0)
            ) {
                initLoadingView(parent)
                outRect.bottom += loadingView!!.measuredHeight
            }
        }

        /**
         * Draws nothing until getItemOffsets has created the view. It paints only when the first
         * or last visible row is at the list's edge, positioned at that row's bottom edge in the
         * space reserved above.
         */
        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            if (loadingView != null) {
                super.onDrawOver(c, parent, state)
                val layoutManager = parent.layoutManager as LinearLayoutManager?
                val viewPosition: Int =
                    if (isTop) layoutManager!!.findFirstVisibleItemPosition() else layoutManager!!.findLastVisibleItemPosition()

                val view = layoutManager.findViewByPosition(viewPosition)
                if (view != null && (viewPosition == parent.adapter!!
                        .itemCount - 1 || viewPosition == 0)
                ) {
                    c.save()
                    c.translate(0f, view.bottom.toFloat())
                    loadingView!!.draw(c)
                    c.restore()
                }
            }
        }

        /**
         * Inflates and lays out the loading view once per decoration. Width is forced to the
         * parent's width minus its padding, and height is left to the layout's own needs, so
         * measuredHeight can size the offset.
         */
        private fun initLoadingView(parent: RecyclerView) {
            if (loadingView != null) {
                return
            }

            loadingView = getInflater(parent).inflate(
                R.layout.widget_paging_loading,
                parent,
                false
            )
            val widthSpec = View.MeasureSpec.makeMeasureSpec(
                parent.width,
                View.MeasureSpec.EXACTLY
            )
            val heightSpec = View.MeasureSpec.makeMeasureSpec(
                parent.height,
                View.MeasureSpec.UNSPECIFIED
            )
            val childWidthSpec = ViewGroup.getChildMeasureSpec(
                widthSpec,
                parent.paddingLeft + parent.paddingRight, loadingView!!.layoutParams.width
            )
            val childHeightSpec = ViewGroup.getChildMeasureSpec(
                heightSpec,
                parent.paddingTop + parent
                    .paddingBottom,
                loadingView!!.layoutParams.height
            )
            loadingView!!.measure(childWidthSpec, childHeightSpec)
            loadingView!!.layout(0, 0, loadingView!!.measuredWidth, loadingView!!.measuredHeight)
        }
    }

    inner class RecViewHolder(
        adapter: SwipeListAdapter<TimelineModel, RecViewHolder>,
        itemView: View
    ) : FloatingPlayerRecViewHolder<TimelineModel>(adapter, itemView) {
        private val progressBar: View
            get() = contentBinding.playerListProgress
        private val progressBarBG: View
            get() = contentBinding.playerListProgressBg
        private val instantSearchIcon: ImageView
            get() =  contentBinding.eventIconInstantSearch

        private val isInstantSearch: Boolean
            get() = model is TimelineInstantSearchModel

        /**
         * Selection is matched by hash code rather than by reference.
         */
        private val isModelSelected: Boolean
            get() = selectedModel.hashCode() == model!!.hashCode()

        override fun isModelLocked(): Boolean {
            return model!!.isLocked
        }

        override fun isModelRecording(): Boolean {
            return model!!.status == RecDefine.RecStatus.RECORDING.ordinal
        }

        override fun getDownloadOnclickListener(): View.OnClickListener {
            if (model is TimelineInstantSearchModel) {
                return View.OnClickListener {
                    closeSwipe()
                    floatingPlayer?.let {
                        it.instantSearchController.downloadInstantSearchResult(
                            context,
                            if (it.isOpenFromMultiView) R.id.nav_multiview else R.id.nav_camera,
                            model as TimelineInstantSearchModel
                        )
                    }
                }
            }
            return super.getDownloadOnclickListener()
        }

        /**
         * Binding also triggers lazy work: thumbnail requests, edge paging and progress updates.
         * This means scrolling alone drives both data loading and image loading.
         */
        override fun onBind(position: Int) {
            super.onBind(position)

            progressBarBG.setBackgroundResource(R.drawable.rec_current_time_bar)
            progressBar.setBackgroundResource(R.drawable.rec_current_time_progress)

            val date = SynoUtils.convertTimestampToDateFmtString(model!!.startDate, "HH:mm:ss")

            // Selected rows use C20 for all three colors. Other rows use C1 for the start time and
            // C7 for the date and icon.
            val startTimeTxtColor = context.getColor(
                if (isModelSelected) com.zalvono.svslib.ui.R.color.C20 else com.zalvono.svslib.ui.R.color.C1
            )
            val dateTxtColor =  context.getColor(
                if (isModelSelected) com.zalvono.svslib.ui.R.color.C20 else com.zalvono.svslib.ui.R.color.C7
            )
            val iconColor =  context.getColor(
                if (isModelSelected) com.zalvono.svslib.ui.R.color.C20 else com.zalvono.svslib.ui.R.color.C7
            )

            recStartDate.setTextColor(startTimeTxtColor)
            recDate.setTextColor(dateTxtColor)
            instantSearchIcon.setColorFilter(iconColor)

            // Text
            recStartDate.text = date
            recDate.text = SynoUtils.getDateText(SynoUtils.fetchDate(model!!.startDate))

            instantSearchIcon.visibility = if (isInstantSearch) View.VISIBLE else View.GONE
            if (isInstantSearch) {
                val model = model as TimelineInstantSearchModel
                instantSearchIcon.setImageResource(model.mode.iconResId)
                // The holder may be rebound to another model before the bitmap arrives, so it is
                // applied only if this holder still shows the same instance.
                model.querySnapshot(itemView.context as LifecycleOwner) { bitmap ->
                    if (this@RecViewHolder.model === model) {
                        setThumbnail(bitmap)
                    }
                }
            } else {
                val snapshot = model!!.snapshot
                if (snapshot != null) {
                    setThumbnail(snapshot)
                } else {
                    // A missing snapshot schedules a debounced request for the surrounding rows
                    // instead of this row alone.
                    delayRequestSnapshotInVisibleRows()
                }
            }

            // put status on top of snapshot
            setRecStatus(model!!.status)

            if (model is TimelineRecModel) {
                val timelineRecModel = model as TimelineRecModel
                setDualRecIcon(timelineRecModel.isDualRec, timelineRecModel.isC2Rec)
            } else {
                setDualRecIcon(false, false)
            }

            // The duration is divided by 1000, so it is treated as milliseconds and formatted in
            // seconds.
            val duration = SynoUtils.convertSecToDurationStr(model!!.duration / 1000)
            setRecDuration(duration)

            closeSwipe()

            val size = listModel.size

            // Binding row 1, the second row, starts a top page load only when later data is
            // reported to exist. Binding the last row starts a bottom page load.
            if (size > 1 && position == 1 && RecController.isLaterDataExist) {
                delayLoadMoreTopData()
            }
            if (size > 1 && position == listModel.lastIndex) {
                delayLoadMoreBottomData()
            }

            if (selectedModel == model) {
                updateProgressBar()
            }
        }

        /**
         * Rows in this list never show the camera name but always reserve the progress bar.
         */
        override fun adjustContentVisibility() {
            camName.visibility = View.GONE
            progressBarBG.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
        }

        /**
         * Action rows and rows not yet in the rec data manager cannot be deleted, whatever the
         * base class allows.
         */
        override fun isAllowDelete(): Boolean {
            return model !is TimelineActionModel
                    && model!!.isExistInRecDataManager && super.isAllowDelete()
        }

        override fun isAllowLockUnlock(): Boolean {
            return model !is TimelineActionModel
                    && model!!.isExistInRecDataManager && super.isAllowLockUnlock()
        }

        /**
         * Instant search results can always be offered for download, subject to the base class;
         * other rows follow the same rule as delete.
         */
        override fun isAllowDownload(): Boolean {
            return ((model is TimelineInstantSearchModel ||
                    (model !is TimelineActionModel && model!!.isExistInRecDataManager))
                    && super.isAllowDownload())
        }

        /**
         * The bar is hidden while the recording is still in progress. In live view it shrinks to a
         * fixed 5 px stub instead of tracking time.
         */
        private fun updateProgressBar() {
            val isRecording = model!!.status == RecDefine.RecStatus.RECORDING.ordinal
            progressBarBG.visibility = if (isRecording) View.GONE else View.VISIBLE
            progressBar.visibility = if (isRecording) View.GONE else View.VISIBLE

            if (timelineController.isLiveView) {
                val defaultWidth = 5
                progressBar.layoutParams.width = defaultWidth
                progressBar.requestLayout()
                return
            }

            val currentTime = timelineController.focusDate.time
            val startTime = model!!.startDate.time
            val endTime = model!!.stopDate.time

            var currentProgressWidth = 5
            // Progress is shown only when the focus time lies within the recording, with 1 s slack
            // on each side. For example, with a 100 s recording, a focus 25 s in and a 200 px
            // background, the bar is 50 px. Outside that window it stays at 5 px.
            if (currentTime <= endTime + 1000 && startTime - 1000 <= currentTime) {
                var progress = 1f
                // Progress stays at 1 only when the player reports EOF and the focus is within 1 s
                // of the end. Otherwise the fraction is computed and clamped to 0..1.
                if ((floatingPlayer != null && !floatingPlayer!!.isPlayerEOF) || Math.abs(
                        currentTime - endTime
                    ) > 1000
                ) {
                    progress =
                        ((currentTime - startTime).toFloat() / (endTime - startTime)).coerceIn(0f, 1f)
                }
                currentProgressWidth = Math.max((progressBarBG.layoutParams.width * progress).toInt(), 5)
            }

            progressBar.layoutParams.width = currentProgressWidth
            progressBar.requestLayout()
        }

        override fun onDeleteCompleteListener(model: TimelineModel) {
            timelineController.onDeleteModelComplete(model)
        }
    }
}

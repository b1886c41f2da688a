/*
 * Keeps a timeline view, its loaded time window and the players in step for one player control
 * panel. Timeline data moves from TimelineDataManager into three copy-on-write lists: recordings,
 * events and instant-search hits. It arrives through fetchTimelineData, preFetchTimelineData and
 * queryTimelineData, while leftQueryBoundDate and rightQueryBoundDate record the span loaded so
 * far and grow as the focus nears either edge. Playback always starts from the focus time and
 * plays one of three things: live view, the recordings under focus, or the next recording or event
 * in the playing direction. Delayed auto-seeks are posted on autoSeekHandler and smooth jumps are
 * animated by scrollToFocus. Player time callbacks move the focus back, and range selection, zoom,
 * speed and the goto pickers all end by changing the focus and replaying.
 */
package com.zalvono.dscam.timeline

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.app.DatePickerDialog
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.fragment.app.FragmentActivity
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.SimpleMaximumDateValidator
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.models.TimelineInstantSearchModel
import com.zalvono.dscam.reclist.RecController
import com.zalvono.dscam.synoplayer.SVSLiveViewConfig
import com.zalvono.dscam.synoplayer.SVSPlayerBaseConfig
import com.zalvono.dscam.synoplayer.SVSRecConfig
import com.zalvono.dscam.tasks.recording.SVSGetFirstRecordingTask
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.dscam.utils.RecEncryptManager
import com.zalvono.dscam.utils.SynoPlayerUtils
import com.zalvono.dscam.views.PlayerControlPanel
import com.zalvono.dscam.widgets.PlaySpeedWindow
import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.model.LoginModel
import com.zalvono.svslib.core.model.TimelineActionModel
import com.zalvono.svslib.core.model.TimelineModel
import com.zalvono.svslib.core.model.TimelineRecModel
import com.zalvono.svslib.core.util.Common
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSDateUtils
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.svslib.ui.TimelineControllerInterface
import com.zalvono.svslib.ui.TimelineView
import com.zalvono.svslib.ui.utils.svsSnackbar
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.Vector
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.ReplaceWith
import kotlin.math.abs

/**
 * Registers itself with the panel's timeline view in init, so the view's scroll and range
 * callbacks reach the overrides here. All lists, bounds and handlers belong to this one panel.
 */
class TimelineController(internal val playerControlPanel: PlayerControlPanel) : TimelineControllerInterface, TagName {

    // region Static Variable
    companion object {
        /**
         * Read from preferences when the companion is first used and shared by every controller;
         * handleScrollEnd reads it to decide whether to auto-zoom after a pan.
         */
        var isSmartTimespanEnable = PrefUtils.isSmartTimespan()

        /**
         * Shared by all controllers; each controller copies it into localPlaySpeed once, when it
         * is built.
         */
        private var globalPlaySpeed = TimelineController.DEFAULT_SPEED

        fun setGlobalPlaySpeed(speed: Float) {
            globalPlaySpeed = speed
        }

        /**
         * Reading also rewrites the stored value: the key-frame-only rate falls back to 1 when
         * web-socket streaming is not allowed, so later reads return 1 too.
         */
        fun getGlobalPlaySpeed(): Float {
            if (globalPlaySpeed == KEY_FRAME_ONLY_RATE && !SVSPkgVersionUtils.isAllowWebSocketStreaming()) {
                globalPlaySpeed = DEFAULT_SPEED
            }
            return globalPlaySpeed
        }

        const val DEFAULT_SPEED = 1f

        /**
         * Shown as "MAX" on the speed button instead of a multiplier, and dropped to 1 wherever
         * streaming support is checked.
         */
        const val KEY_FRAME_ONLY_RATE = 32f

        /**
         * Delay between pollingLiveData rounds, 10 s.
         */
        private const val POLLING_INTERVAL = 10 * 1000L

        /**
         * Event-only modes keep loading older weeks while fewer than this many actions are loaded.
         */
        private const val MIN_ITEM_THRESHOLD = 10

        /**
         * How far preloadIfNeeded extends the loaded window past the edge it is approaching.
         */
        private const val PRELOAD_RANGE = 3 * 24 * 60 * 60 * 1000L //3 days

        /**
         * Half-width of the window preFetchTimelineData loads around its anchor, so a full
         * prefetch spans up to six days before cropping to now.
         */
        const val PREFETCH_RANGE = 3 * 24 * 60 * 60 * 1000L //3 days

        /**
         * preloadIfNeeded fires once the focus comes within this distance of either loaded edge.
         */
        private const val PRELOAD_TRIGGER_THRESHOLD = 36 * 60 * 60 * 1000L //36 hours

        /**
         * Polling half-width used when no camera yields a recording time.
         */
        private const val DEFAULT_POLLING_RANGE = 60 * 60 * 1000L // 1 hour

        /**
         * Step used by loadMoreDataIfActionNotEnough; loading also stops once the loaded span
         * reaches this length.
         */
        private const val LOAD_MORE_EVENT_RANGE = 7 * 24 * 60 * 60 * 1000L //1 week

        /**
         * Divides recent from older focus times: polling queries only for focus within 12 h of
         * now, and right-edge preloading only for focus older than that.
         */
        private const val POLLING_TRIGGER_THRESHOLD = 12 * 60 * 60 * 1000L // 12 hours

        /**
         * Pause before an auto-seek to the next recording or event in forward play; also delays
         * the jump to live view.
         */
        private const val AUTO_SEEK_DELAY_TIME_MS = 1500L

        private const val SHOW_HIDE_TIME = 200L

        private const val LONG_PRESS_SCALE_ANIMATE_TIME = 500L

        private const val SCALE_ANIMATE_TIME = 300L

        private const val TIME_PICKER_MIN_WIDTH = 1500

        //when scroll <= this threshold, enlarge scale by 2x
        private const val SMART_TIMESPAN_ZOOM_IN_THRESHOLD = 0.02

        //when scroll >= this threshold, reduce scale by 2x
        private const val SMART_TIMESPAN_ZOOM_OUT_THRESHOLD = 0.5

        /**
         * Multiplier applied to the selected range length to get the visible span when selection
         * ends, so the range fills less than half the view.
         */
        const val DEFAULT_TIMELINE_SCALE_FOR_SELECT_RANGE = 2.2f

        //smooth scroll duration when jumping to another time on the timeline
        private const val SCROLL_ANIMATE_DURATION = 250L
    }
    // endregion

    var isNoMoreAction = false
    /**
     * Dark theme depends on both fullscreen and multi view, so each setter recomputes it from the
     * two flags.
     */
    var isFullscreen = false
        set(value) {
            field = value
            timelineView.isDarkTheme = isFullscreen || isMultiView
        }
    /**
     * The player whose time callbacks drive the focus; set only by setTimerIfNeeded and cleared by
     * removeTimer.
     */
    private var majorSynoPlayer: SynoPlayer? = null

    /**
     * True between handleScrollStart and handleScrollEnd; while set, player time callbacks leave
     * the focus alone and polling skips its query.
     */
    private var isScrolling = false

    /**
     * While either range-selecting flag is set, setTimeSpan ignores zoom requests unless forced.
     */
    private var isSelectingRangeStart = false

    private var isSelectingRangeStop = false
    /**
     * Mirrors the view's speed toggle; written only through setSpeedToggle.
     */
    private var isSpeedToggle = false
    /**
     * Current step of a long-press zoom; each run starts the next from its end until
     * stopLongPressAnimation clears it.
     */
    private var longPressScaleAnimator: ValueAnimator? = null
    /**
     * Focus time when the current pan began; smartScale compares it with the focus at pan end.
     */
    private var panStartTime = 0L
    /**
     * Receives the configs to play and whether they are live. playLiveView passes null when no
     * camera is fit to play, and the next-recording and next-action searches pass null before a
     * delayed seek.
     */
    var playerListener: ((configList: List<SVSPlayerBaseConfig>?, isLiveView: Boolean) -> Unit)? = null
    /**
     * Called on every player time update, even when the focus is not moved.
     */
    var timeChangeListener: ((currentDate: Date) -> Unit)? = null
    private var timelineView = playerControlPanel.mTimelineView

    // region Property
    var isLiveView = true
        set(value) {
            field = value
            timelineView.isLiveView = value
            // The speed toggle can only be on in playback; setSpeedButtonToggle also forces it off
            // in live view.
            setSpeedButtonToggle(!value)
        }
    var isMultiView = false
        set(value) {
            field = value
            timelineView.isDarkTheme = isFullscreen || isMultiView
        }
    /**
     * Bounds of the span loaded so far, changed in place by updateQueryBoundDate and reset;
     * preloadIfNeeded and loadMoreDataIfActionNotEnough pass these very objects as query dates.
     */
    val leftQueryBoundDate = Date()
    val rightQueryBoundDate = Date()
    private var camList: List<CamModel> = ArrayList()
    /**
     * Recordings of the loaded span, kept sorted by updateQueryData; the view reads this list
     * through getTimelineRec.
     */
    private var timelineRecModelList = CopyOnWriteArrayList<TimelineRecModel>()
    private var timelineActionModelList = CopyOnWriteArrayList<TimelineActionModel>()
    /**
     * Replaced wholesale by setInstantSearchModels and otherwise only added to; reset does not
     * clear it.
     */
    private var timelineInstantSearchModelList = CopyOnWriteArrayList<TimelineInstantSearchModel>()

    /**
     * Built on first use so that the same lambda instance is added to and removed from players.
     */
    private val playerTimeChangedListener by lazy { createPlayerTimeChangedListener() }
    private val rangeTimeChangedListeners by lazy { ArrayList<TimelineRangeTimeChangedListener>() }
    private val rangeTimeSelectEndListeners by lazy { ArrayList<TimelineRangeTimeSelectEndListener>() }

    /**
     * Set while a TimelineDataManager query runs; fetchTimelineData skips new requests then, and
     * player time callbacks stop moving the focus during playback.
     */
    var isQuerying = AtomicBoolean(false)
    /**
     * The setter runs onPlayModeUpdated only on a real change.
     */
    var playMode = PlayMode.PLAY_REC
        set(value) {
            if (field != value) {
                field = value
                onPlayModeUpdated()
            }
        }
    /**
     * True for the two modes that step through events rather than continuous recording.
     */
    val isEventOnly
        get() = playMode == PlayMode.PLAY_ACTION_ONLY || playMode == PlayMode.PLAY_INSTANT_SEARCH
    /**
     * Set once a range overrun has jumped to a range start where findRec found nothing.
     */
    private var hasAlreadyJumpedToNoRec = false

    /**
     * At most one first-recording lookup is kept; starting a new one aborts the previous.
     */
    private var getFirstRecordingTask: SVSGetFirstRecordingTask? = null
    // endregion

    //region TimelineControllerInterface
    override var rangeStartTime: Long = -1
        set(value) {
            // Assigning the same value does nothing. A change may first move the focus into the
            // range, then listeners get the new start together with the stop time as it is at that
            // moment.
            if (field != value) {
                field = value
                jumpToRangeStartIfNeeded()
                rangeTimeChangedListeners.forEach {
                    it.onStartTimeChanged(value, rangeStopTime)
                }
            }
        }
    override var rangeStopTime: Long = -1
        set(value) {
            if (field != value) {
                field = value
                jumpToRangeStartIfNeeded()
                rangeTimeChangedListeners.forEach {
                    it.onStopTimeChanged(rangeStartTime, value)
                }
            }
        }

    @Synchronized
    fun isSelectingRangeStart(): Boolean {
        return isSelectingRangeStart
    }

    @Synchronized
    fun isSelectingRangeStop(): Boolean {
        return isSelectingRangeStop
    }

    /**
     * Instant-search mode shows its hits in the event lane; every other mode shows the action
     * list.
     */
    override fun getTimelineAction(): CopyOnWriteArrayList<out TimelineActionModel?>? {
        return when (playMode) {
            PlayMode.PLAY_INSTANT_SEARCH -> timelineInstantSearchModelList
            else -> timelineActionModelList
        }
    }

    override fun getTimelineRec(): CopyOnWriteArrayList<TimelineRecModel> {
        return timelineRecModelList
    }

    /**
     * Only edge preloading happens during a drag; focus-driven playback waits for handleScrollEnd.
     */
    override fun handleScroll(focusTimeMs: Long) {
        preloadIfNeeded(focusTimeMs)
    }

    /**
     * Cancels pending auto-seeks so they cannot pull the focus away mid-drag, and records the
     * start time for smartScale.
     */
    override fun handleScrollStart() {
        LogUtility.i(tagName, "Start scrolling, focus time=$focusDate")
        isScrolling = true
        resetAutoSeek()
        panStartTime = focusDate.time
        playerControlPanel.player?.hideInstantSearchAreaGrid()
    }

    override fun handleScrollEnd() {
        // Treats the drop point as a seek: plays the recordings there or searches onward, without
        // a toast.
        playRecUnderFocus(isSearchOnce = false, isShowingToast = false, isSeekEvent = true)
        LogUtility.i(tagName, "Stop scrolling, focus time=$focusDate")
        isScrolling = false
        // Smart timespan zooms in or out by factor 2 depending on how far this pan moved compared
        // with the visible span.
        if (isSmartTimespanEnable) {
            smartScale()
        }
    }

    override fun handleSelectStartRange() {
        super.handleSelectStartRange()
        LogUtility.i(tagName, "Handle select range start")
        isSelectingRangeStart = true
        updateViewOnRangeTimeSelectStatusChange(true)
    }

    override fun handleSelectStopRange() {
        super.handleSelectStopRange()
        LogUtility.i(tagName, "Handle select range stop")
        isSelectingRangeStop = true
        updateViewOnRangeTimeSelectStatusChange(true)
    }

    override fun handleSelectRangeEnd() {
        super.handleSelectRangeEnd()
        LogUtility.i(tagName, "Handle select range(either start or stop) end")
        // Both flags are cleared before setTimeSpan, which would otherwise ignore the request.
        isSelectingRangeStart = false
        isSelectingRangeStop = false
        // Example: a 10-minute range gives a 22-minute span, so setTimeSpan sets scale 1440 / 22,
        // about 65.5.
        val timeSpan = ((rangeStopTime - rangeStartTime) * DEFAULT_TIMELINE_SCALE_FOR_SELECT_RANGE).toLong()
        setTimeSpan(timeSpan)
        jumpToRangeStartIfNeeded()
        updateViewOnRangeTimeSelectStatusChange(false)
        rangeTimeSelectEndListeners.forEach {
            it.onRangeTimeSelectEnd(rangeStartTime, rangeStopTime)
        }
    }

    /**
     * Called when the focus time runs over the stop range.
     * Jumps back to the range start, tracking whether a recording exists at the range start.
     */
    override fun handleFocusTimeRanOverStopRange() {
        super.handleFocusTimeRanOverStopRange()
        // Only a non-empty range is handled. The first overrun always jumps back. Once a jump has
        // landed where findRec finds nothing, later overruns stay put until a recording appears at
        // the range start, and then they jump and clear the flag.
        if (rangeStartTime < rangeStopTime) {
            val recList = TimelineDataManager.getInstance().findRec(camList, false, Date(rangeStartTime))
            val isNoRec = recList.isEmpty()
            if (!hasAlreadyJumpedToNoRec) {
                if (isNoRec) {
                    hasAlreadyJumpedToNoRec = true
                    LogUtility.i(tagName, "hasJumpToNoRec change to $hasAlreadyJumpedToNoRec")
                }
                jumpToRangeStartIfNeeded()
            } else if (!isNoRec) {
                hasAlreadyJumpedToNoRec = false
                LogUtility.i(tagName, "hasJumpToNoRec change to $hasAlreadyJumpedToNoRec")
                jumpToRangeStartIfNeeded()
            }
        }
    }
    //endregion

    init {
        // Links the view to this controller so that the overrides above receive its callbacks.
        timelineView.timelineController = this
    }

    /**
     * Collapses both bounds to now truncated to whole seconds, for example 12:00:05.734 becomes
     * 12:00:05.000. It then empties recordings and actions; instant-search hits stay.
     */
    fun reset() {
        leftQueryBoundDate.time = System.currentTimeMillis() / 1000L * 1000L
        rightQueryBoundDate.time = leftQueryBoundDate.time
        timelineRecModelList.clear()
        timelineActionModelList.clear()
    }

    /**
     * Drops every pending delayed seek, scroll and replay posted on autoSeekHandler.
     */
    fun resetAutoSeek() {
        autoSeekHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Delayed seeks and the reload replay all go through this handler, so one resetAutoSeek
     * cancels them together.
     */
    internal var autoSeekHandler = Handler(Looper.getMainLooper())
    /**
     * Carries only the polling loop, so stopPollingLiveData cancels nothing else.
     */
    private var liveViewUpdateHandler = Handler(Looper.getMainLooper())
    /**
     * The over-2x performance toast is shown at most once per controller.
     */
    private var isShowPerformanceWarning = true

    private fun jumpToRangeStartIfNeeded() {
        // Bounds are inclusive. When rangeStartTime exceeds rangeStopTime the range is empty, so
        // any focus counts as outside and is sent to the start.
        if (focusDate.time !in rangeStartTime..rangeStopTime) {
            focusDate = Date(rangeStartTime)
            LogUtility.d(tagName, "Jumped to ${Date(rangeStartTime)}")
            playRecUnderFocus(isSearchOnce = true)
        }
    }

    /**
     * With start true, zooms by factor 2 over 500 ms and then calls itself again, so the zoom
     * keeps going until a call with start false stops it. Scale is clamped to 1..288, which by
     * setTimeSpan's formula means a visible span of 24 hours down to 5 minutes.
     */
    fun longPressScale(scaleIn: Boolean, start: Boolean) {
        stopLongPressAnimation()
        if (start) {
            val fromScale = timelineView.scale
            val toScale = if (scaleIn) {
                fromScale * 2
            } else {
                fromScale / 2
            }.coerceIn(1f, 288f)
            longPressScaleAnimator = ValueAnimator.ofFloat(fromScale, toScale).apply {
                duration = LONG_PRESS_SCALE_ANIMATE_TIME
                interpolator = LinearInterpolator()
                addUpdateListener {
                    timelineView.scale = it.animatedValue as Float
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        longPressScale(scaleIn, true)
                    }
                })
                start()
            }
        }
    }

    /**
     * One-shot factor-2 zoom with the same 1..288 clamp; it is not stored, so
     * stopLongPressAnimation cannot cancel it.
     */
    fun autoScale(scaleIn: Boolean) {
        val fromScale = timelineView.scale
        val toScale = if (scaleIn) {
            fromScale * 2
        } else {
            fromScale / 2
        }.coerceIn(1f, 288f)
        ValueAnimator.ofFloat(fromScale, toScale).apply {
            duration = SCALE_ANIMATE_TIME
            addUpdateListener {
                timelineView.scale = it.animatedValue as Float
            }
            start()
        }
    }

    /**
     * Example: a 2-hour span gives scale 86,400,000 / 7,200,000 = 12. Range selection blocks the
     * change unless forceSet is true.
     */
    fun setTimeSpan(timeSpan: Long, forceSet: Boolean = false) {
        if (forceSet || (!isSelectingRangeStart && !isSelectingRangeStop)) {
            // scale is one day divided by the visible time span
            timelineView.scale = (24 * 60 * 60 * 1000L).toFloat() / timeSpan
        }
    }

    /**
     * Example: at scale 24 the visible span is 1 hour. A 60 s pan gives 0.017, which is at most
     * 0.02, so the view zooms in to 48. A 30-minute pan gives 0.5, so it zooms out to 12. Anything
     * between leaves the scale alone.
     */
    private fun smartScale() {
        val visibleTimeSpan = (24 * 60 * 60 * 1000L) / timelineView.scale
        val scrolledScale = abs(focusDate.time - panStartTime) / visibleTimeSpan
        if (scrolledScale <= SMART_TIMESPAN_ZOOM_IN_THRESHOLD) {
            autoScale(true)
        } else if (scrolledScale >= SMART_TIMESPAN_ZOOM_OUT_THRESHOLD) {
            autoScale(false)
        }
    }

    private fun stopLongPressAnimation() {
        // Listeners are removed before cancel, because cancel reports the animation's end and
        // onAnimationEnd would start the next zoom step.
        longPressScaleAnimator?.removeAllListeners()
        longPressScaleAnimator?.cancel()
        longPressScaleAnimator = null
    }

    fun pollingLiveData() {
        // Each round either queries or only reschedules itself, so the loop runs until
        // stopPollingLiveData. The query is skipped while dragging or when the focus is 12 h or
        // more behind now.
        if (!isScrolling && System.currentTimeMillis() - focusDate.time < POLLING_TRIGGER_THRESHOLD) {
            val maxIpCamRecTime = camList.map { it.recTime }.maxOrNull()
            // Recording time is taken in minutes plus 5. Example: the largest recTime of 10 gives
            // (10 + 5) × 60,000 = 900,000 ms, so the query covers 15 minutes either side of the
            // right bound.
            val pollingRange = maxIpCamRecTime?.let { (it.toLong() + 5) * 60 * 1000L }
                    ?: DEFAULT_POLLING_RANGE
            LogUtility.d(tagName, "polling range=$pollingRange")
            // Not forced, so the query only widens the bounds and keeps loaded data.
            fetchTimelineData(Date(rightQueryBoundDate.time - pollingRange),
                    Date(rightQueryBoundDate.time + pollingRange), false) {
                // The next round is scheduled from the fetch listener, which runs after the query
                // returns or at once when the fetch is skipped because another query is running.
                liveViewUpdateHandler.postDelayed({
                    pollingLiveData()
                }, POLLING_INTERVAL)
            }
        } else {
            liveViewUpdateHandler.postDelayed({
                pollingLiveData()
            }, POLLING_INTERVAL)
        }
    }

    fun stopPollingLiveData() {
        liveViewUpdateHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Copied from the shared speed when the controller is built; later changes to either one do
     * not reach the other.
     */
    private var localPlaySpeed = TimelineController.getGlobalPlaySpeed()
    fun getCurrentPlayerSpeed(): Float {
        // Same fallback as the shared speed: the key-frame-only rate drops to 1 when web-socket
        // streaming is not allowed.
        if (localPlaySpeed == KEY_FRAME_ONLY_RATE && !SVSPkgVersionUtils.isAllowWebSocketStreaming()) {
            localPlaySpeed = DEFAULT_SPEED
        }
        return localPlaySpeed
    }

    /**
     * In single view with at least one camera, a first camera without play-speed support forces
     * 1x. The returned value is the speed actually kept.
     */
    fun setSpeedButton(speed: Float): Float {
        localPlaySpeed = speed
        if (camList.isNotEmpty() && !isMultiView) {
            if (!camList[0].isSupportPlaySpeed) {
                localPlaySpeed = DEFAULT_SPEED
            }
        }
        timelineView.setSpeedText(if (localPlaySpeed == KEY_FRAME_ONLY_RATE) "MAX" else "${localPlaySpeed}x")
        return localPlaySpeed
    }

    /**
     * The toggle is forced off in live view, at 1x, and in single view when there is no camera or
     * the first camera lacks play-speed support.
     */
    fun setSpeedButtonToggle(toggle: Boolean): Boolean {
        var isToggle = toggle
        if (isLiveView || getCurrentPlayerSpeed() == DEFAULT_SPEED ||
                (!isMultiView && (camList.isEmpty() || !camList[0].isSupportPlaySpeed))) {
            isToggle = false
        }
        setSpeedToggle(isToggle)
        return isSpeedToggle
    }

    private fun setSpeedToggle(value: Boolean) {
        isSpeedToggle = value
        timelineView.isSpeedToggle = isSpeedToggle
    }

    /**
     * In single view, a first camera without play-speed support gets an upgrade toast instead of
     * the window.
     */
    fun openSpeedWindow(listener: PlayerControlPanel.OnPlaySpeedChangeListener) {
        if (!isMultiView && !camList[0].isSupportPlaySpeed) {
            showToast(R.string.upgrade_ss)
            return
        }
        with(PlaySpeedWindow(timelineView.context as Activity, getCurrentPlayerSpeed())) {
            setSelectedSpeed(getCurrentPlayerSpeed())
            setOnSpeedChangeListener {
                playerControlPanel.setSpeedButton(it)
                listener.onSpeedChanged(it)
                // A non-1x speed picked in live view gets a message toast. Otherwise the first
                // pick above 2x shows the performance toast and clears isShowPerformanceWarning.
                if (isLiveView && it != DEFAULT_SPEED) {
                    showToast(R.string.str_save_play_rate_msg)
                } else if (isShowPerformanceWarning && it > 2f) { //when play speed > 2x, show performance warning once
                    isShowPerformanceWarning = false
                    showToast(R.string.str_multiview_play_speed_toast_msg)
                }
            }
            showPopupWindow()
        }
    }

    /**
     * Reloads the deleted model's span padded by 10 s each side, then replays only if the deleted
     * model covered the focus.
     */
    fun onDeleteModelComplete(deletedModel: TimelineModel) {
        fetchTimelineData(
            Date(deletedModel.startDate.time - 10 * 1000),
            Date(deletedModel.stopDate.time + 10 * 1000),
            false
        ) {
            if (deletedModel.isCover(focusDate)) {
                playUnderCurrentStatus()
            }
        }
    }

    /**
     * Reloads one day either side of the focus without clearing the lists. The replay is posted on
     * autoSeekHandler, so a later resetAutoSeek can still cancel it.
     */
    fun reloadFocusTimeline() {
        fetchTimelineData(
            Date(focusDate.time - 24 * 60 * 60 * 1000L),
            Date(focusDate.time + 24 * 60 * 60 * 1000L),
            false
        ) {
            autoSeekHandler.post {
                playRecUnderFocus()
            }
        }
    }

    fun fetchTimelineData(startDate: Date, stopDate: Date, fetchLeft: Boolean, listener: (() -> Unit)? = null) {
        // A request made while another query runs is dropped, and its listener is called at once.
        if (isQuerying.get()) {
            listener?.invoke()
            return
        }

        // The aligned window is first filled from what TimelineDataManager already holds, then
        // queried. Both steps only widen the bounds and keep existing data.
        val newStartDate = SVSDateUtils.alignStartDate(startDate)
        val newStopDate = SVSDateUtils.cropToCurrentDate(stopDate)
        // In single-view recording playback, RecController is also asked whether more data exists
        // past the edge being extended, but only while its matching flag is true.
        if (isSingleViewAndPlayRec()) {
            if (fetchLeft && RecController.isEarlierDataExist) {
                RecController.requestHasRecBeforeTime(newStartDate)
            } else if (!fetchLeft && RecController.isLaterDataExist) {
                RecController.requestHasRecAfterTime(newStopDate)
            }
        }
        loadTimelineDataFromManager(camList, newStartDate, newStopDate, false)
        queryTimelineData(newStartDate, newStopDate, false, listener)
    }

    /**
     * Forced reload of a window 3 days either side of the anchor, with the stop cropped to the
     * current time. A null anchor means live view anchored on now. Lists and bounds are replaced,
     * and polling starts once the query returns.
     */
    internal fun preFetchTimelineData(focusDate: Date? = null, listener: (() -> Unit)? = null) {
        val isLiveViewMode = focusDate == null
        val alignedStartDate = SVSDateUtils.alignStartDate(focusDate ?: Date()).time
        val newStartDate = Date(alignedStartDate - PREFETCH_RANGE)
        val newStopDate = Date(SVSDateUtils.cropToCurrentTime(alignedStartDate + PREFETCH_RANGE))
        // In live view the window is stretched back to the current left bound, so older data
        // already scrolled in is loaded again after the forced reset.
        if (isLiveViewMode && leftQueryBoundDate.before(newStartDate)) {
            newStartDate.time = leftQueryBoundDate.time
        }

        if (isSingleViewAndPlayRec()) {
            RecController.requestHasRecBeforeTime(newStartDate) // need to check if there is any rec for reverse play

            if (!isLiveViewMode) {
                // The later-data check is only made when anchored away from now.
                RecController.requestHasRecAfterTime(newStopDate)
            }
        }

        loadTimelineDataFromManager(camList, newStartDate, newStopDate, true)
        queryTimelineData(newStartDate, newStopDate, true) {
            listener?.invoke()
            pollingLiveData()
        }
    }

    /**
     * The listener runs while isQuerying is still true, so a fetchTimelineData made directly
     * inside it is skipped. The flag clears after that, and then event modes may load more
     * history. The final argument is false only in instant-search mode.
     */
    private fun queryTimelineData(startDate: Date, stopDate: Date, isForceUpdate: Boolean, listener: (() -> Unit)?) {
        isQuerying.set(true)
        TimelineDataManager.getInstance().updateData(
                getQuerySource(),
                camList,
                startDate,
                stopDate,
                { models, hasFullData ->
                    loadTimelineDataFromManager(models, startDate, stopDate, isForceUpdate)
                    listener?.invoke()
                    isQuerying.set(false)
                    loadMoreDataIfActionNotEnough()
                },
                playMode != PlayMode.PLAY_INSTANT_SEARCH
        )
    }

    private fun preloadIfNeeded(focusTime: Long) {
        // Example: with the left bound at day 0, 00:00 and the focus at day 1, 10:00 (34 h away),
        // days -3 to 0 are fetched.
        if (focusTime - leftQueryBoundDate.time <= PRELOAD_TRIGGER_THRESHOLD) {
            fetchTimelineData(
                Date(leftQueryBoundDate.time - PRELOAD_RANGE),
                leftQueryBoundDate,
                true
            )
        }
        // Right-edge loading is skipped for focus within 12 h of now, where the polling loop
        // queries instead.
        if (rightQueryBoundDate.time - focusTime <= PRELOAD_TRIGGER_THRESHOLD &&
                System.currentTimeMillis() - focusTime >= POLLING_TRIGGER_THRESHOLD) { //12 hour at min
            fetchTimelineData(
                rightQueryBoundDate,
                Date(rightQueryBoundDate.time + PRELOAD_RANGE),
                false
            )
        }
    }

    private fun loadMoreDataIfActionNotEnough() {
        // Because each fetch moves the left bound a week further back, this stops once the loaded
        // span reaches a week, even if there are still fewer than 10 actions.
        if (isEventOnly && timelineActionModelList.size < MIN_ITEM_THRESHOLD &&
            rightQueryBoundDate.time - leftQueryBoundDate.time < LOAD_MORE_EVENT_RANGE) {
            fetchTimelineData(
                Date(leftQueryBoundDate.time - LOAD_MORE_EVENT_RANGE),
                leftQueryBoundDate,
                true
            )
        }
    }

    /**
     * Reloads around now, then steps the focus one second in the playing direction and plays what
     * is there.
     */
    fun queryLiveDataAndPlayReversely() {
        preFetchTimelineData {
            playNextVideoWhenEOF()
        }
    }

    /**
     * Clears the flag, tells the manager to stop this panel's query source, and ends polling.
     */
    fun stopQuery() {
        isQuerying.set(false)
        TimelineDataManager.getInstance().stopQuery(getQuerySource())
        stopPollingLiveData()
    }

    fun setInstantSearchModels(actionModels: List<TimelineInstantSearchModel>) {
        // Replaces the list object; callers still holding the list returned earlier by
        // getTimelineAction keep the old contents.
        timelineInstantSearchModelList = CopyOnWriteArrayList(actionModels)
    }

    /**
     * Each assignment first checks edge preloading for the new time, so scrolls and player
     * callbacks can start loads as the focus moves.
     */
    var focusDate: Date
        get() = timelineView.focusDate
        set(value) {
            preloadIfNeeded(value.time)
            timelineView.focusDate = value
            LogUtility.d(tagName, "Focus set to $value")
        }

    fun isSingleViewAndPlayRec(): Boolean {
        return !isMultiView && !isEventOnly
    }

    /**
     * Always false in live view; otherwise true when an action or instant-search hit lies at the
     * focus in the current direction.
     */
    fun isFocusDateInAction(): Boolean {
        return !isLiveView && (TimelineDataManager.getInstance().run {
            findAction(camList, isPlayerReverse, focusDate).isNotEmpty()
                || findInstantSearch(camList, isPlayerReverse, focusDate).isNotEmpty()
        })
    }

    val isPlayerReverse: Boolean
        get() = playerControlPanel.isReverse

    /**
     * Backward searches stop at the left bound and forward searches at the right bound.
     */
    private fun getQueryBound(isLeft: Boolean): Date {
        return if (isLeft) leftQueryBoundDate else rightQueryBoundDate
    }

    fun play(autoSeek: Boolean = true, checkRecExistDate: Date? = null) {
        // Does nothing without cameras. In playback, autoSeek true lets a missing recording lead
        // to a search onward, while false plays the exact spot.
        if (camList.isEmpty()) return

        if (isLiveView) {
            playLiveView()
        } else {
            prepareCamModelWithFocusDate(camList, timelineView.focusDate, autoSeek, checkRecExistDate)
        }
    }

    /**
     * Replays according to the current mode: live view, the event under focus after the auto-seek
     * delay, or the recording under focus.
     */
    fun playUnderCurrentStatus() {
        if (isLiveView) {
            playLiveView()
        } else if (isEventOnly) {
            playActionUnderFocus(AUTO_SEEK_DELAY_TIME_MS, true)
        } else {
            playRecUnderFocus()
        }
    }

    fun playNextVideoWhenEOF() {
        // Example: a focus of 10:00:00 in reverse becomes 09:59:59, then playRecUnderFocus plays
        // what is there or searches onward.
        focusDate = Date(focusDate.time + if (isPlayerReverse) (-1 * 1000) else 1000)
        playRecUnderFocus()
    }

    /**
     * Forces forward direction, cancels pending seeks, scrolls to now and reloads around now
     * before handing live configs to playerListener. Cameras whose status isPlayerAbnormal flags
     * are left out, and an empty result is sent as null.
     */
    fun playLiveView() {
        majorSynoPlayer?.isReverse = false
        resetAutoSeek()
        val previousFocusDate = focusDate
        scrollToNow(previousFocusDate)
        preFetchTimelineData(null, null)
        isNoMoreAction = false
        playerControlPanel.setLiveView(true)
        playerControlPanel.mShortcutPanel.setReverse(false)
        RecController.isLaterDataExist = false
        val liveConfigList = mutableListOf<SVSLiveViewConfig>()
        camList.forEach {
            val status = SynoPlayerUtils.getPlayerStatus(it)
            if (!SynoPlayerUtils.isPlayerAbnormal(status)) {
                liveConfigList.add(SVSLiveViewConfig(it))
            }
        }
        playerListener?.invoke(liveConfigList.ifEmpty { null }, true)
    }

    private fun playRec(targetRecList: List<TimelineRecModel>) {
        isNoMoreAction = false
        playerControlPanel.setLiveView(false)
        playerListener?.invoke(targetRecList.map {
            // seek offset of the focus time within the recording
            val seekOnRec = (focusDate.time - it.startDate.time)
            SVSRecConfig(it, seekOnRec.coerceIn(0, it.duration))
        }, false)
    }

    /**
     * @param isSearchOnce - true indicates user go to the exact point on the timeline,
     * others are player behaviour like fwdStep after one source finished.
     * @param isSeekEvent - true when the user seeks to a specific date on the timeline.
     */
    internal fun playRecUnderFocus(isSearchOnce: Boolean = false,
            isShowingToast: Boolean = false,
            isSeekEvent: Boolean = false,
            checkRecExistDate: Date? = null) {
        val timelineDataManager = TimelineDataManager.getInstance()
        // Single-view cameras whose status is UNKNOWN never search onward; like exact seeks, they
        // just play what is under the focus, even nothing.
        val isSSLegacyCam = !isMultiView && camList.isNotEmpty() && camList[0].status == CamDefine.LegacyCamStatus.UNKNOWN
        val findRecOnce = isSearchOnce || isSSLegacyCam

        // Without a check date: play the recordings at the focus; with nothing there, exact
        // searches play an empty list and other calls search onward.
        if (checkRecExistDate == null) {
            val recList = timelineDataManager.findRec(camList, isPlayerReverse, focusDate)

            if (recList.isNotEmpty()) {
                playRec(recList)
            } else if (findRecOnce) {
                playRec(recList)
            } else { // try to find next rec in the playing direction
                findAndPlayNextRec(isShowingToast, isSeekEvent)
            }
        } else {
            val recList = timelineDataManager.findRec(camList, isPlayerReverse, focusDate)

            if (recList.isNotEmpty()) {
                playRec(recList)
            } else {
                // With a check date and nothing at the focus: if that date has recordings, search
                // onward from the focus; otherwise move the focus to the check date before the
                // empty play or the search.
                val checkRecExistList = timelineDataManager.findRec(camList, isPlayerReverse, checkRecExistDate)
                if (checkRecExistList.isNotEmpty()) {
                    findAndPlayNextRec(false, isSeekEvent)
                } else if (findRecOnce) {
                    focusDate = checkRecExistDate
                    playRec(emptyList())
                } else {
                    focusDate = checkRecExistDate
                    findAndPlayNextRec(isShowingToast, isSeekEvent)
                }
            }
        }

    }

    /**
     * Stops the player with a null list, optionally shows the no-recording toast, then looks for
     * the next recording inside the loaded bound in the playing direction.
     */
    private fun findAndPlayNextRec(isShowingToast: Boolean, isSeekEvent: Boolean) {
        val nextRecDate = TimelineDataManager.getInstance().findNextRecDate(camList, isPlayerReverse, focusDate,
                getQueryBound(isPlayerReverse)
        )
        playerListener?.invoke(null, false)
        if (isShowingToast) {
            showToast(R.string.str_no_rec_hint)
        }
        // A found date is reached by an animated scroll, after 1.5 s in forward play and at once
        // in reverse, and then played.
        nextRecDate?.let {
            // wait for 1500ms to let users watch the message
            autoSeekHandler.postDelayed({
                scrollToFocus(focusDate, it) {
                    playRecUnderFocus()
                }
            }, if (isPlayerReverse) 0 else AUTO_SEEK_DELAY_TIME_MS)
        } ?: let {
            // With no recording left in the loaded data, forward play or a user seek starts a
            // first-recording lookup, while reverse play without a seek sends an empty list.
            if (!isPlayerReverse || isSeekEvent) {
                getFirstRecordingTask?.abort()
                getFirstRecordingTask = createGetFirstRecordingTask()
                getFirstRecordingTask?.execute()
            } else {
                playerListener?.invoke(emptyList(), false)
            }
        }
    }

    /**
     * The reverse flag is cleared on any result. startTime is in seconds, so 120 becomes 120,000
     * ms. A start at or after now, or no result, leads to live view; otherwise the window around
     * that start is reloaded before the focus moves there.
     */
    private fun createGetFirstRecordingTask(): SVSGetFirstRecordingTask {
        return SVSGetFirstRecordingTask(focusDate, camList).apply {
            setLegacyNullableOnCompleteListener {
                playerControlPanel.mShortcutPanel.isReverse = false
                if (it != null) {
                    val timeInMillis = it.startTime * 1000L
                    if (timeInMillis >= System.currentTimeMillis()) {
                        scrollToNowAndPlayLiveView()
                    } else {
                        val nextRecDate = Date(timeInMillis)
                        preFetchTimelineData(nextRecDate) {
                            this@TimelineController.focusDate = nextRecDate
                            playRecUnderFocus()
                        }
                    }
                } else {
                    scrollToNowAndPlayLiveView()
                }
            }
        }
    }

    /**
     * Waits 1.5 s, scrolls from the current focus to now, and only then starts live view.
     */
    internal fun scrollToNowAndPlayLiveView() {
        autoSeekHandler.postDelayed({
            scrollToNow(focusDate) {
                playLiveView()
            }
        }, AUTO_SEEK_DELAY_TIME_MS)
    }

    /**
     * Plays the recording under an event at the focus; with no event there, moves on to the next
     * one in the playing direction.
     */
    fun playActionUnderFocus(scrollDelayTimeMs: Long, turnAroundWhenNoMoreAction: Boolean) {
        val actionList: List<TimelineActionModel> = TimelineDataManager.getInstance().run {
            if (playMode == PlayMode.PLAY_INSTANT_SEARCH) {
                findInstantSearch(camList, isPlayerReverse, focusDate)
            } else {
                findAction(camList, isPlayerReverse, focusDate)
            }
        }
        if (actionList.isNotEmpty()) {
            playRecUnderFocus()
        } else {
            playNextActionManually(scrollDelayTimeMs, isPlayerReverse, turnAroundWhenNoMoreAction)
        }
    }

    fun playNextActionManually(scrollDelayTimeMs: Long, isBackward: Boolean, turnAroundWhenNoMoreAction: Boolean) {
        // Searches toward isBackward up to that side's loaded bound; with
        // turnAroundWhenNoMoreAction it then tries the other direction before going live.
        if (!findAndPlayNextAction(scrollDelayTimeMs, isBackward, getQueryBound(isBackward))) {
            // no more action in this direction, keep playing recording
            if (!turnAroundWhenNoMoreAction) {
                LogUtility.d(tagName, "No more action, keep play recording")
                isNoMoreAction = true
                showToast(R.string.str_timeline_no_next_event)
                return
            }
            if (!findAndPlayNextAction(scrollDelayTimeMs, !isBackward, getQueryBound(!isBackward))) {
                // no more action in either direction, play liveview
                LogUtility.d(tagName, "No more action, play liveview")
                playLiveView()
            }
        }
    }

    /**
     * Returns true once a jump is scheduled, not once it has played. A non-zero delay first stops
     * the player with a null list; a zero delay skips that call.
     */
    private fun findAndPlayNextAction(scrollDelayTimeMs: Long, isBackward: Boolean, searchEndDate: Date): Boolean {
        TimelineDataManager.getInstance().run {
            val nextActionDate: Date? = if (playMode == PlayMode.PLAY_INSTANT_SEARCH) {
                findNextInstantSearchDate(
                        camList,
                        isPlayerReverse,
                        isBackward,
                        focusDate,
                        searchEndDate
                )
            } else {
                findNextActionDate(
                        camList,
                        isPlayerReverse,
                        isBackward,
                        focusDate,
                        searchEndDate
                )
            }

            if (nextActionDate != null) {
                LogUtility.d(tagName, "Find ${if (isBackward) "previous" else "next"} action to play, action start date: $nextActionDate")
                if (scrollDelayTimeMs != 0.toLong()) {
                    playerListener?.invoke(null, false)
                }
                autoSeekHandler.postDelayed({
                    scrollToFocus(focusDate, nextActionDate) {
                        playRecUnderFocus()
                    }
                }, scrollDelayTimeMs)
                return true
            } else {
                return false
            }
        }
    }

    /**
     * Swaps the driving player: the previous major player is detached before this one is attached.
     */
    fun setTimer(player: SynoPlayer) {
        removeTimer()
        setTimerIfNeeded(player)
    }

    /** The older player's form: its time changes drive the timeline as the current player's do. */
    fun setTimer(player: com.zalvono.dscam.SynoPlayerLib.SynoPlayer) {
        removeTimer()
        // removeTimer detaches the major player; the older listener then moves from any previous
        // older player to this one.
        olderSynoPlayer?.removeTimeChangedListener(olderPlayerTimeChangedListener)
        player.addTimeChangedListeners(olderPlayerTimeChangedListener)
        olderSynoPlayer = player
    }

    private var olderSynoPlayer: com.zalvono.dscam.SynoPlayerLib.SynoPlayer? = null
    /**
     * Forwards to the same lambda the major player uses, so both player types follow the same
     * focus rules.
     */
    private val olderPlayerTimeChangedListener =
        com.zalvono.dscam.SynoPlayerLib.SynoPlayer.TimeChangedListener { playerTimeChangedListener(it) }

    fun setTimerIfNeeded(player: SynoPlayer) {
        // Does nothing while a major player is attached, so the first player keeps driving the
        // focus until removeTimer.
        if (majorSynoPlayer == null) {
            player.addTimeChangedListener(playerTimeChangedListener)
            majorSynoPlayer = player
        }
    }

    fun removeTimer() {
        majorSynoPlayer?.removeTimeChangedListener(playerTimeChangedListener)
        majorSynoPlayer = null
    }

    private fun createPlayerTimeChangedListener(): (Long) -> Unit {
        return { currentTime ->
            val currentTimeDate = Date(currentTime)
            // Focus follows the player only when not scrolling and, outside live view, only when
            // no query runs. The external time listener is told in every case.
            if (!isScrolling && (isLiveView || !isQuerying.get())) {
                focusDate = currentTimeDate
            }
            timeChangeListener?.invoke(currentTimeDate)
        }
    }

    private fun onPlayModeUpdated() {
        // Entering an event mode loads more history if needed and, in playback, jumps with no
        // delay to the event at or after the focus.
        if (isEventOnly) {
            loadMoreDataIfActionNotEnough()
            RecController.updateLoadingIcon(true)
            if (!isLiveView)
                playActionUnderFocus(0L, true)
        } else {
            RecController.updateLoadingIcon(false)
        }
    }

    /**
     * Forced loads run reset, then set the bounds to exactly this window; normal loads only widen
     * them.
     */
    private fun loadTimelineDataFromManager(camList: List<CamModel>, startDate: Date, stopDate: Date,
            isForce: Boolean) {
        if (isForce) {
            reset()
        }
        updateQueryBoundDate(startDate, stopDate, isForce)
        updateQueryData(camList, startDate, stopDate)
        updateAllowReverse()
    }

    /**
     * Recordings overlapping the window are swapped for the manager's fresh set and re-sorted.
     * Instant-search hits are added only if absent, actions are cropped to the window and then
     * appended, and finally SVSUtils.reorganizeActionData reconciles recordings and actions.
     */
    private fun updateQueryData(camList: List<CamModel>, startDate: Date, stopDate: Date) {
        val timelineRec: MutableList<TimelineRecModel> = TimelineDataManager.getInstance().getTimelineRec(camList, startDate, stopDate)
        try {
            // If removeIf throws UnsupportedOperationException, Kotlin's removeAll with the same
            // predicate does the removal.
            timelineRecModelList.removeIf { it.isOverlap(startDate, stopDate) }
        } catch (e: UnsupportedOperationException) {
            timelineRecModelList.removeAll { it.isOverlap(startDate, stopDate) }
        }
        timelineRecModelList.addAll(timelineRec)
        SVSUtils.sortCopyOnWriteArrayList(timelineRecModelList)

        val timelineInstantSearch: List<TimelineActionModel?> = TimelineDataManager.getInstance().getTimelineInstantSearch(camList, startDate, stopDate)
        timelineInstantSearchModelList.addAllAbsent(timelineInstantSearch.map { it as TimelineInstantSearchModel })

        val timelineAction = TimelineDataManager.getInstance().getTimelineAction(camList, startDate, stopDate)
        SVSUtils.cropActionData(startDate, stopDate, timelineActionModelList)
        timelineActionModelList.addAll(timelineAction)

        SVSUtils.reorganizeActionData(timelineRecModelList, timelineActionModelList)
    }

    /**
     * Reverse play is allowed only when the login allows playback, at least one camera has the
     * playback privilege, and the manager holds recordings inside the loaded bounds.
     */
    private fun updateAllowReverse() {
        val isAllowPlaybackManager = LoginModel.allowPlayback
        val isAllowPlaybackCamera = camList.any { it.hasPrivilege(CamDefine.CamPrivilege.PLAYBACK) }
        val isAllowReverse = isAllowPlaybackCamera && isAllowPlaybackManager &&
                TimelineDataManager.getInstance()
                        .getTimelineRec(camList, leftQueryBoundDate, rightQueryBoundDate)
                        .isNotEmpty()

        playerControlPanel.mShortcutPanel.setAllowReverse(isAllowReverse)
    }

    private fun updateQueryBoundDate(startDate: Date, stopDate: Date, force: Boolean) {
        if (force) {
            leftQueryBoundDate.time = startDate.time
            rightQueryBoundDate.time = stopDate.time
        } else {
            if (startDate.before(leftQueryBoundDate)) {
                leftQueryBoundDate.time = startDate.time
            }
            if (stopDate.after(rightQueryBoundDate)) {
                rightQueryBoundDate.time = stopDate.time
            }
        }
    }

    /**
     * Multi view and single view use separate query sources, so stopQuery only stops the one this
     * panel uses.
     */
    private fun getQuerySource(): TimelineDataManager.QuerySource {
        return if (isMultiView) {
            TimelineDataManager.QuerySource.MultiViewFragment
        } else {
            TimelineDataManager.QuerySource.FloatingPlayer
        }
    }

    private fun showToast(msgId: Int) {
        // Shown as a snackbar on the activity's content view, which must be a FragmentActivity.
        val activity = playerControlPanel.context as FragmentActivity
        //Anchor the snackbar to the panel only when the panel is at the bottom.
        val anchorView = if (playerControlPanel.isAtBottom) playerControlPanel else null
        activity.findViewById<View>(android.R.id.content).svsSnackbar {
            this.anchorView = anchorView
            this.messageRes = msgId
        }.show()
    }

    /**
     * Animates the focus from startDate to the current time.
     */
    internal fun scrollToNow(startDate: Date, callBackListener: (() -> Unit)? = null) {
        scrollToFocus(startDate, Date(), callBackListener)
    }

    /**
     * Moves the focus in 1% steps over 250 ms with deceleration. Only the frame whose value is 100
     * sets the focus exactly to stop and runs the callback. Example: 10:00 to 10:10 puts the focus
     * at 10:05 on the frame valued 50. Each step goes through the focusDate setter, so preloading
     * may start along the way.
     */
    internal fun scrollToFocus(start: Date, stop: Date, callBackListener: (() -> Unit)?) {
        val viewDelta = stop.time - start.time
        ValueAnimator.ofInt(0, 100)
            .setDuration(SCROLL_ANIMATE_DURATION).apply {
                addUpdateListener {
                    val updatePercent = it.animatedValue as Int
                    if (updatePercent == 100) {
                        focusDate = stop
                        callBackListener?.invoke()
                    } else {
                        focusDate = Date(start.time + viewDelta * updatePercent / 100)
                    }
                }
                interpolator = DecelerateInterpolator()
                start()
            }
    }

    // region Range Left/Right OnScroll
    private fun updateViewOnRangeTimeSelectStatusChange(isRangeTimeSelecting: Boolean) {
        // Hides the play/pause and speed controls while a range handle is dragged and shows them
        // again afterwards. Each fade cancels the previous one and starts from the opposite alpha
        // with the view visible; a hide ends in GONE.
        val isShow = !isRangeTimeSelecting
        listOf<View>(
                timelineView.findViewById(com.zalvono.svslib.ui.R.id.timeline_playpause),
                timelineView.findViewById(com.zalvono.svslib.ui.R.id.timeline_speed)
        ).forEach {
            it.animate().apply {
                cancel()
                alpha(if (isRangeTimeSelecting) 0f else 1f)
                duration = SHOW_HIDE_TIME
                withStartAction {
                    it.alpha = if (isShow) 0f else 1f
                    it.visibility = View.VISIBLE
                }
                withEndAction {
                    if (!isShow) {
                        it.visibility = View.GONE
                    }
                }
                start()
            }
        }
    }
    // endregion

    // region Goto
    private val selectedCalendar = Calendar.getInstance()

    /** A platform date dialog that is open, if any; DatePickerClickListener clears it on a pick. */
    internal var datePickerDialog: DatePickerDialog? = null

    fun openGotoDatePicker() {
        // Seeds the shared selectedCalendar with the focus, to the minute. The date picker edits
        // its day and showTimePicker then sets the hour and minute on the same calendar.
        selectedCalendar.time = focusDate
        selectedCalendar.set(Calendar.SECOND, 0)
        selectedCalendar.set(Calendar.MILLISECOND, 0)
        showDatePicker(selectedCalendar)
    }

    private fun showDatePicker(sourceCalendar: Calendar) {
        with(MaterialDatePicker.Builder.datePicker()
                .setCalendarConstraints(CalendarConstraints.Builder().setValidator(
                        SimpleMaximumDateValidator(Calendar.getInstance())).build())
                .setSelection(sourceCalendar.timeInMillis)
                .build()) {
            addOnPositiveButtonClickListener {
                // MaterialDatePicker reports the chosen day as UTC-midnight milliseconds. The day
                // is therefore read in UTC and copied onto the local calendar, which keeps its
                // hour and minute.
                val selectedCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                selectedCalendar.timeInMillis = it
                sourceCalendar.set(
                        selectedCalendar[Calendar.YEAR],
                        selectedCalendar[Calendar.MONTH],
                        selectedCalendar[Calendar.DAY_OF_MONTH]
                )
                showTimePicker()
            }
            show((playerControlPanel.context as FragmentActivity).supportFragmentManager, "datePicker")
        }
    }

    /**
     * Uses a 12-hour clock. A pick at or after the current minute goes to live view; for example,
     * the current minute goes live, while one minute earlier goes to playback with a toast if
     * nothing is found.
     */
    internal fun showTimePicker() {
        with(MaterialTimePicker.Builder()
                .setHour(selectedCalendar.get(Calendar.HOUR_OF_DAY))
                .setMinute(selectedCalendar.get(Calendar.MINUTE))
                .setTimeFormat(TimeFormat.CLOCK_12H)
                .build()) {
            addOnPositiveButtonClickListener {
                val todayCalendar = Calendar.getInstance()
                todayCalendar.set(Calendar.SECOND, 0)
                todayCalendar.set(Calendar.MILLISECOND, 0)
                selectedCalendar.set(Calendar.HOUR_OF_DAY, this.hour)
                selectedCalendar.set(Calendar.MINUTE, this.minute)
                if (selectedCalendar.timeInMillis >= todayCalendar.timeInMillis) {
                    // liveview
                    selectedCalendar.time = todayCalendar.time
                    playLiveView()
                } else {
                    doGotoAction(selectedCalendar.time, isSearchOnce = false, isShowingToast = true)
                }
            }
            show((playerControlPanel.context as FragmentActivity).supportFragmentManager, tagName)
        }
    }

    fun doGotoAction(date: Date, isSearchOnce: Boolean, isShowingToast: Boolean) {
        // The work runs inside the callback given to RecEncryptManager.verifyEncryption. Recording
        // modes treat goto as a seek without a forced reload, so data already loaded around the
        // date is used.
        RecEncryptManager.verifyEncryption(timelineView.context, {
            this.isNoMoreAction = false
            if (isEventOnly) {
                prepareCamModelActionWithFocusDate(camList, date, false)
            } else {
                //Goto is handled as a seek event without forced pre-fetch
                prepareCamModelWithFocusDate(camList, date, isSearchOnce, isShowingToast, false, true)
            }
        })
    }

    /**
     * Maps autoSeek to isSearchOnce as its inverse, with toasts on and a forced reload.
     */
    private fun prepareCamModelWithFocusDate(cameraList: List<CamModel>, focusDate: Date?, autoSeek: Boolean, checkRecExistDate: Date?) {
        this.prepareCamModelWithFocusDate(cameraList, focusDate, !autoSeek, true, true, false, checkRecExistDate)
    }

    @Deprecated("Old version", ReplaceWith("prepareCamModelWithFocusDate(cameraList, focusDate, isSearchOnce)"))
    fun prepareCamModelWithFocusDate(cameraList: List<CamModel>, focusDate: Date?, isSearchOnce: Boolean, isShowingToast: Boolean) {
        this.prepareCamModelWithFocusDate(cameraList, focusDate, isSearchOnce, isShowingToast, true, false, null)
    }

    /**
     * A null date enters live mode. Otherwise the focus moves there, and the window is reloaded
     * when forced or when the date lies on or outside a loaded bound; in all other cases playback
     * starts at once.
     */
    private fun prepareCamModelActionWithFocusDate(cameraList: List<CamModel>, focusDate: Date?, forcePreFetch: Boolean) {
        val isLiveView = focusDate == null
        updateCamModel(cameraList, isLiveView)
        if (!isLiveView) {
            this.focusDate = focusDate!!
            if (forcePreFetch || !focusDate.after(leftQueryBoundDate) || !focusDate.before(rightQueryBoundDate)) {
                preFetchTimelineData(focusDate) { playActionUnderFocus(AUTO_SEEK_DELAY_TIME_MS, true) }
            } else {
                playActionUnderFocus(AUTO_SEEK_DELAY_TIME_MS, true)
            }
        } else {
            prepareLiveMode(cameraList)
        }
    }

    /**
     * Same flow as the event version but plays recordings. Dates strictly inside the loaded bounds
     * skip the reload unless forcePreFetch is set.
     */
    private fun prepareCamModelWithFocusDate(cameraList: List<CamModel>, focusDate: Date?, isSearchOnce: Boolean, isShowingToast: Boolean, forcePreFetch: Boolean, isSeekEvent: Boolean = false, checkRecExistDate: Date? = null) {
        val isLiveView = focusDate == null
        updateCamModel(cameraList, isLiveView)
        if (!isLiveView) {
            this.focusDate = focusDate!!
            if (forcePreFetch || !focusDate.after(leftQueryBoundDate) || !focusDate.before(rightQueryBoundDate)) {
                preFetchTimelineData(focusDate) { playRecUnderFocus(isSearchOnce, isShowingToast, isSeekEvent, checkRecExistDate) }
            } else {
                playRecUnderFocus(isSearchOnce, isShowingToast, isSeekEvent)
            }
        } else {
            prepareLiveMode(cameraList)
        }
    }

    /**
     * Switches to these cameras in live mode, scrolls to now and reloads around now, with reverse
     * switched off.
     */
    fun prepareLiveMode(camList: List<CamModel>) {
        updateCamModel(camList, true)
        scrollToNow(focusDate)
        preFetchTimelineData(null, null)
        playerControlPanel.mShortcutPanel.setReverse(false)
    }

    /**
     * Unlike the private overload, this resets bounds and lists and sets the focus and live mode;
     * a null date means live view at the current time.
     */
    fun updateCamModel(camList: List<CamModel>, focusDate: Date?) {
        reset()
        this.camList = camList
        this.isLiveView = focusDate == null
        this.focusDate = focusDate ?: Date()
        if (!isMultiView) {
            RecController.queryCamModelList = Vector(camList)
        }
    }

    fun addRangeTimeChangedListener(listener: TimelineRangeTimeChangedListener?) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !rangeTimeChangedListeners.contains(listener)) {
            rangeTimeChangedListeners.add(listener)
        }
    }

    fun removeRangeTimeChangedListener(listener: TimelineRangeTimeChangedListener?) {
        if (listener != null) {
            rangeTimeChangedListeners.remove(listener)
        }
    }

    fun addRangeTimeSelectEndListener(listener: TimelineRangeTimeSelectEndListener?) {
        if (listener != null && !rangeTimeSelectEndListeners.contains(listener)) {
            rangeTimeSelectEndListeners.add(listener)
        }
    }

    @Deprecated("Old version", ReplaceWith("updateCamModel(camList: List<CamModel>, focusDate: Date?)"))
    private fun updateCamModel(camList: List<CamModel>, isLiveView: Boolean) {
        this.camList = camList
        if (!isMultiView) {
            RecController.queryCamModelList = Vector(camList)
        }

        playerControlPanel.updateSpeedButton()
        playerControlPanel.setLiveView(isLiveView)
    }
    // endregion

    enum class PlayMode {
        PLAY_REC,
        PLAY_ACTION_ONLY,
        PLAY_INSTANT_SEARCH;

        companion object {
            /**
             * Maps an int through Common.getEnum, with PLAY_REC passed as its second argument.
             */
            operator fun get(type: Int): PlayMode? {
                return Common.getEnum(type, PLAY_REC)
            }
        }
    }
}

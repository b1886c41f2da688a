/*
 * Runs a video player inside a MotionLayout that moves between a maximized state (list or
 * fullscreen), a minimized floating state and close states, and adds pinch-zoom and panning on the
 * player. A lazily built transition adapter forwards each MotionLayout callback to an optional
 * outside listener, then updates the on-screen display, error text, control panel, background and
 * player scale as progress changes and when a state is reached. Fullscreen comes from a persisted
 * lock flag or landscape orientation. Changing it re-enables the matching transitions, moves to
 * the max state and reparents the control panel between the top and bottom containers. Touches go
 * first to a scale detector, then to a gesture detector, then to MotionLayout. synoPlayer and
 * floatingPlayer must be assigned before any transition callback or gesture reaches them.
 */
package com.zalvono.dscam.widgets

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.core.view.GestureDetectorCompat

import com.zalvono.dscam.R
import com.zalvono.dscam.activities.MainActivity
import com.zalvono.dscam.databinding.FloatingPlayerErrorMessageBinding
import com.zalvono.dscam.databinding.PlayerControlPanelBinding
import com.zalvono.dscam.databinding.WidgetFloatingPlayerBottomContainerBinding
import com.zalvono.dscam.databinding.WidgetFloatingPlayerSlideButtonBinding
import com.zalvono.dscam.databinding.WidgetFloatingPlayerTopContainerBinding
import com.zalvono.dscam.pip.PIPManager
import com.zalvono.dscam.utils.FloatingPlayerUtils
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.views.NewFloatingPlayer
import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.svslib.ui.utils.SVSUiUtils

/**
 * Implements the region hooks of RegionMotionLayout by recording whether each ACTION_DOWN lands on
 * the top container.
 */
class FloatingPlayerMotionLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RegionMotionLayout(context, attrs, defStyle), TagName {

    /**
     * Outside listener that receives every transition callback before or alongside the internal
     * handling; null means nothing is forwarded.
     */
    var floatingPlayerTransitionListener: TransitionAdapter? = null

    private val slidingPanelButtonBinding by lazy {
        WidgetFloatingPlayerSlideButtonBinding.bind(findViewById(R.id.sliding_panel))
    }

    /**
     * Lazy, so it is built on first use when the init block's initTransition registers it.
     */
    private val transitionListener by lazy {
        object : TransitionAdapter() {
            override fun onTransitionTrigger(
                motionLayout: MotionLayout,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {
                floatingPlayerTransitionListener?.onTransitionTrigger(motionLayout, triggerId, positive, progress)
            }

            override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {
                LogUtility.d(tagName, "Transition started: from ${getTransitionNameById(startId)} to ${getTransitionNameById(endId)}")
                // Any transition start closes the snapshot image.
                floatingPlayer.closeSnapshotImage()
                floatingPlayerTransitionListener?.onTransitionStarted(motionLayout, startId, endId)
            }

            override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) {
                floatingPlayerTransitionListener?.onTransitionChange(motionLayout, startId, endId, progress)
                // Drawer swiping is turned off at every progress step and turned back on only in
                // onTransitionCompleted when the layout is not maximized.
                SynoUtils.setDrawerSwipeEnabled(false)

                // The maximize to fullscreen_maximize transition, in either direction, skips this
                // block, so the display and error text stay as they are there.
                if (!FloatingPlayerUtils.isTransitionBetween(startId, endId, R.id.maximize, R.id.fullscreen_maximize)) {
                    if (progress != MotionStart && progress != MotionEnd) {
                        topContainerBinding.floatingPlayerOsd.dismiss()
                        floatingPlayer.clearMotionDetected()
                        topContainerBinding.floatingPlayerPtzPanel.visibility = View.GONE
                    }

                    // Remove error message when entering Minimize state
                    floatingPlayerErrorMessageBinding.floatingPlayerErrorMessageText.alpha = ((0.1f - progress) * 10).coerceIn(0f,1f)
                }

                topContainerBinding.floatingPlayerOsd.updateSeekBarVisibility()

                // Only while between a maximized state and minimize, and not at either end, is the
                // player scaled to track the shrinking or growing container.
                if ((FloatingPlayerUtils.isTransitionBetween(startId, endId, R.id.maximize, R.id.minimize)
                                || FloatingPlayerUtils.isTransitionBetween(startId, endId, R.id.fullscreen_maximize, R.id.minimize))
                        && progress != MotionStart && progress != MotionEnd) {
                    val scaleX: Float
                    val scaleY: Float
                    val playerView = topContainerBinding.synoPlayerContainer
                    if (PrefUtils.isFixedAspectEnabled(isFullscreen)) {
                        // These ratios may be NaN or infinite when a size is zero; the check below
                        // keeps them from being used in that case.
                        val dimensionRatio = synoPlayer.width.toFloat() / synoPlayer.height
                        val containerRatio = playerView.width.toFloat() / playerView.height
                        if (synoPlayer.width != 0 && synoPlayer.height != 0 && playerView.width != 0 && playerView.height != 0) {
                            // Fits the video inside the container. For example, a 1600x900 player
                            // (1.78) in an 800x600 container (1.33) takes the width branch, so the
                            // scale is 800/1600 = 0.5 and the result is 800x450.
                            val ratio = if (containerRatio >= dimensionRatio) {
                                playerView.height.toFloat() / synoPlayer.height
                            } else {
                                playerView.width.toFloat() / synoPlayer.width
                            }

                            synoPlayer.pivotX = synoPlayer.width / 2f
                            synoPlayer.pivotY = synoPlayer.height / 2f
                            synoPlayer.scaleX = ratio
                            synoPlayer.scaleY = ratio
                        }
                    } else {
                        // Without fixed aspect, each axis is stretched on its own. A zero player
                        // size yields NaN or infinity, which the next check filters out.
                        scaleX = playerView.width.toFloat() / synoPlayer.width
                        scaleY = playerView.height.toFloat() / synoPlayer.height

                        if (!scaleX.isNaN() && !scaleY.isNaN() && !scaleX.isInfinite() && !scaleY.isInfinite()) {
                            synoPlayer.scaleX = scaleX
                            synoPlayer.scaleY = scaleY
                        }
                    }
                }
                // The right stroke is shown while moving from minimize to a side close state, or
                // whenever the layout already counts as minimized.
                val showRightStroke = FloatingPlayerUtils.isTransitionBetween(startId, endId, R.id.minimize, R.id.minimize_close_left)
                        || FloatingPlayerUtils.isTransitionBetween(startId, endId, R.id.minimize, R.id.minimize_close_right)
                        || isMinimize
                // The slide button stays hidden through the transition and is only left alone at
                // the end point, where the completion handler decides.
                if (!showRightStroke && progress != MotionEnd) {
                    hideSlideButton()
                }
                updateTopContainerBG(showRightStroke)

                if (isFullscreen && progress != MotionStart && progress != MotionEnd) {
                    // Playback panel gradually disappears by reducing its layout height
                    val alpha = (MotionEnd - 10 * progress).coerceIn(0f,1f)
                    if (alpha > 0f && PrefUtils.isPlayerControlPanelEnabled()) {
                        playerControlPanelBinding.root.show(true, false)
                        playerControlPanelBinding.root.apply {
                            this.alpha = alpha
                            layoutParams.height = (panelHeight * alpha).toInt()
                        }
                    } else {
                        playerControlPanelBinding.root.show(false, false)
                    }
                }

                if (progress != MotionStart && progress != MotionEnd) {
                    topContainerBinding.playerDebugInfoView.isMaximum = false
                }

                // At the exact ends the completion logic runs from here as well as from
                // MotionLayout's own completion callback, so it has to tolerate running more than
                // once.
                if (progress == MotionStart) {
                    onTransitionCompleted(motionLayout, startId)
                } else if (progress == MotionEnd) {
                    onTransitionCompleted(motionLayout, endId)
                }
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
                floatingPlayerTransitionListener?.onTransitionCompleted(motionLayout, currentId)

                // Every completed transition reapplies the aspect setting and drops any pinch
                // zoom.
                synoPlayer.isFixedAspectRatio = PrefUtils.isFixedAspectEnabled(isFullscreen)
                synoPlayer.adjustSize()
                resetSynoPlayerScale()

                topContainerBinding.floatingPlayerOsd.updateSeekBarVisibility()
                // Deferred to a later message loop pass, after this callback returns.
                post {
                    updateTransitionEnabled()
                }
                updateTopContainerBG()

                // Update the status bar style for the current state
                (context as? MainActivity)?.updateStatusBarStyle(isMaximize)
                // Enable/disable drawer
                SynoUtils.setDrawerSwipeEnabled(!isMaximize)

                when (currentId) {
                    R.id.minimize -> {
                        showSlideButton()
                        // Update playback control panel for Minimize state
                        playerControlPanelBinding.root.setState(isFullscreen, false)
                        topContainerBinding.playerDebugInfoView.isMaximum = false
                        topContainerBinding.floatingPlayerOsd.dismiss()
                    }
                    R.id.maximize,
                    R.id.fullscreen_maximize -> {
                        topContainerBinding.playerDebugInfoView.isMaximum = true
                        hideSlideButton()
                        // Update playback control panel for Maximize state
                        playerControlPanelBinding.root.setState(currentId == R.id.fullscreen_maximize, true)

                        topContainerBinding.floatingPlayerOsd.updateStyle()
                        // In picture-in-picture the display and control panel are hidden, and the
                        // early return skips showing the display.
                        if (PIPManager.isInPIPMode()) {
                            topContainerBinding.floatingPlayerOsd.dismiss()
                            playerControlPanelBinding.root.show(false, false)
                            return
                        }

                        topContainerBinding.floatingPlayerOsd.show(true)
                    }
                    else -> {}
                }

            }

            /**
             * Gives readable names for the log line only; any other id is reported as "Unknown
             * state".
             */
            private fun getTransitionNameById(transitionId: Int): String {
                return when (transitionId) {
                    R.id.fullscreen_maximize -> "Fullscreen-max"
                    R.id.maximize -> "List-max"
                    R.id.minimize -> "visible-min"
                    R.id.minimize_close_down -> "close-min"
                    R.id.minimize_close_left -> "close-left"
                    R.id.minimize_close_right -> "close-right"
                    else -> "Unknown state"
                }
            }
        }
    }

    // Only used in multiview. Will keep the multiview player in max state.
    var isOpenFromMultiView: Boolean = false
            set(value) {
                // Setting true locks and persists fullscreen, jumps to the max state without
                // animation and sets the max to min transition. Setting false only stores the
                // flag. updateTransitionEnabled reads the flag, and while it is true all four
                // managed transitions stay disabled.
                field = value
                if (value) {
                    setLockFullscreen(true)
                    setState(maxState, -1, -1)
                    setTransition(maxState, minState)
                }
            }
    /**
     * True during a pinch, and afterwards while the player remains zoomed; it blocks the drag
     * transitions.
     */
    private var isScaling = false

    /**
     * Read from preferences once at construction; after that, only setLockFullscreen changes it.
     */
    private var isLockFullscreen = PrefUtils.isFloatingPlayerFullscreen()
    /**
     * Changed only by flipping it in onConfigurationChanged when the orientation differs.
     */
    private var isPortrait = SVSUtils.isPortrait()

    /**
     * Persists the flag before updateFullscreen so that its re-layout reads the new value.
     */
    private fun setLockFullscreen(value: Boolean) {
        isLockFullscreen = value
        PrefUtils.setFloatingPlayerFullscreen(value)
        updateFullscreen()
    }

    val isFullscreen: Boolean
        get() = isLockFullscreen || isLandScape

    val isMaximize: Boolean
        get() = currentState == R.id.maximize || currentState == R.id.fullscreen_maximize

    /**
     * The close_down state counts as minimized, but the side close states do not.
     */
    val isMinimize: Boolean
        get() = currentState == R.id.minimize || currentState == R.id.minimize_close_down

    private val isLandScape: Boolean
        get() = !isPortrait

    private val isFloatingEnabled: Boolean
        get() = PrefUtils.isEnableFloatingPlayer()

    /**
     * Recomputed on each read, so a change in fullscreen switches which maximized state
     * transitions target.
     */
    private val maxState: Int
        get() = if (isFullscreen) R.id.fullscreen_maximize else R.id.maximize

    /**
     * When floating is disabled, "minimize" means the close_down state.
     */
    private val minState: Int
        get() = if (isFloatingEnabled) R.id.minimize else R.id.minimize_close_down

    private var touchOnRegion = false

    override fun isTouchOnRegion() = touchOnRegion

    override fun setTouchOnRegion(touchOnRegion: Boolean) {
        this.touchOnRegion = touchOnRegion
    }

    /**
     * Based on prevScale, which changes only at pinch end and in resetSynoPlayerScale, so it stays
     * false during the first pinch that starts from scale 1.
     */
    private val isScaled: Boolean
        get() = prevScale != 1f

    val floatingPlayerErrorMessageBinding by lazy {
        FloatingPlayerErrorMessageBinding.bind(findViewById(R.id.floating_player_error_message))
    }

    private val gestureDetector by lazy {
        GestureDetectorCompat(context, createGestureListener())
    }
    private val scaleGestureDetector by lazy {
        ScaleGestureDetector(context, createScaleGestureListener())
    }

    private val topContainerBinding by lazy {
        WidgetFloatingPlayerTopContainerBinding.bind(findViewById(R.id.top_container))
    }

    private val bottomContainerBinding by lazy {
        WidgetFloatingPlayerBottomContainerBinding.bind(findViewById(R.id.bottom_container))
    }

    val playerControlPanelBinding by lazy {
        PlayerControlPanelBinding.bind(findViewById(R.id.player_control_panel))
    }

    /**
     * Used by transition callbacks and gestures; reading them before assignment throws.
     */
    lateinit var synoPlayer: SynoPlayer
    lateinit var floatingPlayer: NewFloatingPlayer

    private var prevScale = 1f

    init {
        initTransition()
    }

    private fun createGestureListener() = object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // A tap on the top container is forwarded as its click so that its own click handling
            // runs.
            if (SVSUiUtils.isTouchOnView(e, topContainerBinding.root)) {
                // Sync click event to topContainerBinding
                topContainerBinding.root.performClick()
                return true
            }
            return false
        }

        // Called for each event of the second tap; the action runs only on ACTION_UP, so it fires
        // once. With a width of 1000, a tap at x = 600 seeks forward, since 500 <= 600.
        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            if (SVSUiUtils.isTouchOnView(e, topContainerBinding.root)) {
                if (e.action == MotionEvent.ACTION_UP) {
                    if (floatingPlayer.isMinimize) {
                        // Use performClick in topContainerBinding to transitionToMax
                        topContainerBinding.root.performClick()
                    } else if (floatingPlayer.isMaximize) {
                        // Dismiss InstantSearch grid
                        floatingPlayer.hideInstantSearchAreaGrid()
                        // Seek forward when tapping the right half, backward otherwise
                        val isForward = topContainerBinding.root.width/2 <= e.x
                        floatingPlayer.doFastSeek(isForward)
                    }
                }
                // Return true if double tapping on the top container
                return floatingPlayer.isMinimize || floatingPlayer.isMaximize
            }
            return false
        }

        // Pans the zoomed player only while the display is hidden and no pinch is running.
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (topContainerBinding.floatingPlayerOsd.isHide() && !scaleGestureDetector.isInProgress && isScaled) {
                synoPlayer.apply {
                    // With scale s, moving the pivot by d shifts the content by d*(s-1), so
                    // dividing by prevScale - 1 makes the content follow the finger. For example,
                    // at scale 3 a 20px scroll moves the pivot 10px. isScaled guarantees the
                    // divisor is not zero.
                    pivotX = (pivotX + distanceX / (prevScale - 1)).coerceIn(0f, width.toFloat())
                    pivotY = (pivotY + distanceY / (prevScale - 1)).coerceIn(0f, height.toFloat())
                }
                return true
            }
            return false
        }
    }

    private fun createScaleGestureListener() = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private var newPivotX = 0f
        private var newPivotY = 0f

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            isScaling = true
            // Set the pivot point for zoom
            if(synoPlayer.scaleX == 1f) {
                synoPlayer.apply {
                    // Find the center coordinate
                    pivotX = detector.focusX - (this@FloatingPlayerMotionLayout.width - synoPlayer.width) / 2
                    pivotY = detector.focusY - (this@FloatingPlayerMotionLayout.height - synoPlayer.height) / 2
                }
            }  else {
                // Old center coordinate
                val cX = synoPlayer.pivotX * (1 - 1 / prevScale)
                val cY = synoPlayer.pivotY * (1 - 1 / prevScale)
                // New center coordinate
                newPivotX = cX + (detector.focusX / prevScale)
                newPivotY = cY + (detector.focusY / prevScale)
            }

            // Disables the drag transitions so a pinch cannot also move the layout.
            updateTransitionEnabled()
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Clamped to 1..10. scaleFactor is measured from the start of the gesture because
            // onScale returns false (see below).
            val newScale = (prevScale * detector.scaleFactor).coerceIn(1f, PLAYER_MAX_SCALE)
            if (newScale.isNaN()) return false

            synoPlayer.apply {
                scaleX = newScale
                scaleY = newScale
            }

            // Reset pivot point position after zooming
            if (isScaled) {
                synoPlayer.apply {
                    // Solves for the pivot that keeps the content point under the focus: focus =
                    // s*c - (s-1)*pivot gives pivot = (s*c - focus)/(s-1).
                    pivotX = ((newPivotX * newScale - detector.focusX) / (newScale - 1)).coerceIn(0f, width.toFloat())
                    pivotY = ((newPivotY * newScale - detector.focusY) / (newScale - 1)).coerceIn(0f, height.toFloat())
                }
            }

            // Returning false makes ScaleGestureDetector keep accumulating from the starting span,
            // so the factor multiplies the scale that held at gesture start.
            return false
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            // Commits the same scale that onScale last applied. isScaling stays true while zoomed,
            // which keeps the transitions disabled until resetSynoPlayerScale.
            prevScale = (prevScale * detector.scaleFactor).coerceIn(1f, PLAYER_MAX_SCALE)
            isScaling = synoPlayer.scaleX != 1f

            updateTransitionEnabled()
        }
    }

    private fun showSlideButton() {
        slidingPanelButtonBinding.root.visibility = View.VISIBLE
        // Deferred to a later loop pass after the button is made visible.
        post { slidingPanelButtonBinding.root.transitionToEnd() }
    }

    private fun hideSlideButton() {
        slidingPanelButtonBinding.root.visibility = View.GONE
        // Resetting progress makes the next show animate from the start.
        slidingPanelButtonBinding.root.progress = 0f
    }

    private fun movePlayerControlPanel() {
        val playerControlPanelView = playerControlPanelBinding.root
        val parent = playerControlPanelView.parent as? ViewGroup
        // A view can have only one parent, so it is detached before addView, which would otherwise
        // throw.
        parent?.removeView(playerControlPanelView)

        // In fullscreen the panel sits over the player in the top container, and otherwise it sits
        // in the bottom info area.
        val container = if (isFullscreen) {
            topContainerBinding.topPlayerControlPanelContainer
        } else {
            bottomContainerBinding.infoPlayerControlPanelContainer
        }
        container.addView(playerControlPanelView)

        playerControlPanelView.setState(isFullscreen, isMaximize)
    }

    private fun updateTopContainerBG(showRightStroke: Boolean = true) {
        topContainerBinding.root.apply {
            // No background when maximized. The default of true for showRightStroke means any call
            // without an argument outside max uses the minimize background.
            setBackgroundResource(
                when {
                    isMaximize -> 0
                    isMinimize || showRightStroke -> R.drawable.widget_floating_player_top_container_minimize_bg
                    else -> R.drawable.widget_floating_player_top_container_bg
                }
            )
        }

        val padding = if (isMaximize) 0 else SVSUtils.getDimension(R.dimen.floating_player_top_container_padding)
        topContainerBinding.root.setPadding(padding, padding, padding, padding)
    }

    /**
     * Transitions are re-enabled for the new fullscreen value before moving to its max state,
     * which is skipped in picture-in-picture.
     */
    private fun updateFullscreen() {
        updateTransitionEnabled()
        if (!PIPManager.isInPIPMode()) {
            transitionToMax()
        }
        movePlayerControlPanel()
        topContainerBinding.floatingPlayerOsd.updateStyle()
    }

    fun onResume() {
        // Recovers from a close state or an unfinished transition by returning to max.
        if (!isMaximize && !isMinimize) transitionToMax()
    }

    fun onPause() {}

    fun toggleFullscreenMode() {
        setLockFullscreen(!isLockFullscreen)
    }

    fun updateFullscreenMode(isFullScreen: Boolean) {
        setLockFullscreen(isFullScreen)
    }

    fun transitionToMax() {
        transitionToState(maxState)
    }

    fun transitionToMin() {
        transitionToState(minState)
    }

    fun transitionToClose() {
        transitionToState(R.id.minimize_close_right)
    }

    fun flashToFullScreenMaximize() {
        setLockFullscreen(true)
        flashToMaximize()
    }

    fun flashToListMaximize() {
        setLockFullscreen(false)
        flashToMaximize()
    }

    private fun flashToMaximize() {
        // Sets the target and then fires the callbacks by hand so that the state-dependent UI
        // updates at once. The 0.5 progress runs the mid-transition branches before completion.
        transitionToState(this.maxState)
        transitionListener.onTransitionStarted(this, startState, endState)
        transitionListener.onTransitionChange(this, startState, endState, (MotionEnd+MotionStart)/2)
        // Progress is pinned to whichever end holds the max state.
        if (endState == this.maxState) {
            progress = MotionEnd
        } else if (startState == this.maxState) {
            progress = MotionStart
        }
        transitionListener.onTransitionCompleted(this, this.maxState)
    }

    fun updateTransitionEnabled() {
        // Each managed transition is enabled only for the current fullscreen and floating
        // combination. For example, fullscreen with floating enabled leaves only
        // fullscreen_maximize to minimize enabled.
        val enabled = !isScaling && !isOpenFromMultiView
        definedTransitions?.forEach {
            when {
                FloatingPlayerUtils.isTransitionBetween(it, R.id.maximize, R.id.minimize) -> it.isEnabled = enabled && !isFullscreen && isFloatingEnabled
                FloatingPlayerUtils.isTransitionBetween(it, R.id.fullscreen_maximize, R.id.minimize) -> it.isEnabled =
                    enabled && isFullscreen && isFloatingEnabled
                FloatingPlayerUtils.isTransitionBetween(it, R.id.maximize, R.id.minimize_close_down) -> it.isEnabled =
                    enabled && !isFullscreen && !isFloatingEnabled
                FloatingPlayerUtils.isTransitionBetween(it, R.id.fullscreen_maximize, R.id.minimize_close_down) -> it.isEnabled =
                    enabled && isFullscreen && !isFloatingEnabled

                else -> {}
            }
        }
    }

    private fun initTransition() {
        // The initial state is applied with no animation; the -1 sizes leave the layout dimensions
        // unchanged.
        setState(maxState, -1, -1)
        setTransition(maxState, minState)
        setTransitionListener(transitionListener)
    }

    private fun initBottomContainerShiftListener() {
        // Keeps the bottom container aligned with horizontal shifts of the top container.
        topContainerBinding.root.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left != oldLeft) {
                bottomContainerBinding.root.translationX = v.x
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children exist only from here on, so the lazy bindings can resolve.
        initBottomContainerShiftListener()
        movePlayerControlPanel()
        updateTopContainerBG()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Pinch-zoom is only possible in fullscreen max with the display hidden.
        if (isFullscreen && isMaximize && topContainerBinding.floatingPlayerOsd.isHide()) {
            scaleGestureDetector.onTouchEvent(event)
        }

        // During a pinch the tap and scroll gestures are ignored.
        if (!scaleGestureDetector.isInProgress && gestureDetector.onTouchEvent(event)) {
            return true
        }

        if (event.action == MotionEvent.ACTION_DOWN) {
            // Recorded on each down for isTouchOnRegion, before MotionLayout handles the event.
            touchOnRegion = SVSUiUtils.isTouchOnView(event, topContainerBinding.root)
        }
        return super.onTouchEvent(event)
    }

    fun resetSynoPlayerScale() {
        synoPlayer.apply {
            pivotX = width / 2f
            pivotY = height / 2f
            // Clears the flag that keeps transitions disabled after a zoom.
            isScaling = false
            scaleX = 1.0f
            scaleY = 1.0f
        }
        prevScale = 1f
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only an actual orientation flip re-lays the states out, since isFullscreen and maxState
        // depend on it.
        if (isPortrait != SVSUtils.isPortrait(newConfig)) {
            isPortrait = !isPortrait

            if (isMaximize || isMinimize) {
                // While fullscreen is unlocked, the orientation decides fullscreen, so the current
                // state is re-targeted to the recomputed min or max.
                if (!isLockFullscreen && !PIPManager.isInPIPMode()) {
                    if (isMinimize) {
                        transitionToMin()
                    } else {
                        transitionToMax()
                    }
                }
            } else {
                // Trigger a transition when the layout is in neither state
                setState(minState, -1, -1)
                transitionToMax()
            }

            if (PIPManager.isInPIPMode()) {
                playerControlPanelBinding.root.show(false, false)
                topContainerBinding.floatingPlayerOsd.dismiss()
            }
            movePlayerControlPanel()
        }
        // Runs on every configuration change, including ones without a rotation.
        topContainerBinding.floatingPlayerFastForward.updateRipplePos()
    }

    companion object {
        /**
         * Upper bound for pinch zoom; the lower bound is 1, meaning unzoomed.
         */
        private const val PLAYER_MAX_SCALE = 10f
        /**
         * Progress values at the two ends of a MotionLayout transition.
         */
        private const val MotionStart = 0f
        private const val MotionEnd = 1f
    }
}

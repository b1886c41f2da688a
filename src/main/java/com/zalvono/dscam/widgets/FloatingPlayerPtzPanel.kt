/*
 * Shows a pan/tilt/zoom overlay on the floating player and turns touches on its direction pad,
 * home button and zoom buttons into start/stop commands sent through a PtzController. update()
 * picks which controls are visible from the PTZ preference, the player's state and the
 * CameraInfoModel singleton's capabilities. The panel is shown and hidden by animating alpha, and
 * fadeout() arms a delayed fade to GONE on a main-looper handler. Touch handlers set
 * isTouchOnPanel and hide the player's OSD on press, then clear it and re-arm the fade on release.
 * init() must run before anything reads floatingPlayer or ptzController.
 */
package com.zalvono.dscam.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.WidgetPtzPanelBinding
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.models.CameraInfoModel
import com.zalvono.dscam.models.CameraInfoModel.PtzCapability
import com.zalvono.dscam.models.PtzController
import com.zalvono.dscam.tasks.camera.ptz.SrvPtzMoveTask.PtzMoveDirection
import com.zalvono.dscam.tasks.camera.ptz.SrvPtzZoomTask.PtzZoomControl
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.dscam.views.NewFloatingPlayer
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.AnimatorParams
import com.zalvono.svslib.core.util.LogUtility.printAnimationCancelLog
import com.zalvono.svslib.core.util.LogUtility.printAnimationEndLog
import com.zalvono.svslib.core.util.LogUtility.printAnimationStartLog
import com.zalvono.svslib.ui.utils.inflater

class FloatingPlayerPtzPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0)
    : ConstraintLayout(context, attrs, defStyle, defStyleRes), TagName {

    /**
     * Set only by init(); reading it earlier, including through ptzController or update(), throws
     * because it is lateinit.
     */
    private lateinit var floatingPlayer: NewFloatingPlayer
    /**
     * Inflates the panel's child views into this layout on first access, which normally happens in
     * init() through initOnClickEvent().
     */
    private val ptzPanelBinding by lazy { WidgetPtzPanelBinding.inflate(inflater, this) }
    /**
     * Built on first use from floatingPlayer and whatever CameraInfoModel.getInstance() returns at
     * that moment, so init() must have run first.
     */
    private val ptzController by lazy { PtzController(floatingPlayer, CameraInfoModel.getInstance()) }
    /**
     * Used only for the delayed fade, so removeCallbacksAndMessages(null) drops every pending fade
     * without touching other queued work.
     */
    private val ptzFadeoutHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Fixed at ACTION_DOWN and read again on UP/CANCEL, so the stop command matches the start even
     * if the finger has slid into another triangle.
     */
    private var ptzDirectStart: PtzMoveDirection? = null
    /**
     * While true, fadeout() schedules nothing, so the panel cannot fade while a control is held.
     */
    var isTouchOnPanel: Boolean = false
    /**
     * Exact comparisons, so both isShow() and isHide() are false partway through an alpha
     * animation.
     */
    fun isShow() = alpha == 1f
    fun isHide() = alpha == 0f

    fun init(player: NewFloatingPlayer) {
        floatingPlayer = player
        initOnClickEvent()
    }

    fun fetchCameraInfo(camModel: CamModel) {
        ptzController.fetchCameraInfo(camModel)
    }

    fun stopPolling() {
        ptzController.stopPolling()
    }

    fun update() {
        val cameraInfo = CameraInfoModel.getInstance()
        when {
            // If any one of these holds, all four controls are hidden whatever the camera
            // supports.
            !PrefUtils.isPTZEnabled()
                    || !floatingPlayer.isFullscreen
                    || floatingPlayer.isRecMode
                    || (floatingPlayer.isCamMode && !floatingPlayer.isLiveView)
                    || !floatingPlayer.timelinePlayerManager.isPlaying
                    || cameraInfo == null -> {
                ptzPanelBinding.floatingPlayerOsdPtzPanel.visibility = View.GONE
                ptzPanelBinding.floatingPlayerOsdPtzPanelHome.visibility = View.GONE
                ptzPanelBinding.floatingPlayerOsdZoomIn.visibility = View.GONE
                ptzPanelBinding.floatingPlayerOsdZoomOut.visibility = View.GONE
            }
            else -> {
                // Each control appears only when its capability is not DONT_SUPPORT; both zoom
                // buttons follow the single ptzZoom capability.
                ptzPanelBinding.floatingPlayerOsdPtzPanel.visibility =
                        if (PtzCapability.DONT_SUPPORT != cameraInfo.ptzDir) View.VISIBLE else View.GONE
                ptzPanelBinding.floatingPlayerOsdPtzPanelHome.visibility =
                        if (PtzCapability.DONT_SUPPORT != cameraInfo.ptzHome) View.VISIBLE else View.GONE
                when (PtzCapability.DONT_SUPPORT != cameraInfo.ptzZoom) {
                    true -> {
                        ptzPanelBinding.floatingPlayerOsdZoomIn.visibility = View.VISIBLE
                        ptzPanelBinding.floatingPlayerOsdZoomOut.visibility = View.VISIBLE
                    }
                    else -> {
                        ptzPanelBinding.floatingPlayerOsdZoomIn.visibility = View.GONE
                        ptzPanelBinding.floatingPlayerOsdZoomOut.visibility = View.GONE
                    }
                }
            }
        }
    }

    fun show(switchToShow: Boolean, fast: Boolean = false) {
        // Clears any pending auto-fade and any running animation so an earlier fade cannot finish
        // after this call and override the new target alpha.
        ptzFadeoutHandler.removeCallbacksAndMessages(null)
        animate().cancel()
        printAnimationCancelLog(tagName, this)
        // Lasts 200 ms when fast and 600 ms otherwise, with no start delay.
        AnimatorParams(if (fast) 200L else 600L).setStartDelay(0).setAlpha(if (switchToShow) 1f else 0f)
            .also {
                animate().alpha(it.alpha).setDuration(it.duration).setStartDelay(it.startDelay)
                    .withStartAction {
                        printAnimationStartLog(tagName, this@FloatingPlayerPtzPanel, it)
                        // Makes a GONE panel visible again so that a fade-in can be seen.
                        visibility = View.VISIBLE
                    }
                    .withEndAction {
                        printAnimationEndLog(tagName, this@FloatingPlayerPtzPanel, it)
                        // A finished fade-in re-arms the auto-hide countdown, and a finished
                        // fade-out removes the panel from layout.
                        if (switchToShow) fadeout() else visibility = View.GONE
                    }.start()
            }
    }

    private fun cancelFadeout() {
        animate().cancel()
        printAnimationCancelLog(tagName, this)
        ptzFadeoutHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Starts the auto-hide countdown as soon as the panel is attached, provided the guard in
     * fadeout() passes.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        fadeout()
    }

    fun fadeout() {
        // Does nothing while a finger is down or when the panel is already GONE or fully
        // transparent.
        if (!isTouchOnPanel && visibility != View.GONE && alpha != 0f) {
            cancelFadeout()
            // Waits 10000 ms, then fades over 600 ms, so the panel disappears about 10.6 s after
            // the last interaction.
            ptzFadeoutHandler.postDelayed({
                AnimatorParams(600).setAlpha(0f).setStartDelay(0)
                    .also {
                        animate().alpha(it.alpha).setDuration(it.duration).setStartDelay(it.startDelay)
                            .withStartAction { printAnimationStartLog(tagName, this, it) }
                            .withEndAction {
                                printAnimationEndLog(tagName, this, it)
                                visibility = View.GONE
                            }.start()
                    }
            }, 10000)
        }
    }

    fun zoom(zoomIn: Boolean, start: Boolean? = null) {
        // A null start means a tap: the zoom runs for 500 ms and then stops. The stop is posted
        // with View.postDelayed rather than ptzFadeoutHandler, so cancelFadeout() does not cancel
        // it.
        if (start == null) {
            // Single tap: start zooming, then stop after 500 ms
            zoom(zoomIn, true)
            postDelayed({ zoom(zoomIn, false) }, 500)
        } else {
            if (zoomIn) {
                ptzController.zoom(if (start) PtzZoomControl.IN_START else PtzZoomControl.IN_STOP)
            } else {
                ptzController.zoom(if (start) PtzZoomControl.OUT_START else PtzZoomControl.OUT_STOP)
            }
        }
    }

    /**
     * The direction pad and zoom buttons use raw touch listeners so that press and release map to
     * start and stop; home uses a plain click.
     */
    private fun initOnClickEvent() = ptzPanelBinding.run {
        floatingPlayerOsdPtzPanel.setOnTouchListener { view, motionEvent -> performPTZPanelTouch(view, motionEvent) }
        floatingPlayerOsdPtzPanelHome.setOnClickListener { performPTZHomeClick() }
        floatingPlayerOsdZoomIn.setOnTouchListener(::performZoomInTouch)
        floatingPlayerOsdZoomOut.setOnTouchListener(::performZoomOutTouch)
    }

    private fun performPTZPanelTouch(view: View, event: MotionEvent): Boolean {
        // Move and other events are consumed but ignored. Returning true on ACTION_DOWN is what
        // keeps the later UP/CANCEL coming to this view.
        if (!arrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL).contains(event.action)) return true
        val isDown = event.action == MotionEvent.ACTION_DOWN
        val viewWidth = view.width
        val x = event.x
        val y = event.y
        if (isDown) {
            // The panel is split by its diagonals into four direction triangles
            ptzDirectStart = when {
                // Both diagonals use the view width. With width 100, a touch at (70,20) gives UP,
                // (20,70) gives LEFT, and (80,60) fails the first three tests and falls to RIGHT.
                // Points exactly on a diagonal go to the earlier branch.
                x >= y && x + y <= viewWidth -> PtzMoveDirection.UP
                x <= y && x + y >= viewWidth -> PtzMoveDirection.DOWN
                x < y && x + y < viewWidth -> PtzMoveDirection.LEFT
                else -> PtzMoveDirection.RIGHT
            }
        }
        ptzPanelBinding.run {
            // A release with no recorded press leaves ptzDirectStart null and takes the early
            // return below, so the OSD and fade state are not touched.
            when (ptzDirectStart) {
                PtzMoveDirection.UP -> {
                    floatingPlayerOsdPtzPanelUp.setImageResource(if (isDown) R.drawable.bt_ptz_up_press else R.drawable.bt_ptz_up)
                    ptzController.move(if (isDown) PtzMoveDirection.UP_START else PtzMoveDirection.UP_STOP)
                }
                PtzMoveDirection.DOWN -> {
                    floatingPlayerOsdPtzPanelDown.setImageResource(if (isDown) R.drawable.bt_ptz_down_press else R.drawable.bt_ptz_down)
                    ptzController.move(if (isDown) PtzMoveDirection.DOWN_START else PtzMoveDirection.DOWN_STOP)
                }
                PtzMoveDirection.LEFT -> {
                    floatingPlayerOsdPtzPanelLeft.setImageResource(if (isDown) R.drawable.bt_ptz_left_press else R.drawable.bt_ptz_left)
                    ptzController.move(if (isDown) PtzMoveDirection.LEFT_START else PtzMoveDirection.LEFT_STOP)
                }
                PtzMoveDirection.RIGHT -> {
                    floatingPlayerOsdPtzPanelRight.setImageResource(if (isDown) R.drawable.bt_ptz_right_press else R.drawable.bt_ptz_right)
                    ptzController.move(if (isDown) PtzMoveDirection.RIGHT_START else PtzMoveDirection.RIGHT_STOP)
                }
                else -> return true
            }
        }
        // Runs after the move command so that a press hides the OSD and a release re-arms the
        // fade.
        showHideOSDForPTZPress(event.action)
        return true
    }

    private fun performPTZHomeClick() {
        // Set around the OSD hide in the same way as a press; it is cleared again before fadeout()
        // so the countdown restarts.
        isTouchOnPanel = true
        floatingPlayer.osd.hide(true)
        isTouchOnPanel = false
        fadeout()
        // HOME is a single command with no matching stop.
        ptzController.move(PtzMoveDirection.HOME)
    }

    private fun performZoomInTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                showHideOSDForPTZPress(event.action)
                // A press swaps in the pressed background and starts zooming, and a release or
                // cancel restores it and sends the stop, so zooming lasts as long as the touch.
                view.setBackgroundResource(R.drawable.bt_zoom_press)
                zoom(true, true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                showHideOSDForPTZPress(event.action)
                view.setBackgroundResource(R.drawable.bt_zoom)
                zoom(true, false)
            }
        }
        return true
    }

    private fun performZoomOutTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                showHideOSDForPTZPress(event.action)
                view.setBackgroundResource(R.drawable.bt_zoom_out_press)
                zoom(false, true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                showHideOSDForPTZPress(event.action)
                view.setBackgroundResource(R.drawable.bt_zoom_out)
                zoom(false, false)
            }
        }
        return true
    }

    private fun showHideOSDForPTZPress(eventAction: Int) {
        // Cancels any pending or running fade first so that a countdown armed earlier cannot hide
        // the panel in the middle of a press.
        cancelFadeout()
        when (eventAction) {
            MotionEvent.ACTION_DOWN -> {
                isTouchOnPanel = true
                floatingPlayer.osd.hide(true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isTouchOnPanel = false
                // Clearing the flag before calling fadeout() is required, or its guard would skip
                // scheduling the fade.
                fadeout()
            }
        }
    }
}

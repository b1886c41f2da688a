/*
 * A player container that switches a fullscreen mode by collapsing the views around it. Setting
 * isFullscreen runs a fixed sequence: it starts height animations on the time picker container,
 * control panel, toolbar and toolbar shadow, sets its own height and the Activity's orientation,
 * and then sets the direction of every registered animation. Each animation is built lazily on
 * first use, capturing its view's current height as the expanded size and adding itself to the
 * animations set. A shared listener shows a view when an expand starts, hides it when a collapse
 * ends, and then relays out the grid.
 */
package com.zalvono.dscam.views

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout
import com.zalvono.dscam.R
import com.zalvono.dscam.utils.SynoUtils

class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val animations = HashSet<TransitionAnimation>()
    /**
     * These lookups walk up the parent chain or go through the Activity on first access, so the
     * view must be attached by then; a missing view or a non-Activity context throws at the !!.
     */
    private val playerControlPanelLayout by lazy { (parent as? ViewGroup)?.findViewById<View>(R.id.player_control_panel_layout)!! }
    private val restViewsLayout by lazy { (parent?.parent?.parent as? ViewGroup)?.findViewById<View>(R.id.time_picker_container)!! }
    private val toolbarLayout by lazy { (context as? Activity)?.findViewById<View>(R.id.download_toolbar)!! }
    private val toolbarShadowLayout by lazy { (context as? Activity)?.findViewById<View>(R.id.toolbar_shadow)!! }
    private val gridView: PlayerGridView?
        get() = findViewById<MultiPlayerView>(R.id.layout_player_items)?.gridView

    var isFullscreen = false
        set(fullscreen) {
            field = fullscreen
            updateRestViews()
            updatePlayerControlPanel()
            updatePlayerViewLayout()
            updateToolBar()
            updateToolBarShadow()
            updateActivitySetting()
            updateAnimations()
        }

    /**
     * Touches reach only shadowView, and only while it is visible; otherwise they are reported
     * unhandled and no child sees them.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val shadowView = findViewById<View>(R.id.shadowView)
        return if (shadowView.visibility == View.VISIBLE) shadowView.dispatchTouchEvent(ev) else false
    }

    /**
     * The expanded height is taken from the panel at first access, so it must already be laid out;
     * a zero height then would make both directions animate from 0 to 0.
     */
    private val playerControlPanelAnimation by lazy {
        playerControlPanelLayout.run {
            generateAnimationOfView(this, ViewParams(height, width), ViewParams(0, width))
        }
    }

    private val restViewsAnimation by lazy {
        restViewsLayout.run {
            generateAnimationOfView(this, ViewParams(height, width), ViewParams(0, width))
        }
    }

    private val toolbarAnimation by lazy {
        toolbarLayout.run {
            generateAnimationOfView(this, ViewParams(height, width), ViewParams(0, width))
        }
    }

    private val toolbarShadowAnimation by lazy {
        toolbarShadowLayout.run {
            generateAnimationOfView(this, ViewParams(height, width), ViewParams(0, width))
        }
    }

    /**
     * This runs after the startAnimation calls, which still works because forward is read on every
     * frame in applyTransformation.
     */
    private fun updateAnimations() {
        animations.forEach { it.forward = isFullscreen }
    }

    private fun updateToolBar() = toolbarLayout.startAnimation(toolbarAnimation)

    private fun updateToolBarShadow() = toolbarShadowLayout.startAnimation(toolbarShadowAnimation)

    private fun updateRestViews() = restViewsLayout.startAnimation(restViewsAnimation)

    private fun updatePlayerControlPanel() = playerControlPanelLayout.startAnimation(playerControlPanelAnimation)

    /**
     * layoutParams is supplied by the parent, so this needs the view attached.
     */
    private fun updatePlayerViewLayout() {
        layoutParams.height = if (isFullscreen) 0 else SynoUtils.convertDpToPixel(300f)
        requestLayout()
    }

    /**
     * When the context is not an Activity, the orientation is left unchanged.
     */
    private fun updateActivitySetting() {
        (context as? Activity)?.requestedOrientation = if (isFullscreen) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun updateGridView() = gridView?.updateGridLayout()

    /**
     * Only the height in ViewParams is animated; forward picks collapsing (start to end) or
     * expanding (end to start).
     */
    inner class TransitionAnimation(
        private val view: View,
        private val startViewParams: ViewParams,
        private val endViewParams: ViewParams,
        var forward: Boolean = true,
        duration: Long = 200
    ) : Animation() {

        init {
            setDuration(duration)
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            view.layoutParams.height = getInterpolatedValue(interpolatedTime, startViewParams.height, endViewParams.height)
            view.requestLayout()
        }

        // With start 56 and end 0 at time 0.25, forward gives 56 + 0.25 × (−56) = 42, and backward
        // gives 56 + 0.75 × (−56) = 14, reaching 56 at time 1.
        private fun getInterpolatedValue(interpolatedTime: Float, start: Int, end: Int) = (start + ((if (forward) interpolatedTime else (1 - interpolatedTime)) * (end - start))).toInt()

        // Returning true declares that the animation changes layout bounds, matching the height
        // changes above.
        override fun willChangeBounds() = true
    }

    private fun generateAnimationOfView(
        view: View,
        startViewParams: ViewParams,
        endViewParams: ViewParams
    ) =
        TransitionAnimation(view, startViewParams, endViewParams).apply {
            setAnimationListener(getAnimationListener(view))
            // Storing the animation lets updateAnimations flip its direction. Each lazy property
            // builds one animation, so each view has a single entry.
            animations.add(this)
        }

    private fun getAnimationListener(view: View) = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            // An expanding view must be visible from the start for its growth to show. A
            // collapsing view stays visible until the end.
            if (!isFullscreen) {
                view.visibility = View.VISIBLE
            }
        }

        override fun onAnimationEnd(animation: Animation?) {
            view.visibility = if (isFullscreen) View.GONE else View.VISIBLE
            // This runs once for each animation that finishes, so a full toggle of all four views
            // relays out the grid four times.
            updateGridView()
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    data class ViewParams(val height: Int, val width: Int)
}

/*
 * A timeline bar that wraps a drawing canvas and four control buttons: play/pause, speed, go-to
 * and live. The theme and orientation setters first pass their value to the canvas, then rerun
 * updateView, which redoes padding, background, button visibility and all button colours. The
 * toggle setters restyle only their own button. Focus time and scale are not kept here; they are
 * read from and written to the canvas. Height depends on orientation and enabled state and is
 * applied on attach and on configuration change.
 */
package com.zalvono.svslib.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.svslib.ui.databinding.TimelineBinding
import com.zalvono.svslib.ui.utils.getInflater
import java.util.Date

class TimelineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding by lazy {
        TimelineBinding.inflate(getInflater(), this, true)
    }

    var isDarkTheme: Boolean = false
        set(value) {
            field = value
            binding.timelineCanvas.setDarkTheme(value)
            updateView()
        }

    /**
     * The initializer does not call the setter, so the canvas only learns the orientation on a
     * later assignment.
     */
    var isPortrait: Boolean = SVSUtils.isPortrait()
        set(value) {
            field = value
            binding.timelineCanvas.setPortrait(value)
            updateView()
        }

    /**
     * The pause image is shown while isPlay is true and the play image otherwise.
     */
    var isPlay: Boolean = true
        set(value) {
            field = value
            binding.timelinePlaypauseImg.setImageResource(
                if (isPlay) R.drawable.bt_timeline_pause else R.drawable.bt_timeline_play
            )
        }

    var isSpeedToggle: Boolean = false
        set(value) {
            field = value
            updateSpeedButtonStyle()
        }

    var isLiveView: Boolean = true
        set(value) {
            field = value
            updateLiveButtonStyle()
        }

    /**
     * This shows the button even in landscape, but the next updateView hides it again, because
     * visibility there needs both this flag and portrait.
     */
    var isShowPlayPause: Boolean = true
        set(value) {
            field = value
            binding.timelinePlaypause.visibility = if (value) View.VISIBLE else View.GONE
        }

    var isShowSpeed: Boolean = true
        set(value) {
            field = value
            binding.timelineSpeed.visibility = if (value) View.VISIBLE else View.GONE
        }

    var isShowGoto: Boolean = true
        set(value) {
            field = value
            binding.timelineGoto.visibility = if (value) View.VISIBLE else View.GONE
        }

    var isShowLive: Boolean = true
        set(value) {
            field = value
            binding.timelineLive.visibility = if (value) View.VISIBLE else View.GONE
        }

    lateinit var timelineController: TimelineControllerInterface

    /**
     * Converts between a Date and the canvas's millisecond focus time; for example, Date(0) sets a
     * focus time of 0.
     */
    var focusDate: Date
        get() = Date(binding.timelineCanvas.focusTime)
        set(date) {
            binding.timelineCanvas.setFocusTime(date.time)
        }

    var scale: Float
        get() = binding.timelineCanvas.currentScale
        set(scale) {
            binding.timelineCanvas.setScale(scale)
        }

    /**
     * This is the first access to the lazy binding, so the layout is inflated here. The canvas
     * gets its back reference before the first updateView.
     */
    init {
        binding.timelineCanvas.setTimelineView(this)
        updateView()
    }

    fun setSpeedText(text: String) {
        binding.timelineSpeedText.apply {
            this.text = text
            // Text longer than four characters drops from 12 to 10: "1.5x" stays 12, "0.25x"
            // becomes 10.
            textSize = if (text.length > 4) 10f else 12f
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateLayoutHeight()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null configuration counts as landscape, since the comparison is then false.
        isPortrait = newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT
        updateLayoutHeight()
    }

    /**
     * Top padding follows orientation. In landscape all four buttons are hidden whatever their
     * show flags say.
     */
    private fun updateView() {
        val top = SVSUtils.getDimension(
            if (isPortrait)
                R.dimen.timeline_portrait_top_padding else R.dimen.timeline_landscape_top_padding
        )
        setPadding(0, top, 0, 0)
        updateBackgroundColor()
        binding.apply {
            timelinePlaypause.visibility =
                if (isShowPlayPause && isPortrait) View.VISIBLE else View.GONE
            timelineSpeed.visibility =
                if (isShowSpeed && isPortrait) View.VISIBLE else View.GONE
            timelineGoto.visibility =
                if (isShowGoto && isPortrait) View.VISIBLE else View.GONE
            timelineLive.visibility =
                if (isShowLive && isPortrait) View.VISIBLE else View.GONE
        }
        updateAllButtonsStyle()
        requestLayout()
    }

    private fun updateBackgroundColor() {
        val color = SVSUtils.getColor(
            if (isDarkTheme) R.color.timeline_bg_dark else R.color.timeline_bg
        )
        setBackgroundColor(color)
    }

    private fun updateLayoutHeight() {
        // A disabled view collapses to height 0. The value is written into the existing
        // layoutParams with no requestLayout here, so they must be non-null.
        layoutParams.height = if (isEnabled) {
            SVSUtils.getDimension(
                if (isPortrait)
                    R.dimen.timeline_portrait_height else R.dimen.timeline_landscape_height
            )
        } else 0
    }

    private fun updateAllButtonsStyle() {
        updatePlayPauseButtonStyle()
        updateSpeedButtonStyle()
        updateGotoButtonStyle()
        updateLiveButtonStyle()
    }

    /**
     * Each button's background is cast to GradientDrawable, and a background of any other type
     * throws here.
     */
    private fun updatePlayPauseButtonStyle() {
        binding.timelinePlaypauseImg.setColorFilter(getForegroundColor(false))
        (binding.timelinePlaypauseImg.background as GradientDrawable).setColor(
            getBackgroundColor(false)
        )
    }

    private fun updateSpeedButtonStyle() {
        binding.timelineSpeedText.setTextColor(getForegroundColor(isSpeedToggle))
        (binding.timelineSpeedText.background as GradientDrawable).setColor(
            getBackgroundColor(isSpeedToggle)
        )
    }

    private fun updateGotoButtonStyle() {
        binding.timelineGotoImg.setColorFilter(getForegroundColor(false))
        (binding.timelineGotoImg.background as GradientDrawable).setColor(
            getBackgroundColor(false)
        )
    }

    private fun updateLiveButtonStyle() {
        binding.timelineLiveImg.setColorFilter(getForegroundColor(isLiveView))
        (binding.timelineLiveImg.background as GradientDrawable).setColor(
            getBackgroundColor(isLiveView)
        )
    }

    /**
     * The toggle colour wins over the theme: a toggled button uses it in both themes, and
     * otherwise isDarkTheme picks the dark or normal colour.
     */
    private fun getForegroundColor(isToggle: Boolean): Int {
        return SVSUtils.getColor(
            if (isToggle) {
                R.color.player_control_panel_button_fg_toggle
            } else if (isDarkTheme) {
                R.color.player_control_panel_button_fg_dark
            } else R.color.player_control_panel_button_fg
        )
    }

    private fun getBackgroundColor(isToggle: Boolean): Int {
        return SVSUtils.getColor(if (isToggle) {
            R.color.player_control_panel_button_bg_toggle
        } else if (isDarkTheme) {
            R.color.player_control_panel_button_bg_dark
        } else R.color.player_control_panel_button_bg)
    }
}

/*
 * Base overlay of player controls: it inflates the buttons, routes their clicks to open hooks,
 * keeps the mute state in step with the stored preference, and fades itself in and out. Subclasses
 * supply the fullscreen and loading state and the play/pause button; updateStyle refreshes every
 * button. Show state is carried by both alpha and visibility. toggleShow animates alpha and sets
 * GONE after an exit. A finished entry calls fadeout, which schedules an automatic hide after
 * OSD_DISPLAY_DURATION on a main-looper handler. cancelFadeout clears both the running animation
 * and that pending hide, and toggleShow, fadeout and dismiss call it before changing state.
 */
package com.zalvono.dscam.widgets

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.WidgetPlayerOsdBinding
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.AnimatorParams
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSPrefUtils
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.svslib.ui.utils.SVSUiUtils
import com.zalvono.svslib.ui.utils.getInflater

abstract class PlayerOSD @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle), TagName {
    val binding: WidgetPlayerOsdBinding by lazy { WidgetPlayerOsdBinding.inflate(getInflater(this), this) }
    abstract val isFullscreen: Boolean
    abstract var isLoading: Boolean
    private val osdFadeoutHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    protected open fun needShowFullscreenButton(): Boolean = SVSUtils.isPortrait()
    protected open fun needShowInstantSearchButton(): Boolean = false

    /**
     * While false the player is forced muted without writing the preference; setting it back to
     * true reapplies the stored isMute. The mute button is hidden while this is false.
     */
    var isSoundAvailable: Boolean = true
        set(value) {
            field = value
            if (field) {
                updatePlayerMute(isMute, saveToPref = false)
            } else {
                updatePlayerMute(isMute = true, saveToPref = false)
            }
            updateMuteButton()
        }

    /**
     * Starts from the saved preference and changes only through performMuteClick.
     */
    var isMute: Boolean = SVSPrefUtils.getPlayerMute()
        private set(value) {
            field = value
            // Without sound, the new value is neither applied to the player nor saved, so the
            // player stays muted.
            if (isSoundAvailable) {
                updatePlayerMute(isMute = field)
            }
            updateMuteButton()
        }


    init {
        initOnClickEvent()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starts the auto-hide countdown when attached, unless the overlay is already gone or
        // transparent.
        fadeout()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        updateStyle()
    }

    protected open fun initOnClickEvent() {
        binding.run {
            playerOsdTitle.setOnClickListener { performTitleClick() }
            playerOsdMore.setOnClickListener { performMoreClick() }
            playerOsdPlaypause.setOnClickListener { performPlayPauseClick() }
            playerOsdFullscreen.setOnClickListener { performFullScreenClick() }
            playerOsdMute.setOnClickListener { performMuteClick() }
        }
    }

    protected open fun performTitleClick() {
        LogUtility.i(tagName, "Title clicked")
    }

    protected open fun performMoreClick() {
        LogUtility.i(tagName, "More clicked")
    }

    protected open fun performPlayPauseClick() {
        LogUtility.i(tagName, "PlayPause clicked")
    }

    protected open fun performFullScreenClick() {
        LogUtility.i(tagName, "FullScreen clicked")
    }

    fun performMuteClick() {
        LogUtility.i(tagName, "Mute clicked")
        isMute = !isMute
    }

    open fun updateStyle() {
        updateTimeButton()
        updatePlayPauseButton()
        updateMoreButton()
        updateFullscreenButton()
        updateMuteButton()
        updatePiPButton()
        updateAMEButton()
        updateInstantSearchButton()
    }

    abstract fun updatePlayPauseButton()
    protected open fun updateTimeButton() {}
    protected open fun updateMoreButton() {}

    private fun updateFullscreenButton() {
        setFullscreenImg(isFullscreen)
        binding.playerOsdFullscreen.visibility = if (needShowFullscreenButton()) VISIBLE else GONE
    }

    private fun updateMuteButton() {
        if (isSoundAvailable) {
            setOSDMuteImg(isMute)
        }
        binding.playerOsdMute.visibility = if (isSoundAvailable) VISIBLE else GONE
    }

    private fun updateAMEButton() {
        binding.run {
            // Every restyle re-enables the mute image and makes the button clickable again.
            SVSUiUtils.setViewEnabled(playerOsdMuteImg, true)

            playerOsdMute.isClickable = true
        }
    }

    protected open fun updatePiPButton() {
        binding.floatingPlayerOsdEnterPipMode.visibility = GONE
    }

    protected open fun updateInstantSearchButton() {
        binding.floatingPlayerOsdInstantSearch.visibility = GONE
    }

    /**
     * The base only persists the choice; overriders apply it to a player.
     */
    open fun updatePlayerMute(isMute: Boolean, saveToPref: Boolean = true) {
        if (saveToPref) {
            SVSPrefUtils.setPlayerMute(isMute)
        }
    }

    private fun setFullscreenImg(isFullscreen: Boolean) {
        binding.playerOsdFullscreenImg.setImageResource(if (isFullscreen) R.drawable.bt_osd_out else R.drawable.bt_osd_fullscreen)
    }

    private fun setOSDMuteImg(mute: Boolean) {
        binding.playerOsdMuteImg.setImageResource(if (mute) R.drawable.bt_osd_mute else R.drawable.bt_osd_unmute)
    }

    /**
     * Exact comparisons: midway through an animation neither isShow nor isHide is true, so show()
     * and hide() restart the animation from its start value.
     */
    fun isShow(): Boolean = alpha == 1f
    fun isHide(): Boolean = alpha == 0f

    /** [enter] is the direction show()/hide() ask for; otherwise it comes from visibility, not alpha. */
    open fun toggleShow(fast: Boolean = false, enter: Boolean = visibility == GONE) {
        // Stops a running fade and any pending auto-hide so that two animations never drive alpha
        // at once.
        cancelFadeout()
        // 200 ms when fast, otherwise 600 ms.
        AnimatorParams(if (fast) OSD_HIDE_FAST else OSD_HIDE_SLOW)
                .setAlpha(if (enter) 1f else 0f)
                .setStartDelay(0)
                .apply {
                    animate()
                            .alpha(alpha)
                            .setDuration(duration)
                            .setStartDelay(startDelay)
                            .setUpdateListener { onFadeOutUpdate() }
                            .withStartAction {
                                LogUtility.printAnimationStartLog(tagName, this@PlayerOSD, this)
                                // Jumps alpha to the start value of the chosen direction, so a
                                // toggle interrupted midway replays the full range. The explicit
                                // this@PlayerOSD keeps the assignment on the view rather than on
                                // the apply receiver.
                                this@PlayerOSD.alpha = if (enter) 0f else 1f
                                visibility = VISIBLE
                            }
                            .withEndAction {
                                LogUtility.printAnimationEndLog(tagName, this@PlayerOSD, this)
                                // A completed entry starts the countdown to the automatic hide; a
                                // completed exit removes the view from layout.
                                if (enter) {
                                    fadeout()
                                } else {
                                    visibility = GONE
                                }
                            }
                            .start()
                }
    }

    open fun onFadeOutUpdate() {}

    fun hide(fast: Boolean = false) {
        if (!isHide()) {
            toggleShow(fast, enter = false)
        }
    }

    fun show(fast: Boolean = false) {
        if (!isShow()) {
            toggleShow(fast, enter = true)
        }
    }

    /**
     * Hides at once with no animation; later show() calls then fade in from alpha 0.
     */
    fun dismiss() {
        cancelFadeout()
        visibility = GONE
        alpha = 0f
    }

    open fun fadeout() {
        // There is nothing to fade when the view is already gone or fully transparent.
        if (visibility == GONE) {
            return
        }

        if (alpha == 0f) {
            return
        }

        cancelFadeout()

        // After 10000 ms, alpha fades to 0 over 600 ms and the view is then set to GONE.
        osdFadeoutHandler.postDelayed({
            AnimatorParams(OSD_HIDE_SLOW)
                    .setAlpha(0f)
                    .setStartDelay(0)
                    .apply {
                        animate()
                                .alpha(alpha)
                                .setDuration(duration)
                                .setStartDelay(startDelay)
                                .setUpdateListener { onFadeOutUpdate() }
                                .withStartAction {
                                    LogUtility.printAnimationStartLog(tagName, this@PlayerOSD, this)
                                }
                                .withEndAction {
                                    LogUtility.printAnimationEndLog(tagName, this@PlayerOSD, this)
                                    visibility = GONE
                                }
                                .start()
                    }
        }, OSD_DISPLAY_DURATION)
    }

    protected fun cancelFadeout() {
        animate().cancel()
        LogUtility.printAnimationCancelLog(tagName, this)
        // A null token removes every pending callback on this private handler, which here is only
        // the scheduled fade-out.
        osdFadeoutHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        const val OSD_HIDE_FAST: Long = 200
        const val OSD_HIDE_SLOW: Long = 600
        /**
         * 10 * 1000 ms, so 10 seconds of display before the automatic hide.
         */
        const val OSD_DISPLAY_DURATION: Long = 10 * 1000
    }
}

/*
 * Adapts the player on-screen display for timeline range export: at construction it hides the seek
 * bar, the timeline and the upper-left controls, then dismisses itself. Play/pause and mute go to
 * a TimelinePlayerManager, and fullscreen state goes to the parent PlayerView. Both
 * timelinePlayerManager and playerControlPanel are lateinit, so they must be assigned before any
 * click or update method runs, or the access throws. The view must sit inside a PlayerView,
 * because the parentView cast fails otherwise.
 */
package com.zalvono.dscam.widgets

import android.content.Context
import android.util.AttributeSet
import com.zalvono.dscam.R
import com.zalvono.dscam.timeline.TimelinePlayerManager
import com.zalvono.dscam.views.PlayerControlPanel
import com.zalvono.dscam.views.PlayerView
import com.zalvono.svs.synoplayer.SynoPlayer

class RangeExportPlayerOSD @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : PlayerOSD(context, attrs, defStyle) {

	lateinit var timelinePlayerManager: TimelinePlayerManager

	/**
	 * Keeps no local copy: reads and writes go straight to the parent PlayerView through the
	 * parentView cast.
	 */
	override var isFullscreen: Boolean
		get() {
			return parentView.isFullscreen
		}
		set(value) {
			parentView.isFullscreen = value
		}

	override var isLoading: Boolean = false

	private val parentView: PlayerView
		get() = parent as PlayerView

	lateinit var playerControlPanel: PlayerControlPanel

	init {
		// Customize for timeline range export
		binding.run {
			floatingPlayerOsdSeekBarWrapper.visibility = GONE
			floatingPlayerOsdTimeline.visibility = GONE
			floatingPlayerOsdLeftUpWrapper.visibility = GONE
		}
		dismiss()

	}

	override fun performFullScreenClick() {
		super.performFullScreenClick()
		// Flips the flag held by the parent, then updateStyle redraws for the new state.
		isFullscreen = !isFullscreen
		updateStyle()
	}

	override fun performPlayPauseClick() {
		super.performPlayPauseClick()
		// Passes the inverse of the current state, so a playing manager pauses and a paused one
		// resumes.
		timelinePlayerManager.pauseResume(!timelinePlayerManager.isPlaying)
		cancelFadeout()
	}

	override fun updatePlayerMute(isMute: Boolean, saveToPref: Boolean) {
		// Mute is applied by dropping focus on all players, and unmuting restores it.
		timelinePlayerManager.setAllFocus(!isMute)
	}

	override fun updatePlayPauseButton() {
		binding.playerOsdPlaypause.apply {
			// While the manager is not running, the button is both hidden and unclickable.
			visibility = if (timelinePlayerManager.isRunning) VISIBLE else GONE
			isClickable = timelinePlayerManager.isRunning
		}

		setPlayPauseImg(
			if (timelinePlayerManager.isPlaying) {
				SynoPlayer.PlayerStatus.PLAY
			} else {
				SynoPlayer.PlayerStatus.PAUSE
			}
		)
	}

	override fun updateTimeButton() {
		binding.playerOsdTime.apply {
			visibility = if (timelinePlayerManager.recModel != null) VISIBLE else GONE
		}
	}

	override fun updateMoreButton() {
		// hide more button
		binding.playerOsdMore.visibility = GONE
	}

	private fun setPlayPauseImg(playerStatus: SynoPlayer.PlayerStatus) {
		// The icon shows the action a tap will take: PLAY shows the pause drawable and PAUSE shows
		// the play drawable.
		val img = when (playerStatus) {
			SynoPlayer.PlayerStatus.PLAY -> R.drawable.bt_osd_pause
			SynoPlayer.PlayerStatus.PAUSE -> R.drawable.bt_osd_play
			else -> 0
		}
		binding.playerOsdPlaypauseImg.setImageResource(img)

		// The control panel is told "playing" for every status except PAUSE, including statuses
		// that fall to the else branch above.
		playerControlPanel.setPlayPauseImg(playerStatus != SynoPlayer.PlayerStatus.PAUSE)
	}

}

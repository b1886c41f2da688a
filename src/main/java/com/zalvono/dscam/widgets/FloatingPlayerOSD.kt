/*
 * Acts as the on-screen control overlay for a NewFloatingPlayer: it wires the overlay buttons to
 * player actions, keeps a landscape OSD seek bar and an optional portrait seek bar in step, and
 * recomputes which controls are visible or enabled from the player's mode. init(player) must run
 * before any member that reads floatingPlayer, because that property is lateinit and is read by
 * nearly every getter and update method. updateStyle is the central refresh; toggleShow and
 * performTimelineClick both call it. Seek bar progress is treated as a percentage of the current
 * recording's duration, and isSeekBarScrolling lets a user drag take priority over playback
 * updates.
 */
package com.zalvono.dscam.widgets

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.MainActivity
import com.zalvono.dscam.adapters.swipeable.FloatingPlayerRecPageListAdapter
import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.dscam.models.CameraInfoModel
import com.zalvono.dscam.pip.PIPManager
import com.zalvono.dscam.snapshot.SnapshotPlayerViewerActivity
import com.zalvono.dscam.synoplayer.SVSPlayerBaseConfig
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.dscam.utils.SynoPlayerUtils
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.views.DisableTapSeekBar
import com.zalvono.dscam.views.NewFloatingPlayer
import com.zalvono.dscam.views.PlayerControlPanel
import com.zalvono.dscam.views.SnapshotPreviewView
import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.define.RecDefine
import com.zalvono.svslib.core.model.LoginModel
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSDateUtils
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.svslib.ui.utils.SVSUiUtils

class FloatingPlayerOSD @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : PlayerOSD(context, attrs, defStyle) {
    private lateinit var floatingPlayer: NewFloatingPlayer

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. While it is true,
     * updateSeekBar ignores calls that are not forced, so playback ticks cannot pull the thumb
     * away from the user's finger.
     */
    private var isSeekBarScrolling = false

    override val isFullscreen: Boolean
        get() = floatingPlayer.isFullscreen

    /**
     * The field is assigned before the spinner is toggled, so a read from inside the visibility
     * change already sees the new value.
     */
    override var isLoading: Boolean = false
        set(value) {
            field = value
            floatingPlayer.findViewById<View>(R.id.progress_bar).visibility =
                if (value) View.VISIBLE else View.GONE
        }

    /**
     * Reads from and writes to the portrait bar only, and returns 0 when that bar is absent. A
     * write still reaches the OSD bar through the shared listener once initSeekBar has run,
     * because the listener copies any changed progress to the other bar.
     */
    var seekBarProgress: Int
        get() = portraitSeekBar?.progress ?: 0
        set(progress) {
            portraitSeekBar?.progress = progress
        }

    /**
     * This is looked up again on each access and is null when the layout has no portrait wrapper,
     * so every caller has to use safe calls.
     */
    private val portraitSeekBar: SeekBar?
        get() =
            (floatingPlayer.findViewById<ViewGroup?>(R.id.portrait_seek_bar_wrapper))
                ?.findViewById(R.id.floating_player_seek_bar)

    private val osdSeekBar: DisableTapSeekBar
        get() = binding.floatingPlayerSeekBar.floatingPlayerSeekBar

    /**
     * The player is stored first because initSeekBar and the PTZ panel setup both read
     * floatingPlayer through getters.
     */
    fun init(player: NewFloatingPlayer) {
        this.floatingPlayer = player
        initSeekBar()
        floatingPlayer.ptzPanel.init(player)
    }

    override fun initOnClickEvent() {
        // The base class wiring runs first; the lines below only add the floating-player-specific
        // buttons.
        super.initOnClickEvent()

        binding.floatingPlayerOsdTimeline.setOnClickListener { performTimelineClick() }
        binding.floatingPlayerOsdBack.setOnClickListener { performBackClick() }
        binding.floatingPlayerOsdCollapse.setOnClickListener { performCollapseClick() }
        binding.floatingPlayerOsdPlayNext.setOnClickListener { performPlayNextClick() }
        binding.floatingPlayerOsdPlayPrevious.setOnClickListener { performPlayPreviousClick() }
        binding.floatingPlayerOsdEnterPipMode.setOnClickListener { performPiPClick() }
        binding.floatingPlayerOsdInstantSearch.setOnClickListener { performInstantSearchClick() }
    }

    private fun initSeekBar() {
        // One listener instance serves both bars, so dragging either bar drives the same seek and
        // time-label logic.
        with(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Setting the other bar's progress fires this callback again for that bar. The
                // inequality guards stop the echo after one extra round, because the second call
                // finds both bars already equal.
                if (osdSeekBar.progress != progress) {
                    osdSeekBar.progress = progress
                }
                if (portraitSeekBar?.progress != progress) {
                    portraitSeekBar?.progress = progress
                }
                // fromUser doubles as forceUpdate, so a user drag updates the time label even
                // while isSeekBarScrolling is true. The echoed call has fromUser false and is
                // skipped during a drag.
                updateSeekBar(getTimeMs(progress), progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isSeekBarScrolling = true
                cancelFadeout()
            }

            // The seek happens only when the finger is released, not on every progress change. The
            // OSD then starts fading again after cancelFadeout held it open during the drag.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isSeekBarScrolling = false
                floatingPlayer.timelinePlayerManager.seekTime(getTimeMs(seekBar.progress))
                fadeout()
            }

            // Multiplying before dividing keeps precision in Long arithmetic. For example, a
            // duration of 60000 ms at progress 25 gives 60000 * 25 / 100 = 15000 ms. With no
            // recModel the duration is 0, so any progress maps to 0 ms.
            private fun getTimeMs(progress: Int): Long {
                val duration = floatingPlayer.recModel?.duration ?: 0L
                return duration * progress / 100
            }
        }) {
            osdSeekBar.setOnSeekBarChangeListener(this)
            portraitSeekBar?.setOnSeekBarChangeListener(this)
        }
    }

    override fun toggleShow(isRefreshFadeout: Boolean, enter: Boolean) {
        // The PTZ panel is shown or hidden together with the OSD. This is skipped while the user
        // is touching the panel, so an ongoing PTZ gesture is not cut off.
        if (PrefUtils.isPTZEnabled()) {
            if (!floatingPlayer.ptzPanel.isTouchOnPanel) {
                floatingPlayer.ptzPanel.show(enter, true)
            }
        }

        // Styles are refreshed before the base class shows or hides the overlay, so the controls
        // already have the right state when they appear.
        updateStyle()
        super.toggleShow(isRefreshFadeout, enter)
    }

    override fun updateStyle() {
        super.updateStyle()
        updateErrorMessage()
        updateBackButton()
        updateTimeButton()
        updateCollapseButton()
        updateRecordingButton()
        updateMicIcon()
        updatePlayPauseButton()
        updatePlayPrevNextButton()
        updateTimelineButton()
        updateMoreButton()
        updateSeekBarVisibility()

        floatingPlayer.updatePtzPanel()
    }

    /**
     * If none of the branches match (recording mode, maximized, not fullscreen, landscape), both
     * bars keep whatever visibility they already had.
     */
    fun updateSeekBarVisibility() = with(floatingPlayer) {
        when {
            !isRecMode || !isMaximize -> {
                osdSeekBar.visibility = View.GONE
                portraitSeekBar?.visibility = View.GONE
            }
            isFullscreen -> {
                osdSeekBar.visibility = View.VISIBLE
                portraitSeekBar?.visibility = View.GONE
            }
            SVSUtils.isPortrait() -> {
                osdSeekBar.visibility = View.GONE
                portraitSeekBar?.visibility = View.VISIBLE
            }
        }
    }

    fun updateMicVisibility() {
        binding.floatingPlayerOsdMic.visibility =
            if (floatingPlayer.isStartTwoWayAudio) View.VISIBLE else View.GONE
    }

    private fun updateMoreEnable(enable: Boolean) {
        SVSUiUtils.setViewEnabled(binding.playerOsdMore, enable)
    }

    /**
     * Always writes to osdSeekBar only; the portrait bar stays in step through the shared listener
     * when the value changes.
     */
    fun updateSeekBar(timeMs: Long, progress: Int, forceUpdate: Boolean = false) {
        if (forceUpdate || !isSeekBarScrolling) {
            osdSeekBar.progress = progress
            binding.playerOsdTime.text = SVSDateUtils.convertMilliSecToDurationStr(timeMs)
        }
    }

    override fun fadeout() {
        super.fadeout()
        floatingPlayer.ptzPanel.fadeout()
    }

    /**
     * The thumb drawables are faded in line with this view's current alpha, so the seek thumbs dim
     * along with the rest of the overlay.
     */
    override fun onFadeOutUpdate() {
        setSeekBarThumbAlpha(alpha)
    }

    private fun setSeekBarThumbAlpha(alpha: Float) {
        // The alpha is clamped to 0..1 and then scaled to 0..255; for example, 0.5 gives 127 after
        // truncation. mutate() gives each thumb its own drawable state, so the change does not
        // leak into other drawables that share the same resource.
        val alpha255 = (alpha.coerceIn(0f, 1f) * 255).toInt()
        portraitSeekBar?.thumb?.mutate()?.alpha = alpha255
        osdSeekBar.thumb.mutate().alpha = alpha255
    }

    fun showSnapshot(camName: String, timestamp: Long, bitmap: Bitmap) {
        // The viewer activity starts only from the animation's completion callback, carrying the
        // camera name and timestamp as extras.
        floatingPlayer.findViewById<SnapshotPreviewView>(R.id.snapshot_preview_view).startSnapshotAnimation(bitmap) {
            SynoUtils.startActivityWithFlag(tagName, context, Intent(context, SnapshotPlayerViewerActivity::class.java)
                .putExtra("viewer_cam_name", camName)
                .putExtra("viewer_timestamp", timestamp))
        }
    }

    override fun performFullScreenClick() {
        super.performFullScreenClick()
        floatingPlayer.toggleFullscreenMode()
    }

    override fun performMoreClick() {
        super.performMoreClick()
        // A compact camera model is checked first, so the camera more-window wins over the
        // recording one. When neither applies, no window opens, but the overlay still fades out.
        when {
            floatingPlayer.camModelCompact != null -> {
                FloatingPlayerMoreWindow(floatingPlayer).apply {
                    setData(
                        floatingPlayer.camModelCompact,
                        CameraInfoModel.getInstance(),
                        floatingPlayer.timelinePlayerManager.config as? SVSPlayerBaseConfig,
                        floatingPlayer.timelinePlayerManager.focusDate
                    )
                    updateVisibility()
                    showPopupWindow()
                }
            }
            floatingPlayer.isRecMode -> {
                FloatingPlayerRecMoreWindow(floatingPlayer).apply {
                    setData(floatingPlayer.recModel)
                    showPopupWindow()
                }
            }
        }
        fadeout()
    }

    override fun performTitleClick() {
        super.performTitleClick()
        // The title acts as an alias for whichever of back or collapse is visible. Those two
        // buttons use opposite isOpenFromMultiView conditions, so at most one of them matches
        // here.
        when {
            binding.floatingPlayerOsdBack.visibility == View.VISIBLE -> {
                binding.floatingPlayerOsdBack.performClick()
            }
            binding.floatingPlayerOsdCollapse.visibility == View.VISIBLE -> {
                binding.floatingPlayerOsdCollapse.performClick()
            }
        }
    }

    override fun performPlayPauseClick() {
        super.performPlayPauseClick()
        // The action depends on the status read before toggling. Pausing a playing stream keeps
        // the overlay up, resuming a paused one lets it fade out, and EOF or STOP restarts the
        // recording. All other statuses are ignored.
        when(floatingPlayer.timelinePlayerManager.playerStatus) {
            SynoPlayer.PlayerStatus.PLAY -> {
                floatingPlayer.playPause()
                cancelFadeout()
            }
            SynoPlayer.PlayerStatus.PAUSE -> {
                floatingPlayer.playPause()
                fadeout()
            }
            SynoPlayer.PlayerStatus.EOF, SynoPlayer.PlayerStatus.STOP -> {
                floatingPlayer.playWithRec()
            }
            else -> {}
        }
    }

    fun performTimelineClick() {
        LogUtility.i(tagName, "Timeline clicked")
        // The preference is flipped first and read back afterwards, so the panel and the timeline
        // icon set by updateStyle both reflect the new value.
        PrefUtils.setPlayerControlPanelEnabled(!PrefUtils.isPlayerControlPanelEnabled())
        floatingPlayer.findViewById<PlayerControlPanel>(R.id.player_control_panel)
            .show(PrefUtils.isPlayerControlPanelEnabled(), true)
        updateStyle()
        fadeout()
    }

    private fun performBackClick() {
        LogUtility.i(tagName, "Back clicked")
        floatingPlayer.close()
    }

    private fun performCollapseClick() {
        LogUtility.i(tagName, "Collapse clicked")
        floatingPlayer.minimize()
    }

    private fun performPlayNextClick() {
        LogUtility.i(tagName, "PlayNext clicked")
        // Both previous and next are disabled before switching recordings, so repeated taps cannot
        // queue several switches. They are enabled again when updatePlayPrevNextButton calls
        // setPrevNextBtnEnabled(true).
        setPrevNextBtnEnabled(false)
        floatingPlayer.playNext()
        dismiss()
    }

    private fun performPlayPreviousClick() {
        LogUtility.i(tagName, "PlayPrevious clicked")
        setPrevNextBtnEnabled(false)
        floatingPlayer.playPrevious()
        dismiss()
    }

    private fun performPiPClick() {
        (context as? MainActivity)?.apply {
            if (PIPManager.isPIPModeAvailable) {
                enterPIPMode(true)
            }
        }
    }

    /**
     * The parameter shadows the field, and the only caller passes the field, so both names refer
     * to the same player. The hosting context must be a FragmentActivity because of the casts
     * here.
     */
    private fun showInstantSearchWindow(floatingPlayer: NewFloatingPlayer) {
        InstantSearchPopupWindow(
            context as FragmentActivity,
            floatingPlayer.instantSearchController.instantSearchSelection,
            CamEditDefine.InstantSearchType.getAvailableSearchOptions(
            this.floatingPlayer.camModel?.isFishEye() == true)).apply {
            // Once a selection is applied, the overlay is drawn, fullscreen is left, and a camera
            // opened from the multi-view is replayed live. Only then does the search start, using
            // the applied selection it.
            onApplyListener = {
                floatingPlayer.applyInstantSearchOverlay()

                this@FloatingPlayerOSD.floatingPlayer.updateFullscreenMode(false)

                if (this@FloatingPlayerOSD.floatingPlayer.isOpenFromMultiView) {
                    this@FloatingPlayerOSD.floatingPlayer.camModel?.let { camModel ->
                        this@FloatingPlayerOSD.floatingPlayer.play(camModel, null, true)
                    }
                }
                floatingPlayer.instantSearchController.initiateInstantSearch(
                    this@FloatingPlayerOSD.context as FragmentActivity,
                    it)
            }
            showPopupWindow()
        }
    }

    private fun performInstantSearchClick() {
        // The button works as a toggle: an active search is reset, and otherwise the selection
        // window opens.
        if (floatingPlayer.instantSearchController.isInstantSearchEnabled) {
            floatingPlayer.instantSearchController.reset()
        } else {
            showInstantSearchWindow(floatingPlayer)
            fadeout()
        }
    }

    override fun updatePlayerMute(isMute: Boolean, saveToPref: Boolean) {
        super.updatePlayerMute(isMute, saveToPref)
        // Audio focus and the PiP actions are synced after the base mute handling, so the PiP mute
        // action reflects the new state.
        floatingPlayer.updateAudioFocus(isMute)
        PIPManager.updatePIPActionAndBuild()
    }

    fun setPrevNextBtnEnabled(enable: Boolean) {
        (floatingPlayer.infoListAdapter as? FloatingPlayerRecPageListAdapter).run {
            if (this == null || itemCount == 0) {
                SVSUiUtils.setViewEnabled(binding.floatingPlayerOsdPlayNext, false)
                SVSUiUtils.setViewEnabled(binding.floatingPlayerOsdPlayPrevious, false)
            } else {
                listModel.indexOf(this@FloatingPlayerOSD.floatingPlayer.recModel).let {
                    // Indexes at or below headerCount count as first. For example, with
                    // headerCount 1 and five list entries, index 1 disables previous, and index 4
                    // (size - 1) disables next. If recModel is not in the list, indexOf returns
                    // -1, which counts as first whenever headerCount is zero or more.
                    val isFirst = it <= headerCount
                    val isLast = it == listModel.size - 1
                    SVSUiUtils.setViewEnabled(binding.floatingPlayerOsdPlayNext, enable && !isLast)
                    SVSUiUtils.setViewEnabled(binding.floatingPlayerOsdPlayPrevious, enable && !isFirst)
                }
            }
        }
    }

    private fun updateErrorMessage() {
        val floatingPlayerErrorView = floatingPlayer.findViewById<View>(R.id.floating_player_error_message)

        // Layouts without the error view skip this step entirely.
        if (floatingPlayerErrorView != null) {
            val blockReason = floatingPlayer.blockReason
            when {
                blockReason != null || floatingPlayer.camStatus != SynoPlayerUtils.PlayerStatus.NORMAL -> {
                    floatingPlayerErrorView.visibility = View.VISIBLE
                }
                else -> {
                    floatingPlayerErrorView.visibility = View.GONE
                }
            }
            if (floatingPlayerErrorView.visibility == View.VISIBLE) {
                floatingPlayerErrorView
                    .findViewById<ImageView>(R.id.floating_player_error_message_img)
                    .setImageResource(blockReason?.let {
                        R.drawable.icon_disable_camera_wl
                    } ?: floatingPlayer.camStatus.imgResId)
                floatingPlayerErrorView.findViewById<TextView>(R.id.floating_player_error_message_text).setText(
                    when (blockReason) {
                        NewFloatingPlayer.BlockReason.NO_LIVEVIEW_PRIVILEGE -> R.string.no_privilege_watch_liveview
                        NewFloatingPlayer.BlockReason.DYNAMIC_MASKING -> R.string.dynamic_privacy_masking_singleview_hint
                        null -> floatingPlayer.camStatus.resId
                    })
            }
        }
    }

    /**
     * Back and collapse use opposite conditions on isOpenFromMultiView, so exactly one of the two
     * is visible.
     */
    private fun updateBackButton() {
        binding.floatingPlayerOsdBack.visibility =
            if (floatingPlayer.isOpenFromMultiView) View.VISIBLE else View.GONE
    }

    override fun updateTimeButton() {
        binding.playerOsdTime.visibility =
            if (floatingPlayer.isRecMode) View.VISIBLE else View.GONE
    }

    private fun updateCollapseButton() {
        binding.floatingPlayerOsdCollapse.visibility =
            if (!floatingPlayer.isOpenFromMultiView) View.VISIBLE else View.GONE
    }

    private fun updateRecordingButton() = with(floatingPlayer) {
        // When camModelCompact exists, its result is never null, so the recModel branch is reached
        // only when there is no compact camera model. The indicator then compares the recording's
        // status against the RECORDING ordinal.
        val isRecording = camModelCompact?.let { camModel ->
            timelinePlayerManager.isLiveView && camModel.isRecording()
        } ?: recModel?.let { recModel ->
            recModel.status == RecDefine.RecStatus.RECORDING.ordinal
        } ?: false
        binding.floatingPlayerOsdRecording.visibility =
            if (isRecording) View.VISIBLE else View.GONE
    }

    private fun updateMicIcon() = with(floatingPlayer) {
        // Without a compact camera model the mic icon is left untouched, so it keeps its previous
        // visibility.
        if (camModelCompact != null) {
            binding.floatingPlayerOsdMic.visibility =
                if (isStartTwoWayAudio) View.VISIBLE else View.GONE
        }
    }

    override fun updatePlayPauseButton() {
        when(floatingPlayer.timelinePlayerManager.playerStatus) {
            // Only these three statuses enable play/pause on the OSD button, the sliding panel and
            // the control panel together.
            SynoPlayer.PlayerStatus.PLAY, SynoPlayer.PlayerStatus.PAUSE, SynoPlayer.PlayerStatus.EOF -> {
                binding.playerOsdPlaypause.apply {
                    visibility = View.VISIBLE
                    isClickable = true
                }
                SVSUiUtils.setViewEnabled(floatingPlayer.findViewById(R.id.floating_player_sliding_panel_playpause), true)
                floatingPlayer.playerControlPanel.setPlayPauseEnabled(true)
            }
            else -> {
                binding.playerOsdPlaypause.apply {
                    // INVISIBLE rather than GONE keeps the button's layout space, so neighbouring
                    // controls do not shift while the player is in another state.
                    visibility = View.INVISIBLE
                    isClickable = true
                }
                SVSUiUtils.setViewEnabled(floatingPlayer.findViewById(R.id.floating_player_sliding_panel_playpause), false)
                floatingPlayer.playerControlPanel.setPlayPauseEnabled(false)
            }
        }
        setPlayPauseImg(floatingPlayer.timelinePlayerManager.playerStatus)
    }

    private fun updatePlayPrevNextButton() {
        binding.floatingPlayerOsdPlayPrevious.visibility =
            if (floatingPlayer.isRecMode) View.VISIBLE else View.GONE
        binding.floatingPlayerOsdPlayNext.visibility =
            if (floatingPlayer.isRecMode) View.VISIBLE else View.GONE

        // Enabling is computed only for the recording-page adapter. With another adapter, the
        // buttons keep their current enabled state.
        if (floatingPlayer.infoListAdapter is FloatingPlayerRecPageListAdapter) {
            setPrevNextBtnEnabled(true)
        }
    }

    override fun updatePiPButton() {
        binding.floatingPlayerOsdEnterPipMode.visibility =
            if (PIPManager.isPIPModeAvailable && PIPManager.isPlayerModeSupportPiPMode) View.VISIBLE else View.GONE
    }

    override fun updateInstantSearchButton() {
        setInstantSearchImg(floatingPlayer.instantSearchController.isInstantSearchEnabled)
        binding.floatingPlayerOsdInstantSearch.visibility =
            if (needShowInstantSearchButton()) View.VISIBLE else View.GONE
    }

    private fun updateTimelineButton() {
        setTimelineImg(PrefUtils.isPlayerControlPanelEnabled())
        binding.floatingPlayerOsdTimeline.visibility =
            if (floatingPlayer.isFullscreen && floatingPlayer.camModelCompact != null)
                View.VISIBLE else View.GONE
    }

    override fun updateMoreButton() {
        // enable state depends on the player mode (recording | live view | playback)
        val enable = when {
            // recording
            floatingPlayer.isRecMode -> true
            // if ptz panel is shown and is enable
            // more need to be enable also
            floatingPlayer.isLiveView && floatingPlayer.isPTZInfoReady && floatingPlayer.camModelCompact?.isAllowToPlay == true -> true
            // live view without ptz, or no recording, doesn't have more
            floatingPlayer.isLiveView || floatingPlayer.camStatus == SynoPlayerUtils.PlayerStatus.NO_RECORDING -> false
            else -> true
        }
        updateMoreEnable(enable)

        // Visibility is decided separately from the enabled state: only notification mode without
        // a camera model hides the button.
        if (floatingPlayer.isNotificationMode && floatingPlayer.notificationCamModel == null) {
            binding.playerOsdMore.visibility = View.GONE
        } else {
            binding.playerOsdMore.visibility = View.VISIBLE
        }
    }

    override fun needShowFullscreenButton(): Boolean {
        if (!super.needShowFullscreenButton()) {
            return false
        }
        // A player opened from the multi-view shows the fullscreen button only while instant
        // search is active.
        if (floatingPlayer.isOpenFromMultiView && !floatingPlayer.instantSearchController.isInstantSearchEnabled) {
            return false
        }
        return true
    }

    override fun needShowInstantSearchButton(): Boolean {
        // All four checks must pass: camera mode, a camera for which isSynoCam is true, playback
        // allowed for the login, and the camera's PLAYBACK privilege. A null camModel fails both
        // of its checks.
        return floatingPlayer.isCamMode &&
                floatingPlayer.camModel?.isSynoCam == true &&
                LoginModel.allowPlayback &&
                floatingPlayer.camModel?.hasPrivilege(CamDefine.CamPrivilege.PLAYBACK) == true
    }

    private fun setInstantSearchImg(isToggled: Boolean) {
        binding.floatingPlayerOsdInstantSearchImg.setImageResource(
            if (isToggled) R.drawable.icon_instant_search_active else R.drawable.icon_instant_search
        )
    }

    private fun setTimelineImg(isToggled: Boolean) {
        binding.floatingPlayerOsdTimelineImg.setImageResource(
            if (isToggled) R.drawable.bt_osd_timeline_press else R.drawable.bt_osd_timeline
        )
    }

    private fun setPlayPauseImg(status: SynoPlayer.PlayerStatus) {
        // The sliding-panel image is optional in the layout, but the OSD image below is looked up
        // without a null check and so must exist.
        floatingPlayer.findViewById<ImageView>(R.id.floating_player_sliding_panel_playpause_img)?.let {
            it.setImageResource(when (status) {
                SynoPlayer.PlayerStatus.PLAY -> R.drawable.floating_player_panel_pause
                SynoPlayer.PlayerStatus.PAUSE -> R.drawable.floating_player_panel_play
                SynoPlayer.PlayerStatus.EOF -> R.drawable.floating_player_panel_replay
                else -> R.drawable.floating_player_panel_pause
            })
        }
        floatingPlayer.findViewById<ImageView>(R.id.player_osd_playpause_img).setImageResource(
            when (status) {
                SynoPlayer.PlayerStatus.PLAY -> R.drawable.bt_osd_pause
                SynoPlayer.PlayerStatus.PAUSE -> R.drawable.bt_osd_play
                SynoPlayer.PlayerStatus.EOF -> R.drawable.bt_osd_replay
                else -> 0
            }
        )
        // The control panel receives true for every status except PAUSE.
        floatingPlayer.playerControlPanel.setPlayPauseImg(status != SynoPlayer.PlayerStatus.PAUSE)
    }
}

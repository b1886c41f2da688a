/*
 * Plays recordings from one or more cameras in a shared multi-player view, starting from an
 * optional time, and keeps each slot's mask, loading spinner and status in step with a timeline
 * player manager. Players are attached in onViewCreated. The selected cameras and start date go to
 * the manager only on the first resume, while playback and live-data polling restart on every
 * resume and stop on pause. When the manager reports recording configs, each slot is matched by
 * camera id and then either gets new web-socket parameters, is seeked in place, or is restarted
 * through playVideo. Player status callbacks then clear loading, apply rate, volume and focus, and
 * refresh the OSD and picture-in-picture actions.
 */
package com.zalvono.dscam.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.FragmentRangeExportPlayerViewBinding
import com.zalvono.dscam.debug.DebugUtility
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.dscam.pip.PIPManager
import com.zalvono.dscam.synoplayer.SVSPlayerBaseConfig
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.dscam.utils.SynoPlayerUtils
import com.zalvono.dscam.widgets.RangeExportPlayerOSD
import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svs.synoplayer.SynoPlayerConfig
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import java.util.Date

/**
 * Number of player slots that addPlayers attaches and onStop clears; refreshPlayers can change it
 * together with the manager's playerAmount.
 */
class MultiPlayerFragment(override var cameraAmount: Int = 1) : PlayerFragment() {
    /**
     * Start time in milliseconds; 0 means no start date, so updateCamModel receives null instead
     * of a Date.
     */
    var fromTimeMs: Long = 0
    /**
     * Resolved through CameraDataManager on the first resume; ids with no camera are dropped by
     * mapNotNull, so fewer models than ids can reach the manager.
     */
    var camIds = ArrayList<Int>()

    override val rootLayoutId: Int
        get() = R.layout.fragment_range_export_player_view

    /**
     * Lazy so requireView runs only on first use; touching it before the view exists would throw.
     */
    private val binding by lazy {
        FragmentRangeExportPlayerViewBinding.bind(requireView())
    }

    /**
     * Wired on first access, so isSoundAvailable is read once at that moment and is not recomputed
     * if playerAmount changes later. A control panel is assigned only when present, and its
     * play/pause is enabled first.
     */
    private val osd: RangeExportPlayerOSD by lazy {
        return@lazy binding.playerOsd.apply {
            timelinePlayerManager = this@MultiPlayerFragment.timelinePlayerManager
            isSoundAvailable = this@MultiPlayerFragment.isSoundAvailable()
            this@MultiPlayerFragment.playerControlPanel?.let { panel ->
                panel.setPlayPauseEnabled(true)
                playerControlPanel = panel
            }
        }
    }

    /**
     * Exactly one player: playerAmount 2 gives false, which also forces focus off in
     * onPlayStatusChanged.
     */
    private fun isSoundAvailable(): Boolean {
        return timelinePlayerManager.playerAmount == 1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initOnClickEvent()
        addPlayers()
        playSpeed = 1f
    }

    /**
     * Lives with the fragment instance, so later resumes skip the camera load and only restart
     * playback.
     */
    private var isFirstLoading = true
    override fun onPause() {
        super.onPause()
        // Undoes the timer, playback and polling that onResume starts again.
        timelinePlayerManager.apply {
            removeTimer()
            stop()
            stopPollingLiveData()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume, before play() below, so the listener is in place when
        // playback restarts.
        initTimelineListener()
        timelinePlayerManager.apply {
            // Load the selected cameras only on the first resume
            if (isFirstLoading) {
                isFirstLoading = false
                initFixedAspectRatio(isFullscreen = this@MultiPlayerFragment.isFullscreen)
                updateCamModel(camIds.mapNotNull { CameraDataManager.getInstance().getCameraById(it) },
                    if (fromTimeMs != 0L) Date(fromTimeMs) else null)
            }
            play()
            pollingLiveData()
        }
        updateOSDTitle()
        if (timelinePlayerManager.playerAmount == 1) {
            setInfoBarVisibility(false)
        }
    }

    override fun onStop() {
        super.onStop()
        timelinePlayerManager.releasePlayer(emptySet())

        // Clears the spinner on every slot index up to cameraAmount, so none is left showing when
        // the fragment returns.
        repeat(cameraAmount) {
            setLoading(it, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1001 with RESULT_OK calls refreshPlayers without an amount, which only
        // re-applies the reverse state to the shortcut panel.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            refreshPlayers()
        }
    }

    private fun addPlayers() {
        repeat(cameraAmount) {
            timelinePlayerManager.setPlayerToFragment(this@MultiPlayerFragment,
                index = it,
                onPlayStatusChanged(),
                clearStatus = false)
        }
    }

    /**
     * With a non-null newCameraAmount, the fragment's and the manager's counts are both updated
     * before initPlayers rebuilds the players; with null, only the shortcut panel is synced.
     */
    private fun refreshPlayers(newCameraAmount: Int? = null) {
        newCameraAmount?.let {
            cameraAmount = it
            timelinePlayerManager.playerAmount = newCameraAmount
            timelinePlayerManager.initPlayers()
        }

        shortcutPanel.apply {
            setReverse(isReverse)
        }
    }

    // apply to the player at index
    private fun setPlayerMask(index: Int, snapshot: Bitmap?) {
        multiPlayerView.setPlayerMask(index, snapshot)
    }

    // apply to the player at index. Control the visibility of progressbar
    private fun setLoading(index: Int, isLoading: Boolean) {
        multiPlayerView.setLoading(index, isLoading)
    }

    private fun setPlayerStatus(index: Int, status: SynoPlayerUtils.PlayerStatus) {
        multiPlayerView.setPlayerStatus(index, status)
    }

    private fun setInfoBarVisibility(isVisible: Boolean) {
        multiPlayerView.setInfoBarVisibility(isVisible)
    }

    private fun initOnClickEvent() {
        setTopContainerOnClick()
    }

    private fun setTopContainerOnClick() {
        binding.topContainer.setOnClickListener { osd.toggleShow() }
    }

    private fun initTimelineListener() {
        // Non-null configs are matched per camera. Null configs give every slot a status from
        // hasRec, then stop playback.
        timelinePlayerManager.setOnPlayListener { configs, hasRec ->
            timelinePlayerManager.removeTimer()
            configs?.let {
                // Stays true unless performConfigFromTimeline finished for at least one slot; in
                // that case nothing else clears the OSD loading state, so it is cleared here.
                var isNoRecForAll = true
                repeat(timelinePlayerManager.playerAmount) { index ->
                    timelinePlayerManager.getCamModel(index)?.let camModel@{ camModel ->
                        val camId = camModel.id
                        try {
                            // A missing config throws NoSuchElementException to reach the catch.
                            // The catch also takes any exception from performConfigFromTimeline,
                            // so a slot already set to NORMAL can end as NO_RECORDING. Slots with
                            // camId -1 keep their status.
                            configs.find { config -> config.camId == camId }?.let { config ->
                                performConfigFromTimeline(index, config)
                                isNoRecForAll = false
                            }
                                ?: throw NoSuchElementException()
                        } catch (e: Exception) {
                            // If can't find recording data for this camera, mark it as having no recording.
                            if (camId != -1) {
                                setPlayerStatus(index, SynoPlayerUtils.PlayerStatus.NO_RECORDING)
                            }
                        }
                    }
                }
                if (isNoRecForAll) {
                    osd.isLoading = false
                }
            } ?: repeat(timelinePlayerManager.playerAmount) { index ->
                val playerStatus = when (hasRec) {
                    true -> SynoPlayerUtils.getPlayerStatus(timelinePlayerManager.getCamModel(index))
                    else -> SynoPlayerUtils.PlayerStatus.NO_RECORDING
                }
                setPlayerStatus(index, playerStatus)
            }.also {
                timelinePlayerManager.stop()
                osd.isLoading = false
            }
            // Runs after both branches.
            osd.updateStyle()
        }
    }

    private fun performConfigFromTimeline(index: Int, config: SVSPlayerBaseConfig) {
        // True only when the manager's current config is an SVSPlayerBaseConfig for the same
        // camera; a null or other config type gives false.
        val isSinglePlayer = (timelinePlayerManager.config as? SVSPlayerBaseConfig)?.camId == config.camId
        setPlayerStatus(index, SynoPlayerUtils.PlayerStatus.NORMAL)
        // Three paths. Web-socket streaming allowed, running and same camera: update the stream
        // parameters, showing the current frame as a mask with a spinner only when the recording
        // changes. Same recording and running: seek. Otherwise: full playVideo.
        if (SVSPkgVersionUtils.isAllowWebSocketStreaming() && timelinePlayerManager.isRunning && isSinglePlayer) {
            if (!isSameRecAsCurrent(config)) {
                setLoading(index, true)
                setPlayerMaskWithPlayerScreen(index)
            }
            timelinePlayerManager.updateWebSocketParam(config as SynoPlayerConfig)
        } else if (isSameRecAsCurrent(config) && timelinePlayerManager.isRunning) {
            timelinePlayerManager.seekTime(config.seekTimeMs)
        } else {
            playVideo(index, config)
        }
    }

    private fun setPlayerMaskWithPlayerScreen(index: Int) {
        setPlayerMask(index, timelinePlayerManager.getSnapshotImg())
    }

    /**
     * The config's snapshot, if any, masks the slot until the PLAY status clears it.
     */
    private fun playVideo(index: Int, config: SVSPlayerBaseConfig) {
        val snapshotImg = config.snapshot
        snapshotImg?.let { img ->
            setPlayerMask(index, img)
        }
        osd.updateStyle()
        timelinePlayerManager.apply {
            setHWDecodeEnabled(PrefUtils.isSettingHWDecodeEnabled(), index)
            setDebugInfoEnabled(PrefUtils.isShowCameraAdvanceInfo(), index)
            // The listener is set before play so the first status change reaches it.
            setEventListener(onPlayStatusChanged())
            setLoading(index, true)
            play(config as SynoPlayerConfig, index)
        }
    }

    /**
     * Returns a new lambda on each call. The slot index is looked up from the reporting player.
     * Focus needs a single player and an unmuted OSD.
     */
    private fun onPlayStatusChanged(): (SynoPlayer, SynoPlayer.PlayerStatus) -> Unit = { player, status ->
        LogUtility.d(tagName, "player status: ${status.name}, focusDate: ${timelinePlayerManager.focusDate}")
        osd.isLoading = false
        val isFocus = isSoundAvailable() && !osd.isMute
        when (status) {
            SynoPlayer.PlayerStatus.PLAY -> {
                // hide loading and progressBar
                setLoading(timelinePlayerManager.getIndexOfPlayer(player), false)
                setPlayerMask(timelinePlayerManager.getIndexOfPlayer(player), null)
                timelinePlayerManager.setTimerIfNeeded(player)
                timelinePlayerManager.initFixedAspectRatio(isFullscreen = isFullscreen, player = player)
                // Rate, volume and focus are applied only when the manager's config is an
                // SVSPlayerBaseConfig; a null config skips them.
                timelinePlayerManager.config?.let { config ->
                    if (config is SVSPlayerBaseConfig) {
                        LogUtility.d(tagName, "player config: ${timelinePlayerManager.config?.url}")
                        timelinePlayerManager.setPlayRate(timelinePlayerManager.playSpeed, player)
                        timelinePlayerManager.setAudioVolume(player)
                        timelinePlayerManager.setFocus(isFocus, player)
                    }
                }
                // When web sockets are force-disabled in debug settings, reverse playback is
                // switched off once playing starts.
                if (DebugUtility.isForceDisableWebSocket()) {
                    toggleReverse(false)
                }
            }
            // PAUSE only drops the timer; other statuses just refresh the OSD and PIP actions
            // below.
            SynoPlayer.PlayerStatus.PAUSE -> timelinePlayerManager.removeTimer()
            else -> {}
        }
        osd.updateStyle()
        PIPManager.updatePIPActionAndBuild()
    }

    /**
     * isNoMoreAction is reset before the manager toggles direction.
     */
    private fun toggleReverse(isToggled: Boolean) {
        timelinePlayerManager.apply {
            isNoMoreAction = false
            toggleReverse(isToggled)
        }
    }

    /**
     * A live-view config never counts as the same recording, so it never takes the seek path.
     */
    private fun isSameRecAsCurrent(config: SVSPlayerBaseConfig): Boolean {
        return !config.isLiveView && timelinePlayerManager.isSameMediaUrl(config as SynoPlayerConfig)
    }

    private fun updateOSDTitle() {
        // More than one player shows the multi-view string; otherwise the first camera's name, or
        // an empty title when it has no model.
        osd.findViewById<TextView>(R.id.player_osd_title).text =
            if (timelinePlayerManager.playerAmount > 1) {
                getString(R.string.str_multiple_liveview)
            } else {
                timelinePlayerManager.getCamModel()?.name ?: ""
            }
    }

    /**
     * Always false, so aspect ratio handling here always takes the non-fullscreen path.
     */
    private val isFullscreen: Boolean
        get() = false
}

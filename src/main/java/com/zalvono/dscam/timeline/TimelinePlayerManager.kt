/*
 * Wraps one or more SynoPlayer instances and a TimelineController into a single facade that
 * timeline screens drive. Player-level calls such as play, seek, pause, focus, aspect ratio and
 * reverse go to the players, either to the first one or to each one, while timeline navigation,
 * queries, timers and range selection are forwarded to the controller. Per-player camera and
 * recording models are kept in a map keyed by player instance, so rebuilding the players through
 * initPlayers also drops those models. Most single-player accessors assume at least one player
 * exists.
 */
package com.zalvono.dscam.timeline

import android.graphics.Bitmap
import android.media.AudioManager
import android.view.View
import android.view.ViewGroup

import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svs.synoplayer.SynoPlayerConfig
import com.zalvono.dscam.fragments.PlayerFragment
import com.zalvono.dscam.misc.App
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.preferences.MultiViewSharedPreference
import com.zalvono.dscam.synoplayer.SVSPlayerBaseConfig
import com.zalvono.dscam.utils.PackageVersionUtils
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.model.RecModel
import com.zalvono.svslib.core.model.SVSManager
import com.zalvono.svslib.core.util.LogUtility

import java.util.Date

/**
 * When no players are passed in, the init block creates playerAmount new ones. A playerAmount of 0
 * leaves the list empty, and every accessor that goes through firstPlayer then throws
 * NoSuchElementException.
 */
@Suppress("LargeClass")
class TimelinePlayerManager @JvmOverloads constructor(
        val timelineController: TimelineController,
        var playerAmount: Int = 1,
        private val players: ArrayList<SynoPlayer> = arrayListOf()) :
        TagName {

    /**
     * Kept so that setRangeStartTime and setRangeStopTime can detach and reattach the same
     * listener around their assignments.
     */
    private var rangeTimeChangedListener: TimelineRangeTimeChangedListener? = null
    private var rangeTimeSelectEndListener: TimelineRangeTimeSelectEndListener? = null
    /**
     * Keyed by player instance rather than index, so entries belong to the exact SynoPlayer
     * objects now in players; initPlayers clears it because new instances would never match the
     * old keys.
     */
    private val playerDataMap = HashMap<SynoPlayer, PlayerData>()
    /**
     * Starts from the controller's global speed. The getter returns 1 in live view, or when the
     * sync check fails, without touching the stored value.
     */
    var playSpeed: Float = TimelineController.getGlobalPlaySpeed()
        get() {
            // Live view always plays at 1x; 32x without WebSocket streaming is reset to 1x after this read
            val result = if (!isLiveView && PackageVersionUtils.isSlaveRecLogSyncRemoved()) {
                if (field == 32f &&
                        !PackageVersionUtils.isAllowWebSocketStreaming()) {
                    LogUtility.d(tagName, "play speed(=$field) change to default then returns")
                    field.also { field = 1f }
                } else {
                    LogUtility.d(tagName, "play speed(=$field) returns")
                    field
                }
            } else {
                LogUtility.d(tagName, "play speed(=$field) returns default, isLive=$isLiveView")
                1f
            }
            return result
        }
        set(value) {
            if (field != value) {
                field = value
                // Reads back through the getter rather than using value, so players get the
                // effective rate: setting 4 during live view stores 4 but sends 1.0 to each
                // player.
                val rate = playSpeed.toDouble()
                players.forEach { player ->
                    player.setRate(rate)
                }
            }
        }

    /**
     * Runs after playSpeed and playerDataMap are initialised, which initPlayers relies on through
     * clearAllPlayerModels.
     */
    init {
        if (players.isEmpty()) {
            initPlayers()
        }
    }

    private val firstPlayer: SynoPlayer
        get() = players.first()

    /**
     * Null when no model was ever stored for the first player, or after the map was cleared.
     */
    private fun getFirstPlayerData() = playerDataMap[firstPlayer]

    val synoPlayer: SynoPlayer
        get() = firstPlayer

    /**
     * The setter updates the first player's existing PlayerData; if there is none, it creates one
     * holding only this value, with camModel and recModel null.
     */
    var notificationCamModel: CamModel?
        get() = getFirstPlayerData()?.notificationCamModel
        set(value) = getFirstPlayerData()?.let { playerData ->
            playerData.notificationCamModel = value
        } ?: Unit.also {
            playerDataMap[firstPlayer] = PlayerData(null, value, null)
        }

    /**
     * Same pattern as notificationCamModel: when the first player has no entry yet, a new
     * PlayerData carries only the recording model.
     */
    var recModel: RecModel?
        get() = getFirstPlayerData()?.recModel
        set(value) = getFirstPlayerData()?.let { playerData ->
            playerData.recModel = value
        } ?: Unit.also {
            playerDataMap[firstPlayer] = PlayerData(null, null, value)
        }

    /**
     * True if any player is running, while isPause, isEOF and the other state flags below reflect
     * only the first player.
     */
    val isRunning: Boolean
        get() = players.any { player -> player.isRunning }

    val isPlaying: Boolean
        get() = players.any { player -> player.isPlaying }

    val isPause: Boolean
        get() = firstPlayer.isPause

    val isEOF: Boolean
        get() = firstPlayer.isEOF

    val isReverse: Boolean
        get() = firstPlayer.isReverse

    val isStop: Boolean
        get() = firstPlayer.isStop

    val isFixedAspectRatio: Boolean
        get() = firstPlayer.isFixedAspectRatio

    val isFocusDateInAction: Boolean
        get() = timelineController.isFocusDateInAction()

    var isNoMoreAction: Boolean
        get() = timelineController.isNoMoreAction
        set(value) {
            timelineController.isNoMoreAction = value
        }
    /**
     * Before the first player has a config, the controller alone decides; afterwards both the
     * player and the controller must report live view.
     */
    var isLiveView: Boolean
        get() = if (firstPlayer.config == null) timelineController.isLiveView
                else firstPlayer.isLiveView && timelineController.isLiveView
        set(value) {
           if(timelineController.isLiveView != value){
               timelineController.isLiveView = value
           }
        }

    val playTimeMs: Long
        get() = firstPlayer.playTimeMs

    val leftQueryBoundDate: Date
        get() = timelineController.leftQueryBoundDate

    val rightQueryBoundDate: Date
        get() = timelineController.rightQueryBoundDate

    val playerStatus: SynoPlayer.PlayerStatus
        get() = firstPlayer.playerStatus

    var playMode: TimelineController.PlayMode
        get() = timelineController.playMode
        set(value) {
            timelineController.playMode = value
        }

    val config: SynoPlayerConfig?
        get() = firstPlayer.config

    var focusDate: Date
        get() = timelineController.focusDate
        set(value) {
            timelineController.focusDate = value
        }

    /**
     * Quits and forgets the current players before building playerAmount fresh ones, so calling it
     * again after changing playerAmount resizes the set. Each new player takes the shared retry
     * checker and the saved fixed-aspect preference.
     */
    fun initPlayers() {
        quitPlayers()
        clearAllPlayerModels()
        players.clear()
        for (i in 0 until playerAmount) {
            players.add(
                    SynoPlayer(SVSManager.context).apply {
                        retryChecker = App.getSynoPlayerRetryChecker()
                        isFixedAspectRatio =
                                MultiViewSharedPreference.getInstance().isFixAspectRatio
                    })
        }
    }

    /**
     * Clears every player first and then stops their background threads.
     */
    fun quitPlayers() {
        clearPlayers()
        stopBGThreads()
    }

    private fun clearPlayers() {
        players.forEach { player ->
            player.clear()
        }
    }

    private fun clearAllPlayerModels() {
        playerDataMap.clear()
    }

    /**
     * Stops only the first player's background thread, unlike stopBGThreads.
     */
    fun stopBGThread() {
        synoPlayer.stopBGThread()
    }

    fun stopBGThreads() {
        players.forEach { player ->
            player.stopBGThread()
        }
    }

    /**
     * An out-of-range index, negative included, is logged and returns null instead of throwing.
     */
    fun getPlayer(index: Int = 0): SynoPlayer? {
        var player: SynoPlayer? = null
        try {
            player = players[index]
        } catch (e: IndexOutOfBoundsException) {
            LogUtility.e(this@TimelinePlayerManager.tagName, "Get player Exception", e)
        }
        return player
    }

    /**
     * The default volume is worked out from the chosen player's own config, since default
     * arguments may refer to the earlier player parameter.
     */
    fun setAudioVolume(
            player: SynoPlayer = synoPlayer,
            volume: Int = getAudioVolume(player.config as? SVSPlayerBaseConfig)
    ) {
        player.setVolume(volume)
    }

    /**
     * Gives DEFAULT_AUDIO_VOLUME only when the config's camera has the audio privilege. A null
     * config, a null camera or a missing privilege all give 0, which keeps a camera without audio
     * rights muted.
     */
    fun getAudioVolume(config: SVSPlayerBaseConfig?): Int {
        return config?.camModel?.run {
            if (hasPrivilege(CamDefine.CamPrivilege.AUDIO)) DEFAULT_AUDIO_VOLUME else 0
        } ?: 0
    }

    fun setPlayRate(rate: Float, player: SynoPlayer = synoPlayer) {
        player.setRate(rate.toDouble())
    }

    fun setHWDecodeEnabled(isEnabled: Boolean, index: Int = 0) {
        // Unlike getPlayer, a bad index here throws IndexOutOfBoundsException.
        players[index].isHWDecodeEnabled = isEnabled
    }

    fun setDebugInfoEnabled(isEnabled: Boolean, index: Int = 0) {
        players[index].isDebugInfoEnabled = isEnabled
    }

    /**
     * Gains or abandons transient music audio focus at the system level, then sets the player's
     * own focus. The volume is reapplied only when the player has an SVSPlayerBaseConfig, so a
     * player with no such config keeps its current volume.
     */
    fun setFocus(focus: Boolean, player: SynoPlayer = synoPlayer) {
        val am =
                SVSManager.context.getSystemService(android.content.Context.AUDIO_SERVICE) as AudioManager
        if (!focus) {
            am.abandonAudioFocus(null)
        } else {
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }
        player.setFocus(focus)
        (player.config as? SVSPlayerBaseConfig)?.let { config ->
            setAudioVolume(player, getAudioVolume(config))
        }
    }

    fun setAllFocus(focus: Boolean) {
        players.forEach { player ->
            setFocus(focus, player)
        }
    }

    fun setEventListener(eventListener: (SynoPlayer, SynoPlayer.PlayerStatus) -> Unit, player: SynoPlayer = synoPlayer) {
        // Existing status listeners are removed first, so each call leaves exactly one listener on
        // the player.
        player.clearPlayerStatusListener()
        player.addPlayerStatusListener(eventListener)
    }

    fun setRetryListener(retryListener: () -> Boolean, player: SynoPlayer = synoPlayer) {
        player.retryListener = retryListener
    }

    fun getSnapshotImg(player: SynoPlayer = synoPlayer): Bitmap? {
        return player.getSnapshot()
    }

    @JvmOverloads
    fun setPlayerData(
            index: Int,
            camModel: CamModel? = null,
            notificationCamModel: CamModel? = null,
            recModel: RecModel? = null
    ) {
        // A bad index is caught and logged, and the map is left unchanged.
        try {
            playerDataMap[players[index]] = PlayerData(camModel, notificationCamModel, recModel)
        } catch (e: Exception) {
            LogUtility.e(tagName, "Get player(index=$index) failed Exception", e)
        }
    }

    @JvmOverloads
    fun updateCamModel(
            camList: List<CamModel>? = null,
            date: Date? = null,
            isFromNoti: Boolean = false
    ) {
        // The map is always cleared, even when camList is null; in that case the controller is not
        // updated and every player is left without models.
        clearAllPlayerModels()
        camList?.let { list ->
            timelineController.updateCamModel(list, date)
            for ((index, model) in list.withIndex()) {
                // List position i is paired with players[i] without a bounds check, so the list
                // must not be longer than players. Notification-driven lists go into the
                // notificationCamModel slot and all others into camModel.
                playerDataMap[players[index]] = when {
                    isFromNoti -> PlayerData(null, model, null)
                    else -> PlayerData(model, null, null)
                }
            }
        }
    }

    fun updateRecModel(model: RecModel) {
        // Because the map is cleared first, the setter on recModel always builds a new PlayerData
        // for the first player with only this recording.
        clearAllPlayerModels()
        recModel = model
    }

    fun updateWebSocketParam(config: SynoPlayerConfig) {
        synoPlayer.updateWebSocketParam(config)
    }

    fun playByConfig(index: Int, config: SVSPlayerBaseConfig?) {
        val player = getPlayer(index)
        // Nothing happens unless the player exists, is attached to a view parent and the config is
        // non-null. Reverse, hardware decode and debug-info settings are applied from the
        // controller and the preferences before play starts.
        if (player?.parent != null) {
            config?.let { presetSVSConfig ->
                player.isReverse = timelineController.isPlayerReverse
                player.isHWDecodeEnabled = PrefUtils.isSettingHWDecodeEnabled()
                player.isDebugInfoEnabled = PrefUtils.isShowCameraAdvanceInfo()
                player.play(presetSVSConfig)
            }
        }
    }

    /**
     * A null argument toggles only the first player. true resumes only paused players and false
     * pauses only playing ones, so players already in the requested state are not toggled back.
     */
    fun pauseResume(isBtnPlay: Boolean? = null) {
        isBtnPlay?.let { isEnablePlaying ->
            players.forEach { player ->
                if (!isEnablePlaying && player.isPlaying || isEnablePlaying && player.isPause) {
                    player.pauseResume()
                }
            }
        } ?: synoPlayer.pauseResume()
    }

    /**
     * Players whose index is in whiteListIndices are left untouched. Every other player is resumed
     * and made VISIBLE when showing, or paused and set to GONE when hiding.
     */
    fun showHidePlayer(whiteListIndices: Set<Int>, toShow: Boolean) {
        for (i in 0 until players.size) {
            if (!whiteListIndices.contains(i)) {
                players[i].let { player ->
                    if (toShow && player.isPause || !toShow && player.isPlaying) {
                        player.pauseResume()
                    }
                    player.visibility = if (toShow) View.VISIBLE else View.GONE
                }
            }
        }
    }

    fun setPlayerFixedAspectRatio(isFixAspectRatio: Boolean) {
        players.forEach {
            if (it.parent != null) {
                it.isFixedAspectRatio = isFixAspectRatio
            }
        }
    }

    fun initFixedAspectRatio(isFullscreen: Boolean, player: SynoPlayer = synoPlayer) {
        player.isFixedAspectRatio = PrefUtils.isFixedAspectEnabled(isFullscreen)
    }

    fun toggleFixedAspectRatio(player: SynoPlayer = synoPlayer) {
        player.isFixedAspectRatio = !player.isFixedAspectRatio
    }

    /**
     * When reverse is switched on, live players get isReverse set directly instead of
     * applyReverse, and at least one such player makes the controller fetch live data to play
     * backwards. All other players, and every player when reverse is switched off, go through
     * applyReverse.
     */
    fun toggleReverse(isToggled: Boolean) {
        var hasReverseLive = false
        players.forEach {
            if (it.isLiveView && isToggled) {
                hasReverseLive = true
                it.isReverse = true
            } else {
                it.applyReverse(isToggled)
            }
        }
        if (hasReverseLive) {
            timelineController.queryLiveDataAndPlayReversely()
        }
    }

    fun setPlayerToFragment(
            fragment: PlayerFragment,
            index: Int,
            listener: ((SynoPlayer, SynoPlayer.PlayerStatus) -> Unit)?,
            clearStatus: Boolean
    ) {
        // getPlayer may hand the fragment null for an index with no player.
        fragment.setPlayer(index, getPlayer(index), listener, clearStatus)
    }

    /**
     * Stops every player whose index is not in whiteListIndices; the players stay in the list and
     * keep their models.
     */
    fun releasePlayer(whiteListIndices: Set<Int>) {
        for (i in 0 until players.size) {
            if (!whiteListIndices.contains(i)) {
                players[i].stop()
            }
        }
    }

    fun prepareCamModelWithFocusDate(
            cameraList: List<CamModel>,
            focusDate: Date?,
            isSearchOnce: Boolean,
            isShowingToast: Boolean
    ) {
        timelineController.prepareCamModelWithFocusDate(
                cameraList,
                focusDate,
                isSearchOnce,
                isShowingToast
        )
    }

    fun resetAutoSeek() {
        timelineController.resetAutoSeek()
    }

    fun playUnderCurrentStatus() {
        timelineController.playUnderCurrentStatus()
    }

    fun removeTimer() {
        timelineController.removeTimer()
    }

    fun setTimer(index: Int = 0) {
        timelineController.setTimer(players[index])
    }

    fun setTimerIfNeeded(player: SynoPlayer) {
        timelineController.setTimerIfNeeded(player)
    }

    /**
     * The timer is always removed. It is then bound to the first player found playing, and stays
     * off if none is playing.
     */
    fun rebindTimerListener() {
        removeTimer()
        players.find { player ->
            player.isPlaying
        }?.let { player ->
            setTimerIfNeeded(player)
        }
    }

    fun playNextVideoWhenEOF() {
        timelineController.playNextVideoWhenEOF()
    }

    fun playNextActionManually(
            scrollDelayTimeMs: Long,
            isBackward: Boolean,
            turnAroundWhenNoMoreAction: Boolean
    ) {
        timelineController.playNextActionManually(
                scrollDelayTimeMs,
                isBackward,
                turnAroundWhenNoMoreAction
        )
    }

    fun playActionUnderFocus(scrollDelayTimeMs: Long, turnAroundWhenNoMoreAction: Boolean) {
        timelineController.playActionUnderFocus(scrollDelayTimeMs, turnAroundWhenNoMoreAction)
    }

    fun doGotoAction(date: Date, isSearchOnce: Boolean, isShowingToast: Boolean) {
        timelineController.doGotoAction(date, isSearchOnce, isShowingToast)
    }

    /**
     * Moves relative to the current focus: a focus of t ms with a bias of -30000 goes to t -
     * 30000.
     */
    fun doGotoAction(timeBiasMs: Long, isSearchOnce: Boolean, isShowingToast: Boolean) {
        doGotoAction(Date(focusDate.time + timeBiasMs), isSearchOnce, isShowingToast)
    }

    @JvmOverloads
    fun seekTime(seekTimeMs: Long, playerIndex: Int = 0): Any? {
        return try {
            players[playerIndex].seekTime(seekTimeMs)
        } catch (e: Exception) {
            LogUtility.e(tagName, "Get player(index=$playerIndex) failed Exception", e)
            Unit
        }
    }

    /**
     * Restarts the first player at the given position, while the config overload plays one indexed
     * player and the no-argument overload lets the controller choose what to play.
     */
    fun play(seekTimeMs: Long) {
        synoPlayer.replay(seekTimeMs)
    }

    fun play(config: SynoPlayerConfig, index: Int = 0) {
        players[index].play(config)
    }

    fun play(autoSeek: Boolean = true, checkRecExistDate: Date? = null) {
        timelineController.play(autoSeek, checkRecExistDate)
    }

    fun playLiveView() {
        timelineController.playLiveView()
    }

    fun stop() {
        players.forEach { it.stop() }
    }

    /**
     * Returns null, removing nothing, when the player's parent is not a ViewGroup.
     */
    fun detachSynoPlayer(player: SynoPlayer = synoPlayer) = (player.parent as? ViewGroup)?.removeView(player)

    fun longPressScale(scaleIn: Boolean, start: Boolean) {
        timelineController.longPressScale(scaleIn, start)
    }

    fun autoScaleTimeline(scaleIn: Boolean) {
        timelineController.autoScale(scaleIn)
    }

    fun setPlayTimeChangeListener(listener: ((Date) -> Unit)?) {
        timelineController.timeChangeListener = listener
    }

    /**
     * Only the first player reports time changes through these two methods.
     */
    fun addTimeChangedListener(listener: (Long) -> Unit) {
        synoPlayer.addTimeChangedListener(listener)
    }

    fun removeTimeChangedListener(listener: (Long) -> Unit) {
        synoPlayer.removeTimeChangedListener(listener)
    }

    fun setOnPlayListener(listener: (List<SVSPlayerBaseConfig>?, Boolean) -> Unit) {
        timelineController.playerListener = listener
    }

    fun reset() {
        timelineController.reset()
    }

    fun stopQuery() {
        timelineController.stopQuery()
    }

    fun pollingLiveData() {
        timelineController.pollingLiveData()
    }

    fun stopPollingLiveData() {
        timelineController.stopPollingLiveData()
    }

    @JvmOverloads
    fun isSameMediaUrl(config: SynoPlayerConfig, player: SynoPlayer = synoPlayer):
            Boolean {
        return player.isSameMediaUrl(config)
    }

    @JvmOverloads
    fun adjustSize(player: SynoPlayer = synoPlayer) {
        player.adjustSize()
    }

    /**
     * A bad index throws here; an index whose player has no stored data returns null.
     */
    fun getCamModel(index: Int = 0): CamModel? {
        return playerDataMap[players[index]]?.camModel
    }

    /**
     * Only acts when the time differs. The value is not written while the user is selecting the
     * range start, and the assignment happens while the stored listener is detached, so any
     * notification the controller raises for it does not reach that listener.
     */
    fun setRangeStartTime(startTime: Long) {
        with(timelineController) {
            if (this.rangeStartTime != startTime) {
                removeRangeTimeChangedListener(rangeTimeChangedListener)
                if (isSelectingRangeStart().not()) {
                    this.rangeStartTime = startTime
                }
                addRangeTimeChangedListener(rangeTimeChangedListener)
            }
        }
    }

    /**
     * Same rules as setRangeStartTime, applied to the stop time and the range-stop selection
     * state.
     */
    fun setRangeStopTime(stopTime: Long) {
        with(timelineController) {
            if (this.rangeStopTime != stopTime) {
                removeRangeTimeChangedListener(rangeTimeChangedListener)
                if (isSelectingRangeStop().not()) {
                    this.rangeStopTime = stopTime
                }
                addRangeTimeChangedListener(rangeTimeChangedListener)
            }
        }
    }

    /**
     * Remembers the listener for the detach and reattach done by the range setters before
     * registering it with the controller.
     */
    fun addRangeTimeChangedListener(listener: TimelineRangeTimeChangedListener) {
        rangeTimeChangedListener = listener
        this.timelineController.addRangeTimeChangedListener(listener)
    }

    fun addHandleRangeTimeSelectEndListener(listener: TimelineRangeTimeSelectEndListener) {
        rangeTimeSelectEndListener = listener
        timelineController.addRangeTimeSelectEndListener(listener)
    }

    fun setTimelineSpan(length: Long) {
        timelineController.setTimeSpan(length)
    }

    fun getIndexOfPlayer(player: SynoPlayer): Int {
        // Returns -1 for a player not managed here.
        return players.indexOf(player)
    }

    fun reloadFocusTimeline() {
        timelineController.reloadFocusTimeline()
    }

    companion object {
        /**
         * The volume given to players whose camera grants the audio privilege.
         */
        private const val DEFAULT_AUDIO_VOLUME = 100
    }
}

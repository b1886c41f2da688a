/*
 * Drives a single player that moves between minimized, maximized and fullscreen layouts and plays
 * one of three content kinds: a camera timeline, a recording, or a notification's camera. Each
 * play overload stores its model in the TimelinePlayerManager, whose contents set the mode flags,
 * then calls startPlayer; that resets UI state in prePlayAction, swaps the bottom list fragment
 * and dispatches to the matching playWith method. Timeline results return through
 * setOnPlayListener into playFromTimeline, and player status through getPlayerEventListener, which
 * ends loading and chains to the next video at end of file. Transition completions feed usage
 * counters that close sends at most once.
 */
package com.zalvono.dscam.views

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.ShortcutAdapter
import com.zalvono.dscam.adapters.swipeable.FloatingPlayerListAdapter
import com.zalvono.dscam.adapters.swipeable.FloatingPlayerRecListAdapter
import com.zalvono.dscam.adapters.swipeable.FloatingPlayerRecPageListAdapter
import com.zalvono.dscam.camera.TwoWayAudioController
import com.zalvono.dscam.cameraedit.InstantSearchController
import com.zalvono.dscam.databinding.FloatingPlayerLivecamPromotionBinding
import com.zalvono.dscam.databinding.PlayerControlPanelBinding
import com.zalvono.dscam.databinding.SnapshotPreviewViewBinding
import com.zalvono.dscam.databinding.WidgetFloatingPlayerBinding
import com.zalvono.dscam.debug.DebugUtility
import com.zalvono.dscam.instantsearch.InstantSearchTutorialDialog
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.dscam.models.CameraInfoModel
import com.zalvono.dscam.models.FloatingPlayerManager
import com.zalvono.dscam.models.NotificationModel
import com.zalvono.dscam.pip.PIPManager
import com.zalvono.dscam.reclist.PlayerBaseListFragment
import com.zalvono.dscam.reclist.PlayerNotificationListFragment
import com.zalvono.dscam.reclist.PlayerRecListFragment
import com.zalvono.dscam.reclist.PlayerRecPageListFragment
import com.zalvono.dscam.reclist.RecController
import com.zalvono.dscam.snapshot.SnapshotViewerController
import com.zalvono.dscam.synoplayer.SVSPlayerBaseConfig
import com.zalvono.dscam.synoplayer.SVSRecConfig
import com.zalvono.dscam.synoplayer.overlay.InstantSearchArea
import com.zalvono.dscam.tasks.camera.IntercomDoorControlTask
import com.zalvono.dscam.tasks.snapshot.SrvSnapshotSaveTask
import com.zalvono.dscam.timeLapse.TimeLapseModel
import com.zalvono.dscam.timeline.TimelineController
import com.zalvono.dscam.timeline.TimelineDataManager
import com.zalvono.dscam.timeline.TimelinePlayerManager
import com.zalvono.dscam.utils.FirebaseManager
import com.zalvono.dscam.utils.FloatingPlayerFcmSender
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.dscam.utils.RecEncryptManager
import com.zalvono.dscam.utils.SynoPlayerUtils
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.widgets.FloatingPlayerFastForward
import com.zalvono.dscam.widgets.FloatingPlayerMotionLayout
import com.zalvono.dscam.widgets.FloatingPlayerOSD
import com.zalvono.dscam.widgets.FloatingPlayerPtzPanel
import com.zalvono.dscam.widgets.FloatingPlayerSelectCameraWindow
import com.zalvono.dscam.widgets.LiveCamPromotionMoreWindow
import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svs.synoplayer.overlay.setOnClickListener
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.model.LoginModel
import com.zalvono.svslib.core.model.RecModel
import com.zalvono.svslib.core.model.Swipeable
import com.zalvono.svslib.core.model.TimelineActionModel
import com.zalvono.svslib.core.model.TimelineModel
import com.zalvono.svslib.core.model.TimelineRecModel
import com.zalvono.svslib.core.util.BlurEffect
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import com.zalvono.svslib.core.util.SVSPrefUtils
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.svslib.core.util.str
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity
import com.zalvono.svslib.ui.utils.inflater
import java.util.ArrayList
import java.util.Date
import java.util.Vector
import kotlin.time.Duration.Companion.seconds

private const val EVENT_PTZ_BTN_CLICKED = "ptz_btn_clicked"

/**
 * Builds its timelinePlayerManager around a list holding only this synoPlayer, so the direct
 * synoPlayer calls below and the manager's calls concern the same playback surface.
 */
class NewFloatingPlayer(context: Context, private val synoPlayer: SynoPlayer) :
    FrameLayout(context), TagName {

    companion object {
        val FragmentTag = NewFloatingPlayer::class.simpleName

        /**
         * Seek step in milliseconds for double taps and the forward/backward shortcuts. For
         * example, 10000 moves a recording from 55000 to 60000 ms, with the result clamped to the
         * recording's duration or to 0.
         */
        private const val FAST_SEEK_TIME = 10000L

        private const val LiveCamPackageName = "com.zalvono.livecam"
        const val REQUEST_MIC_PERMISSION_CODE = 1

        /**
         * The promotion panel can only show while the camera list holds at most this many cameras:
         * 3 cameras may show it, 4 hide it.
         */
        private const val LIVECAM_UPPER_BOUND_CAM_NUMBER = 3
    }


    /* about Floating Player */
    val isMaximize: Boolean
        get() = motionLayout.isMaximize
    val isMinimize: Boolean
        get() = motionLayout.isMinimize
    val isFullscreen: Boolean
        get() = motionLayout.isFullscreen
    /**
     * Read from preferences on each access, so a change made while this view exists takes effect
     * at the next onResume or close.
     */
    private val isFloatingPlayerEnabled: Boolean
        get() = PrefUtils.isEnableFloatingPlayer()

    /* about Player Mode */
    val isCamMode: Boolean
        get() = camModel != null
    /**
     * These flags come from what the manager holds. startPlayer tests camera, then recording, then
     * notification mode, while updateListFragment tests notification mode first.
     */
    val isRecMode: Boolean
        get() = recModel != null
    val isTimeLapseMode: Boolean
        get() = recModel?.let { it is TimeLapseModel } ?: false
    val isNotificationMode: Boolean
        get() = notificationModel != null
    val isLiveView: Boolean
        get() = timelinePlayerManager.isLiveView
    var isShowDoEntry = false
    /**
     * Each assignment refreshes the OSD, the PTZ panel and the shortcut capabilities. Writing
     * false passes null camera info, so capabilities are rebuilt without PTZ details;
     * play(CamModel) writes false for live view.
     */
    var isPTZInfoReady = false
        set(value) {
            field = value
            osd.updateStyle()
            ptzPanel.update()
            shortcutPanel.updateCapability(camModelCompact, if (value) CameraInfoModel.getInstance() else null)
        }
    /**
     * Mirrored into the motion layout on every write; initMultiViewMode sets it to true.
     */
    var isOpenFromMultiView = false
        set(value) {
            field = value
            motionLayout.isOpenFromMultiView = value
        }
    val isInstantSearchEnable: Boolean
        get() = playMode == TimelineController.PlayMode.PLAY_INSTANT_SEARCH
    /**
     * True only between initMultiViewMode and the next playWithCam; that first call keeps the
     * running session instead of calling play again.
     */
    var isFirstOpenFromMultiView = false

    val isStartTwoWayAudio: Boolean
        get() = camModel?.isStartTwoWayAudio ?: false

    val isPlayerEOF: Boolean
        get() = timelinePlayerManager.isEOF
    val isPlaying: Boolean
        get() = timelinePlayerManager.isPlaying
    val isRunning: Boolean
        get() = timelinePlayerManager.isRunning
    val isPausing: Boolean
        get() = timelinePlayerManager.isPause


    /* about Model */
    val camModel: CamModel?
        get() = timelinePlayerManager.getCamModel()
    val notificationCamModel: CamModel?
        get() = timelinePlayerManager.notificationCamModel
    val recModel: RecModel?
        get() = timelinePlayerManager.recModel
    var notificationModel: NotificationModel? = null
    /**
     * Prefers the directly played camera and falls back to the notification's camera, so the PTZ,
     * privilege and status checks work in both camera and notification mode.
     */
    val camModelCompact: CamModel?
        get() = camModel ?: notificationCamModel

    /**
     * Every assignment restyles the OSD, so each write in a flow triggers its own refresh.
     */
    var camStatus: SynoPlayerUtils.PlayerStatus = SynoPlayerUtils.PlayerStatus.NORMAL
        set(value) {
            field = value
            osd.updateStyle()
        }

    /**
     * Writes are ignored unless the bottom list is a PlayerRecListFragment. The listener is
     * removed before any mode is applied, so it is never registered twice; only PLAY_ACTION_ONLY
     * adds it back, making playback follow the action list.
     */
    var playMode: TimelineController.PlayMode
        get() = timelinePlayerManager.playMode
        set(value) {
            if (listFragment is PlayerRecListFragment) {
                timelinePlayerManager.playMode = value
                timelinePlayerManager.removeTimeChangedListener(findNextActionListener)
                when (value) {
                    TimelineController.PlayMode.PLAY_ACTION_ONLY -> {
                        timelinePlayerManager.addTimeChangedListener(findNextActionListener)
                    }
                    else -> {}
                }
            }
        }
    /**
     * An unchanged speed returns early, which skips the control panel update as well as the
     * manager write.
     */
    var playSpeed: Float
        get() = timelinePlayerManager.playSpeed
        set(value) {
            timelinePlayerManager.run {
                if (this.playSpeed == value) return
                this.playSpeed = value
            }

            playerControlPanel.setSpeedButton(value)
        }

    /**
     * Created on first access. Building it reads playerControlPanel, which in turn forces
     * motionLayout and the root binding to inflate.
     */
    val timelinePlayerManager: TimelinePlayerManager by lazy {
        TimelinePlayerManager(playerControlPanel.timelineController, players = arrayListOf(synoPlayer))
    }

    val infoListAdapter: FloatingPlayerListAdapter<*, *>?
        get() = listFragment?.adapter


    /* UI component */
    private var isFirstTimeSnapshotMask = false

    /**
     * Creating it also runs initInstantSearch, which casts the context to both Activity and
     * LifecycleOwner. close and stopExtraBehaviors-driven plays reach this property, so the casts
     * run no later than that.
     */
    val instantSearchController: InstantSearchController by lazy {
        val application = (context as Activity).application
        InstantSearchController(application)
            .apply { initInstantSearch(this) }
    }

    /**
     * Recordings get a soft blur and everything else a strong one. It is the default effect for
     * setPlayerMask and for masking with the current frame when the same camera gets a new
     * session.
     */
    private val blurEffect: BlurEffect
        get() = if (isRecMode) BlurEffect.SOFT else BlurEffect.STRONG

    /** Last blurred mask image set by runBlurTask. */
    internal var blurSnapshot: Bitmap? = null

    var listFragment: PlayerBaseListFragment<*, *, *>? = null
    private var instantSearchOverlay: InstantSearchArea? = null
    var cameraToRestore: CamModel? = null
    /**
     * Play position in ms, saved in onPause while a recording is running and passed back to play
     * in onResume; otherwise it keeps its last value, starting at 0.
     */
    private var recResumeTime = 0L

    // Firebase Event
    private var isFCMSent = false
    /**
     * fcmLastMinDate stays null until the first minimize, and fcmLastMaxDate starts at
     * construction time; comparing them tells which state was entered last. The fields below hold
     * total milliseconds spent maximized and minimized, plus the number of returns to a maximized
     * state.
     */
    private var fcmLastMinDate: Date? = null
    private var fcmLastMaxDate: Date = Date()
    private var fcmMaxTime = 0L
    private var fcmMinTime = 0L
    private var fcmMaxCount = 0

    /* Tips for Player Behavior */
    var blockReason: BlockReason? = null

    /**
     * Why live playback was refused. playWithCam and performPlayerConfigFromTimeline set it before
     * restyling the OSD; prePlayAction and any config that passes the checks clear it.
     */
    enum class BlockReason {
        NO_LIVEVIEW_PRIVILEGE,
        DYNAMIC_MASKING
    }

    private val binding: WidgetFloatingPlayerBinding by lazy {
        // Inflates with attachToRoot true, so the first access adds the layout as a child of this
        // view. All the view properties below read through it.
        WidgetFloatingPlayerBinding.inflate(this.inflater, this, true)
    }
    val messageView: FloatingPlayerMessageView by lazy { binding.bottomContainer.floatingPlayerMessage }
    val osd: FloatingPlayerOSD by lazy { binding.topContainer.floatingPlayerOsd }
    private val playerControlPanelBinding: PlayerControlPanelBinding by lazy { motionLayout.playerControlPanelBinding }
    val playerControlPanel: PlayerControlPanel by lazy { playerControlPanelBinding.root }
    private val shortcutPanel: ShortcutPanel by lazy { playerControlPanelBinding.shortcutPanel.root }
    private val livecamPromotionBinding: FloatingPlayerLivecamPromotionBinding by lazy { binding.bottomContainer.floatingPlayerLivecamPromotion }
    private val snapshotPreviewBinding: SnapshotPreviewViewBinding by lazy { binding.topContainer.snapshotPreviewView }
    private val fastForward: FloatingPlayerFastForward by lazy { binding.topContainer.floatingPlayerFastForward }
    val ptzPanel: FloatingPlayerPtzPanel by lazy { binding.topContainer.floatingPlayerPtzPanel }
    private val motionLayout: FloatingPlayerMotionLayout by lazy { binding.root }
    val playerInfo: LinearLayout by lazy { binding.bottomContainer.floatingPlayerInfo }
    private val playerDebugInfoView by lazy { binding.topContainer.playerDebugInfoView }

    private val updateMDIconListener: (Long) -> Unit by lazy { createUpdateMDIconListener() }
    private val findNextActionListener by lazy { createFindNextActionListener() }
    private val seekBarUpdateListener: (Long) -> Unit by lazy { createSeekBarUpdateListener() }

    /**
     * Each listener receives the player, the timeline's live-view flag and whether closing came
     * from a camera delete; addOnCloseListener skips a listener object that is already registered.
     */
    private val onCloseListeners = ArrayList<(SynoPlayer, Boolean, Boolean) -> Unit>()

    /**
     * Every init step forces the lazy binding on first use. Drawer swiping stays disabled from
     * here until close re-enables it.
     */
    init {
        isShowDoEntry = true
        isFirstTimeSnapshotMask = true
        initMotionLayout()
        initFastForward()
        initOnClickEvent()
        initOSD()
        initTransitionListener()
        initTimelineListener()
        initShortcutPanel()
        initShift()
        registerWindowInsetsListeners()
        SynoUtils.setDrawerSwipeEnabled(false)
    }

    /**
     * The debug info view and the OSD are padded by the status bar, the root by the navigation
     * bar. Each listener returns the insets unchanged, so they keep reaching other views.
     */
    private fun registerWindowInsetsListeners() {
        binding.topContainer.playerDebugInfoView.apply {
            ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
                val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
                v.setPadding(
                    statusBarInsets.left,
                    statusBarInsets.top,
                    statusBarInsets.right,
                    statusBarInsets.bottom
                )
                insets
            }
        }
        binding.topContainer.floatingPlayerOsd.apply {
            ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
                val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
                v.setPadding(
                    statusBarInsets.left,
                    statusBarInsets.top,
                    statusBarInsets.right,
                    statusBarInsets.bottom
                )
                insets
            }
        }
        binding.root.apply {
            ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
                val navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                v.setPadding(
                    navigationBarInsets.left,
                    navigationBarInsets.top,
                    navigationBarInsets.right,
                    navigationBarInsets.bottom
                )
                insets
            }
        }
    }

    /**
     * When the top container consumes the event, super is skipped and the motion layout never sees
     * it, so drags reach the motion layout only for events the container leaves alone.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Let the top container handle the event before the motion layout does
        return when {
            binding.topContainer.root.dispatchTouchEvent(ev) -> true
            else -> super.dispatchTouchEvent(ev)
        }
    }

    /* General Player Action */
    fun onResume() {
        LogUtility.v(tagName, "onResume")

        // If the floating player was disabled in preferences while minimized, resuming closes it
        // instead of restarting playback.
        if (!isFloatingPlayerEnabled && isMinimize) {
            close()
            return
        }
        motionLayout.updateTransitionEnabled()
        // update PTZ information
        camModelCompact?.let {
            ptzPanel.fetchCameraInfo(it)
        }

        osd.updateStyle()
        playerDebugInfoView.updateVisibility()
        playerControlPanel.updateShowState()
        // On return from picture-in-picture with playback still running, the layout, the maximize
        // transition and the resize are posted as three separate messages that run in that order.
        // The method then returns without restarting playback.
        if (PIPManager.wasInPIPMode) {
            PIPManager.wasInPIPMode = false
            if (synoPlayer.isPlaying) {
                post {
                    motionLayout.requestLayout()
                }
                post {
                    motionLayout.transitionToMax()
                }
                post {
                    synoPlayer.adjustSize()
                }
                return
            }
        }

        // A multi-view player parked at end of file is not restarted on resume.
        if (isOpenFromMultiView && isPlayerEOF) {
            return
        }

        // Recordings resume at the position saved in onPause; live or timeline content restarts
        // and resumes polling live data.
        if (isRecMode) {
            timelinePlayerManager.play(recResumeTime)
        } else {
            timelinePlayerManager.play()
            timelinePlayerManager.pollingLiveData()
        }

        updateLiveCamPromotionPanel()
        motionLayout.onResume()
    }

    fun onPause() {
        LogUtility.v(tagName, "onPause")
        // The position is captured only while running, so pausing an already stopped recording
        // keeps the previously saved position.
        if (isRecMode && timelinePlayerManager.isRunning) {
            recResumeTime = timelinePlayerManager.playTimeMs
        }
        timelinePlayerManager.stop()
        timelinePlayerManager.stopPollingLiveData()
        ptzPanel.stopPolling()
        motionLayout.onPause()
    }

    /**
     * Re-runs the microphone action after a permission request; it starts the call only if
     * RECORD_AUDIO is now granted, otherwise it requests permission again.
     */
    fun onRequestAudioPermissionDone() {
        performMICOnClick()
    }

    /* FULL / MIN / MAX Mode */
    fun maximize() {
        motionLayout.transitionToMax()
        setInstantSearchOverlayTouchable(true)
    }

    fun flashToFullScreenMaximize() {
        motionLayout.flashToFullScreenMaximize()
        setInstantSearchOverlayTouchable(true)
    }

    fun flashToListMaximize() {
        motionLayout.flashToListMaximize()
        setInstantSearchOverlayTouchable(true)
    }

    fun updateFullscreenMode(mode: Boolean) {
        motionLayout.updateFullscreenMode(mode)
    }

    fun minimize() {
        motionLayout.transitionToMin()
        setInstantSearchOverlayTouchable(false)
    }

    fun toggleFullscreenMode() {
        motionLayout.toggleFullscreenMode()
    }

    /**
     * Flips the persisted PTZ preference and refreshes the panel; callers that need PTZ on check
     * the preference first, as performPTZOnclick does.
     */
    private fun togglePTZ() {
        PrefUtils.setPTZEnabled(!PrefUtils.isPTZEnabled())
        ptzPanel.update()
        FirebaseManager.sendAnalyticsLogEvent("ptz_btn_clicked")
    }

    /* Behavior Setter */
    fun close(isFromCamDelete: Boolean = false) {
        // Unhooks the motion-detection listener, scale and PTZ polling before removing fragments,
        // so no callback updates views of a closed player.
        LogUtility.d(tagName, "Floating Player closed")
        SynoUtils.setDrawerSwipeEnabled(true)
        timelinePlayerManager.removeTimeChangedListener(updateMDIconListener)
        motionLayout.resetSynoPlayerScale()
        ptzPanel.stopPolling()

        (context as? AppCompatActivity)?.supportFragmentManager?.run {
            // The list fragment is removed in the same transaction, but only when a fragment
            // tagged FragmentTag is found; commitAllowingStateLoss lets this run after the
            // activity saved its state.
            this.findFragmentByTag(FragmentTag)?.let {
                val transaction = this.beginTransaction().remove(it)
                listFragment?.let {
                    transaction.remove(it)
                }
                transaction.commitAllowingStateLoss()
            }
        }

        instantSearchController.reset()
        // Only a multi-view player keeps its overlay through stopExtraBehaviors, so it is removed
        // here when instant search is active.
        if (isOpenFromMultiView && isInstantSearchEnable) {
            clearInstantSearchOverlay()
        }
        // Listeners run before the analytics event, and each one receives the timeline's live-view
        // flag at the moment of closing.
        onCloseListeners.forEach {
            it.invoke(synoPlayer, playerControlPanelBinding.timeline.isLiveView, isFromCamDelete)
        }
        tryLaunchFirebaseEvent()
    }

    fun stopTwoWayAudio() {
        camModel?.isStartTwoWayAudio = false
        updateTwoWayAudioIcon()
    }


    /**
     * Recordings seek within the file; camera timelines move the timeline focus instead.
     */
    fun doFastSeek(forward: Boolean) {
        if (isRecMode) {
            performRecDoubleTap(forward)
        } else {
            performTimelineDoubleTap(forward)
        }
    }

    fun showSynoPlayer() {
        timelinePlayerManager.synoPlayer.visibility = VISIBLE
    }

    fun hideSynoPlayer() {
        timelinePlayerManager.synoPlayer.visibility = GONE
    }


    /**
     * Positions are in ms. Forward from 55000 in a 60000 ms recording seeks to 60000; backward
     * from 4000 goes to 0. At end of file, backward restarts the recording through playWithRec
     * instead of seeking.
     */
    private fun performRecDoubleTap(forward: Boolean) {
        osd.hide(true)
        timelinePlayerManager.run {
            var time = playTimeMs
            if (forward) {
                // Without a recModel, the forward case does not seek but still plays the forward
                // animation.
                recModel?.let { model ->
                    time = (time + FAST_SEEK_TIME).coerceAtMost(model.duration)
                    seekTime(time)
                }
                fastForward.forward()
            } else {
                time = (time - FAST_SEEK_TIME).coerceAtLeast(0)
                // At end of file, restart the recording from the new position
                if (isPlayerEOF) {
                    playWithRec(time)
                } else {
                    seekTime(time)
                }
                fastForward.backward()
            }
        }
    }

    private fun performTimelineDoubleTap(forward: Boolean) {
        osd.hide(true)
        if (forward) {
            if (isLiveView) return
            // Within 20 s of real time, forward jumps to live view rather than seeking. A focus 15
            // s behind now goes live; one 30 s behind moves the focus 10 s forward.
            if ((System.currentTimeMillis() - timelinePlayerManager.focusDate.time) <= 20000L) {
                timelinePlayerManager.playLiveView()
            } else {
                timelinePlayerManager.doGotoAction(FAST_SEEK_TIME, true, false)
            }
            fastForward.forward()
        } else {
            timelinePlayerManager.doGotoAction(-FAST_SEEK_TIME, true, false)
            fastForward.backward()
        }
    }

    /**
     * Live configs never count as the same recording, so live switches always take the new-session
     * path.
     */
    private fun isSameRecAsCurrent(config: SVSPlayerBaseConfig): Boolean {
        return !config.isLiveView && timelinePlayerManager.isSameMediaUrl(config)
    }

    /*
     * Player Section
     */
    fun updateCameraStatus(camList: List<CamModel>) {
        // Ignores the update unless the list contains the current camera. A normal status restarts
        // camera playback, and any other status stops the timeline; camStatus is then recomputed
        // from the fresh model.
        val camModel = camList.find { model -> model.id == this.camModel?.id } ?: return
        when (camModel.status) {
            CamDefine.LegacyCamStatus.NORMAL -> {
                playWithCam()
            }
            else -> {
                timelinePlayerManager.stop()
            }
        }
        camStatus = SynoPlayerUtils.getPlayerStatus(camModel)
    }

    /**
     * Order matters: extra behaviors stop and instant search is set up before the same-model
     * check, so reopening the current camera still resets them.
     */
    fun play(
        model: CamModel,
        focusDate: Date? = null,
        initInstantSearch: Boolean = false
    ) {
        stopExtraBehaviors()

        if (initInstantSearch) {
            instantSearchController.init(model)
        }

        if (!isOpenFromMultiView) {
            instantSearchController.reset()
        }

        if (model.isSynoCam && LoginModel.allowPlayback && PrefUtils.needShowInstantSearchTutorial()) {
            showInstantSearchTutorial()
        }

        // Replaying the current camera only resumes a paused session and skips updateCamModel, so
        // the focus date argument is ignored in that case.
        if (camModel == model) {
            if (timelinePlayerManager.isPause) {
                timelinePlayerManager.pauseResume()
            }
            return
        }

        timelinePlayerManager.updateCamModel(listOf(model), focusDate)
        notificationModel = null

        // Status and the PTZ flag are reset only for live view; timeline playback gets its status
        // later from playWithCam.
        if (isLiveView) {
            camStatus = SynoPlayerUtils.getPlayerStatus(camModel)
            isPTZInfoReady = false
        }

        startPlayer()
    }

    /**
     * NO_RECORDING is chosen when the manager does not keep the given model after updateRecModel.
     */
    fun <Model : Swipeable> play(model: RecModel, dataList: ArrayList<Model>? = null) {
        stopExtraBehaviors()
        timelinePlayerManager.updateRecModel(model)
        notificationModel = null
        camStatus =
            if (recModel == null) SynoPlayerUtils.PlayerStatus.NO_RECORDING
            else SynoPlayerUtils.PlayerStatus.NORMAL

        startPlayer()
        // List data is applied after startPlayer, because startPlayer's updateListFragment may
        // replace the list fragment.
        if (null != dataList) {
            setListData(dataList)
        }
        (listFragment as? PlayerRecPageListFragment)?.selectModelAndScroll(model)
    }

    /**
     * The notification snapshot is shown unblurred as a placeholder until a stream plays.
     */
    fun play(model: NotificationModel, dataList: ArrayList<out Swipeable>? = null) {
        stopExtraBehaviors()
        notificationModel = model
        setPlayerMask(model.snapshot, BlurEffect.NONE)

        // Camera ids unknown to CameraDataManager are dropped. With two or more matches, playback
        // waits for the user's choice in the popup; with none, playback continues with a null
        // camera.
        val camModels = model.camIds.mapNotNull {
            CameraDataManager.getInstance().getCameraById(it)
        }
        if (camModels.size > 1) {
            FloatingPlayerSelectCameraWindow(this.context as Activity, camModels) { camModel ->
                // on camera clicked
                playNotificationCamModel(model, dataList, camModel)
            }.showPopupWindow()
            return
        }

        playNotificationCamModel(model, dataList, camModels.firstOrNull())
    }

    fun play(model: TimelineModel) {
        stopExtraBehaviors()
        val startTime: Long
        val recModel: TimelineRecModel
        when (model) {
            is TimelineActionModel -> {
                // The offset is taken from the recording's start. An action starting at 120000 ms
                // in a recording starting at 100000 ms begins 20000 ms into the file; a plain
                // recording starts at 0.
                startTime = model.startDate.time - model.recStartTime
                recModel = model.recModel
            }
            is TimelineRecModel -> {
                startTime = 0
                recModel = model
            }
            else -> {
                return
            }
        }
        playFromTimeline(SVSRecConfig(recModel, startTime))
    }

    fun playPause() {
        timelinePlayerManager.pauseResume()
    }

    /**
     * Works only while the list adapter is a FloatingPlayerRecPageListAdapter; at the last index
     * nothing happens.
     */
    fun playNext() {
        val adapter = infoListAdapter as? FloatingPlayerRecPageListAdapter
        if (adapter != null) {
            val index = adapter.listModel.indexOf(recModel)
            when (index) {
                -1 -> {
                    // When the current recording is missing from the list, the first non-header
                    // entry with a smaller id is played. If there is none, the scan runs from the
                    // list's end for the first non-header entry with a larger id.
                    recModel?.let { recModel ->
                        // Current recording is not in the list, play the nearest one after it
                        val near =
                            adapter.listModel.firstOrNull {
                                (recModel.id > it.id && !it.isHeader())
                            }
                        if (near != null) {
                            play<Swipeable>(near)
                            return
                        }
                        // None found, play the nearest one before it
                        val near2 = adapter.listModel.asReversed()
                            .firstOrNull { recModel.id < it.id && !it.isHeader() }
                        if (near2 != null) {
                            play<Swipeable>(near2)
                            return
                        }
                    }
                }
                adapter.listModel.size - 1 -> {
                    //Normal case playing last one, do nothing
                }
                else -> adapter.listModel[index + 1].let { play<Swipeable>(it) }
            }

        }

    }

    fun playPrevious() {
        val adapter = infoListAdapter as? FloatingPlayerRecPageListAdapter
        if (adapter != null) {
            var index = adapter.listModel.indexOf(recModel)
            //Not found, first item or header, not allowed to go previous
            if (index in -1..(adapter.headerCount)) {
                return
            }
            play<Swipeable>(adapter.listModel[index - 1])
        }
    }

    fun clearMotionDetected() {
        setMotionDetected(false)
    }

    internal fun setMotionDetected(isDetected: Boolean) {
        binding.topContainer.floatingPlayerOsdMotionDetection.visibility =
            if (isDetected) View.VISIBLE else View.GONE
    }

    /**
     * State is reset and the list fragment swapped before dispatching, so the playWith methods see
     * the new fragment. Camera mode wins when several mode flags are true.
     */
    private fun startPlayer() {
        prePlayAction()

        when {
            isCamMode -> {
                playWithCam()
                LogUtility.i(
                    tagName,
                    "Play with cam model(camId=${camModel?.id}, camIdOnRecServer=${camModel?.camIdOnRecServer}, dsId=${camModel?.ownerDsId})"
                )
            }
            isRecMode -> {
                playWithRec()
                LogUtility.i(
                    tagName,
                    "Play with rec model(recId=${recModel?.id}, recIdOnRecServer=${recModel?.idOnRecServer}, dsId=${recModel?.dsId})"
                )
            }
            isNotificationMode -> {
                playWithNotification()
                LogUtility.i(
                    tagName,
                    "Play with noti model(notiId=${notificationModel?.id}, notiCamId=${notificationModel?.camIds}, notiCamIdOnRecServer=${notificationCamModel?.camIdOnRecServer}, notiCamDsId=${notificationCamModel?.ownerDsId})"
                )
            }
        }
    }

    /**
     * Clears state left by the previous content: block reason, status, PTZ camera info and rec
     * query state; loading is shown until a player event arrives.
     */
    private fun prePlayAction() {
        /* Clear previous states */
        blockReason = null
        camStatus = SynoPlayerUtils.PlayerStatus.NORMAL
        osd.isLoading = true
        CameraInfoModel.getInstance().reset()
        camModelCompact?.let { ptzPanel.fetchCameraInfo(it) }
        RecController.reset()

        // The control panel is hidden for recordings and for notifications whose camera could not
        // be resolved.
        playerControlPanel.isVisible = !isRecMode && camModelCompact != null
        if (isRecMode) {
            // Removing before adding keeps at most one seek bar listener across repeated plays.
            timelinePlayerManager.removeTimeChangedListener(seekBarUpdateListener)
            timelinePlayerManager.addTimeChangedListener(seekBarUpdateListener)
        } else {
            // Query cam details & status
            camModelCompact?.let {
                RecController.queryCamModelList = Vector(listOf(it))
            }
            shortcutPanel.setLiveView(isLiveView)
            timelinePlayerManager.setTimer()
        }
        timelinePlayerManager.initFixedAspectRatio(isFullscreen)
        updateListFragment()
        shortcutPanel.setCamStatus(camModelCompact?.isAllowToPlay ?: false)

        // update UI corresponding to the content of player
        showMessage()
        updateSoundAvailable()
    }

    /*
     * Will open with this api:
     *      FloatingPlayer.play(cameraModel)
     */
    fun playWithCam() {

        //If liveview ->  check dynamic masking enabled -> set player status
        camModelCompact?.let { cam ->
            if (isLiveView && SynoPlayerUtils.isBlockedForDynamicMasking(cam)) {
                timelinePlayerManager.stop()
                detachSynoPlayer()

                blockReason = BlockReason.DYNAMIC_MASKING
                osd.isLoading = false
                osd.updateStyle()
                return
            }
        }

        // Camera timelines always start in PLAY_REC; the setter applies this only while a rec list
        // fragment is showing.
        playMode = TimelineController.PlayMode.PLAY_REC
        listFragment?.prepareHeader()

        // Coming from the multi-view grid, the session already running there is reused: it is
        // un-paused, rewired to this view's event listener and shortcut state, and resized on the
        // next message.
        if (isOpenFromMultiView) {
            if (timelinePlayerManager.isPause) {
                timelinePlayerManager.pauseResume()
            }
            updateAudioFocus(SVSPrefUtils.playerMute)
            timelinePlayerManager.setEventListener(getPlayerEventListener())
            shortcutPanel.apply {
                setReverse(timelinePlayerManager.isReverse)
                refresh()
            }
            timelinePlayerManager.setTimer()
            osd.isLoading = false

            // On the first open the stream is not restarted; a status is derived only if nothing
            // is playing, and it is NO_RECORDING unless the view is live and a camera is known.
            if (isFirstOpenFromMultiView) {
                if (!isPlaying) {
                    camStatus =
                        if (isLiveView)
                            camModelCompact?.run { SynoPlayerUtils.getPlayerStatus(this) }
                                ?: SynoPlayerUtils.PlayerStatus.NO_RECORDING
                        else
                            SynoPlayerUtils.PlayerStatus.NO_RECORDING
                }
                isFirstOpenFromMultiView = false
            } else {
                camStatus = camModelCompact?.run { SynoPlayerUtils.getPlayerStatus(this) }
                    ?: SynoPlayerUtils.PlayerStatus.NO_RECORDING

                timelinePlayerManager.play()
            }

            post {
                timelinePlayerManager.adjustSize()
            }
        } else {
            camStatus = camModelCompact?.run { SynoPlayerUtils.getPlayerStatus(this) }
                ?: SynoPlayerUtils.PlayerStatus.NO_RECORDING

            // The list is scrolled to the rec item for the current config before the old session
            // stops. Live view then plays only when the camera allows it; otherwise loading ends
            // and the status set above stays visible.
            val timelineController = timelinePlayerManager
            (listFragment as? PlayerRecListFragment)?.findAndScrollToRecItem(
                timelineController.config,
                timelineController.isReverse
            )
            timelineController.stop()

            if (isLiveView) {
                if (camModel?.isAllowToPlay == true) {
                    timelineController.play()
                } else {
                    osd.isLoading = false
                }
            } else {
                timelineController.play()
            }
        }
    }

    /*
     * Will open with this api:
     *      FloatingPlayer.play(recordingModel)
     */
    fun playWithRec(seekTime: Long = 0) {
        // Playback is started from the callback passed to verifyEncryption, so it happens only if
        // and when that callback runs. Nothing happens without a recModel.
        recModel?.let { recModel ->
            context.let {
                RecEncryptManager.verifyEncryption(it, {
                    playVideo(SVSRecConfig(recModel, seekTime))
                })
            }
        }
    }

    private fun playNotificationCamModel(
        model: NotificationModel,
        dataList: ArrayList<out Swipeable>? = null,
        camModel: CamModel?
    ) {
        // Playback starts 5 s before the event: an event at 100000 ms gives a start date of 95000
        // ms.
        val startTime = model.eventTime.time - 5.seconds.inWholeMilliseconds
        val date = Date(startTime)

        timelinePlayerManager.updateCamModel(camModel?.let { listOf(it) }, date, true)
        camStatus = SynoPlayerUtils.getPlayerStatus(notificationCamModel)

        startPlayer()

        if (null != dataList) {
            @Suppress("UNCHECKED_CAST")
            setListData(dataList as ArrayList<Swipeable>)
        }
        (listFragment as? PlayerNotificationListFragment)?.selectModelAndScroll(model)
    }

    /*
     * Will open with this api:
     *      FloatingPlayer.play(notificationModel)
     */
    private fun playWithNotification() {
        // Without a resolved camera, the pending timeline query is stopped and NO_RECORDING is
        // shown instead of playing.
        if (null == notificationCamModel) {
            TimelineDataManager.getInstance()
                .stopQuery(TimelineDataManager.QuerySource.FloatingPlayer)
            camStatus = SynoPlayerUtils.PlayerStatus.NO_RECORDING
            osd.isLoading = false
            return
        }
        timelinePlayerManager.stop()

        context.let {
            RecEncryptManager.verifyEncryption(it, {
                timelinePlayerManager.play(false, notificationModel!!.eventTime)
            })
        }
    }

    /* Control Callback */
    private fun playFromTimeline(config: SVSPlayerBaseConfig) {
        // Live configs play at once; recordings first go through the encryption verification
        // callback.
        if (config.isLiveView) {
            performPlayerConfigFromTimeline(config)
        } else {
            context.let {
                RecEncryptManager.verifyEncryption(it, {
                    performPlayerConfigFromTimeline(config)
                })
            }
        }
    }

    /**
     * The list scroll happens before any privilege check, so the list follows the request even
     * when playback is then blocked.
     */
    private fun performPlayerConfigFromTimeline(config: SVSPlayerBaseConfig) {
        (listFragment as? PlayerRecListFragment)?.findAndScrollToRecItem(
            config,
            timelinePlayerManager.isReverse
        )
        //If isPlaying same camId, keep old session
        val sameCamera = ((timelinePlayerManager.config as? SVSPlayerBaseConfig)?.camId == config.camId)

        // Live view is refused when the camera lacks the LIVEVIEW privilege or is blocked by
        // dynamic masking; each case stops playback, records the reason and ends loading.
        if (config.isLiveView) {
            // check if the playlist need privilege
            val checkPrivilegeCamModel = camModelCompact
            if (checkPrivilegeCamModel != null) {
                //If insufficient privilege, block liveview case, stop playback.
                if (!checkPrivilegeCamModel.hasPrivilege(CamDefine.CamPrivilege.LIVEVIEW)) {
                    timelinePlayerManager.stop()
                    blockReason = BlockReason.NO_LIVEVIEW_PRIVILEGE
                    osd.isLoading = false
                    osd.updateStyle()
                    return
                }
                if (SynoPlayerUtils.isBlockedForDynamicMasking(checkPrivilegeCamModel)) {
                    timelinePlayerManager.stop()
                    blockReason = BlockReason.DYNAMIC_MASKING
                    osd.isLoading = false
                    osd.updateStyle()
                    return
                }
            }
        }

        blockReason = null
        camStatus = SynoPlayerUtils.PlayerStatus.NORMAL

        // Reuses the notification snapshot when the config lands exactly on the event: start 95000
        // ms plus seek 5000 ms equals an event at 100000 ms.
        config.startTime?.let { startTime ->
            if (isNotificationMode && startTime.time + config.seekTimeMs == notificationModel?.eventTime?.time) {
                config.snapshot = notificationModel?.snapshot
            }
        }

        //WebSocket streaming: update the running session of the same camera directly
        if (SVSPkgVersionUtils.isAllowWebSocketStreaming() && timelinePlayerManager.isRunning && sameCamera) {
            // Only a different recording gets a loading state and a frozen current frame; the same
            // recording just has its parameters updated in place.
            if (!isSameRecAsCurrent(config)) {
                osd.isLoading = true
                synoPlayer.maskWithCurrentScreen()
            }
            timelinePlayerManager.updateWebSocketParam(config)
            return
        }

        //Seeking case
        if (isSameRecAsCurrent(config) && timelinePlayerManager.isRunning) {
            // Same recording still running: seek within the session instead of reopening it.
            timelinePlayerManager.seekTime(config.seekTimeMs)
            return
        }

        // A new session follows. The same camera keeps its current frame blurred as a mask; a
        // different camera clears the mask and cancels any pending size adjustment.
        osd.isLoading = true
        if (sameCamera) {
            synoPlayer.maskWithCurrentScreen(blurEffect)
        } else {
            isFirstTimeSnapshotMask = true
            synoPlayer.clearMask()
            synoPlayer.cancelPlayerPendingAdjustListener()
        }

        playVideo(config)
    }

    private fun playVideo(
        config: SVSPlayerBaseConfig
    ) {
        // A snapshot attached to the config masks the player with the default blur until the
        // stream's first frame.
        val snapshot = config.snapshot
        if (null != snapshot) {
            setPlayerMask(snapshot)
        }
        osd.updateStyle()
        timelinePlayerManager.run {
            setHWDecodeEnabled(PrefUtils.isSettingHWDecodeEnabled())
            setDebugInfoEnabled(PrefUtils.isShowCameraAdvanceInfo())
            setEventListener(getPlayerEventListener())
            setRetryListener(getPlayerRetryListener())
            setTimer()
            play(config)
        }
    }

    /**
     * Every status ends loading. PLAY clears the mask and reapplies aspect ratio, speed, volume
     * and audio focus, because these are set on the new session only after it starts.
     */
    private fun getPlayerEventListener(): (SynoPlayer, SynoPlayer.PlayerStatus) -> Unit {
        return { _, player ->
            LogUtility.d(
                tagName,
                "player status: ${player.name}, focusDate: ${timelinePlayerManager.focusDate}"
            )
            osd.isLoading = false
            when (player) {
                SynoPlayer.PlayerStatus.PLAY -> {
                    synoPlayer.clearMask()
                    timelinePlayerManager.initFixedAspectRatio(isFullscreen)
                    timelinePlayerManager.config?.let {
                        if (it is SVSPlayerBaseConfig) {
                            LogUtility.d(
                                tagName,
                                "NewFloatingPlayer: player config: ${timelinePlayerManager.config?.url}"
                            )
                            timelinePlayerManager.setPlayRate(playSpeed)
                            timelinePlayerManager.setAudioVolume()

                        }
                    }
                    updateAudioFocus(SVSPrefUtils.playerMute)

                    if (DebugUtility.isForceDisableWebSocket()) {
                        toggleReverse(false)
                    }
                }
                // End of file matters only outside live view. With a known camera, the focus moves
                // to the config's stop time, or its start time when reversed, before the next
                // video is chained.
                SynoPlayer.PlayerStatus.EOF -> {
                    if (!isLiveView) {
                        //If current timeline cam is online -> do continuous play
                        //else -> stop & show message
                        if (null != camModelCompact) {
                            timelinePlayerManager.run {
                                config?.let {
                                    val focusDate = if (isReverse) it.startTime else it.stopTime
                                    focusDate?.let { timelinePlayerManager.focusDate = it }
                                }
                                playNextVideoWhenEOF()
                            }
                            (listFragment as? PlayerRecListFragment)?.run { updateListFragmentSelectedModel() }
                        } else {
                            // Recording mode: the seek bar is pinned to 100 and the OSD shown;
                            // playNext runs only when continuous playback is enabled.
                            osd.seekBarProgress = 100
                            if (PrefUtils.isPlayBackContinuous()) {
                                osd.show(true)
                                playNext()
                            } else {
                                osd.show(true)
                            }
                        }
                    }
                }
                else -> {}
            }
            osd.updateStyle()
            PIPManager.updatePIPActionAndBuild()
        }
    }

    /**
     * Reloads the focused timeline and always returns false to the player.
     */
    private fun getPlayerRetryListener(): () -> Boolean {
        return {
            timelinePlayerManager.reloadFocusTimeline()
            false
        }
    }

    private fun createSeekBarUpdateListener(): (Long) -> Unit =
        { time: Long ->
            recModel?.let { model ->
                val currentTime = time - model.startDate.time
                // Progress is a whole percent of the recording. With a start date of 1000, a time
                // of 31000 and a duration of 60000, currentTime is 30000 and progress is 50; the
                // OSD update is posted to the OSD.
                val progress = (100 * currentTime / model.duration).toInt()
                osd.post {
                    osd.updateSeekBar(currentTime, progress)
                }
            }
        }

    /**
     * The argument is inverted: true mutes by dropping focus, and false requests it.
     */
    fun updateAudioFocus(blMute: Boolean) {
        timelinePlayerManager.setFocus(!blMute)
    }

    /* Helper Function */
    private fun stopExtraBehaviors() {
        // Two-way audio is turned off on every new play; a multi-view player keeps its instant
        // search overlay.
        camModel?.isStartTwoWayAudio = false
        if (!isOpenFromMultiView) {
            clearInstantSearchOverlay()
        }
    }

    /**************************Shortcut Panel********************************/
    private fun initShortcutPanel() {
        shortcutPanel.apply {
            // Reverse is applied only when WebSocket streaming is allowed. Otherwise, turning it
            // on shows an explanation and leaves playback unchanged, and turning it off does
            // nothing.
            setOnReverseChangedListener { value ->
                if (SVSPkgVersionUtils.isAllowWebSocketStreaming()) {
                    toggleReverse(value)
                } else {
                    if (value) {
                        val playerContext = this@NewFloatingPlayer.context
                        AlertDialog.Builder(playerContext)
                            .setMessage(R.string.str_disable_after_websocket_fallback)
                            .setPositiveButton(str(R.string.str_ok, playerContext), null)
                            .show()
                    }
                }
            }
            setShortcutOnClickListener { action, isLongPressed ->
                LogUtility.i(this@NewFloatingPlayer.tagName, "Shortcut panel clicked on button: ${action?.name}")

                //Need hide instant search magnifier when change playing state with arrow
                if (isInstantSearchEnable) {
                    // Navigation actions hide the instant search grid before they run, so the grid
                    // does not stay over a frame that is about to change.
                    when (action) {
                        ShortcutAdapter.ButtonAction.PLAY_REVERSE,
                        ShortcutAdapter.ButtonAction.NEXT_ACTION,
                        ShortcutAdapter.ButtonAction.PREV_ACTION,
                        ShortcutAdapter.ButtonAction.BACKWARD,
                        ShortcutAdapter.ButtonAction.FORWARD -> {
                            hideInstantSearchAreaGrid()
                        }
                        else -> {}
                    }
                }

                when (action) {
                    ShortcutAdapter.ButtonAction.NEXT_ACTION -> {
                        performActionOnclick(false)
                    }
                    ShortcutAdapter.ButtonAction.PREV_ACTION -> {
                        performActionOnclick(true)
                    }
                    ShortcutAdapter.ButtonAction.BACKWARD -> {
                        performFastSeekOnclick(false)
                    }
                    ShortcutAdapter.ButtonAction.FORWARD -> {
                        performFastSeekOnclick(true)
                    }
                    ShortcutAdapter.ButtonAction.SNAPSHOT -> {
                        performSnapshotOnclick()
                    }
                    ShortcutAdapter.ButtonAction.PTZ -> {
                        performPTZOnclick()
                    }
                    ShortcutAdapter.ButtonAction.FIX_ASPECT_RATIO -> {
                        performFixAspectRatioOnclick(false)
                    }
                    ShortcutAdapter.ButtonAction.TIMELINE_SCALE_IN -> {
                        performTimelineScale(true)
                    }
                    ShortcutAdapter.ButtonAction.TIMELINE_SCALE_OUT -> {
                        performTimelineScale(false)
                    }
                    ShortcutAdapter.ButtonAction.DOOR -> {
                        performDoorOnClick()
                    }
                    ShortcutAdapter.ButtonAction.MIC -> {
                        performMICOnClick()
                    }
                    ShortcutAdapter.ButtonAction.ZOOM_IN -> {
                        performZoomOnClick(true)
                    }
                    ShortcutAdapter.ButtonAction.ZOOM_OUT -> {
                        performZoomOnClick(false)
                    }
                    else -> {}
                }

            }

            setShortcutLongPressListener { action, enable ->
                LogUtility.i(this@NewFloatingPlayer.tagName, "Shortcut panel long pressed on button: ${action?.name}")
                when (action) {
                    ShortcutAdapter.ButtonAction.TIMELINE_SCALE_IN -> {
                        performTimelineLongPressScale(true, enable)
                    }
                    ShortcutAdapter.ButtonAction.TIMELINE_SCALE_OUT -> {
                        performTimelineLongPressScale(false, enable)
                    }
                    ShortcutAdapter.ButtonAction.ZOOM_IN -> {
                        performZoom(true, enable)
                    }
                    ShortcutAdapter.ButtonAction.ZOOM_OUT -> {
                        performZoom(false, enable)
                    }
                    else -> {}
                }
            }
        }

        // The control panel gets a back-reference to this view, and its speed and play/pause
        // controls route through this view's setters.
        playerControlPanel.run {
            setPlayer(this@NewFloatingPlayer)

            setPlaySpeedChangeListener { speed ->
                this@NewFloatingPlayer.playSpeed = speed
            }

            setPlayPauseListener {
                this@NewFloatingPlayer.playPause()
            }


        }
    }

    /**
     * Restores the bottom offset stored in FloatingPlayerManager; shift animates from that stored
     * value to itself.
     */
    private fun initShift() {
        val bottomDistance = FloatingPlayerManager.bottomOffset
        shift(bottomDistance)
    }

    /**
     * Clearing isNoMoreAction lets findNextActionListener play the next action again in the new
     * direction.
     */
    fun toggleReverse(isToggled: Boolean) {
        timelinePlayerManager.let {
            it.isNoMoreAction = false
            it.toggleReverse(isToggled)
        }
    }

    /**
     * Steps to the next action or, when isBackward is true, the previous one.
     */
    private fun performActionOnclick(isBackward: Boolean) {
        timelinePlayerManager.playNextActionManually(0L, isBackward, false)
    }

    private fun performFastSeekOnclick(isForward: Boolean) {
        doFastSeek(isForward)
    }

    private fun performSnapshotOnclick() {
        takeSnapshot()
        osd.fadeout()
    }

    /**
     * Skipped while the preview animation runs or the player is stopped. Otherwise the frame is
     * saved by an asynchronous task and previewed at once, without waiting for the save.
     */
    fun takeSnapshot() {
        if (snapshotPreviewBinding.root.isAnimationRunning || timelinePlayerManager.isStop) {
            return
        }

        timelinePlayerManager.getSnapshotImg()?.let {
            val cameraName = getCameraName()
            val timestamp = getSnapshotTimestamp()

            SrvSnapshotSaveTask(cameraName, timestamp, it)
                .setLegacyOnCompleteListener { vo ->
                    vo?.data?.let { data ->
                        SnapshotViewerController.getInstance()
                            .updatePlayerViewerSnapshotId(data.snapshotId)
                    }
                }
                .setLegacyOnExceptionListener { e ->
                    e.printStackTrace()
                }
                .execute()

            osd.showSnapshot(cameraName, timestamp, it)
        } ?: LogUtility.e(tagName, "snapshot is null")
    }

    /**
     * Name sources in order: the playing camera; the recording's camera or its stored name; the
     * notification's camera when it has exactly one id; otherwise the literal "Snapshot".
     */
    private fun getCameraName(): String = camModel?.name?.let { it }
        ?: recModel?.let { model ->
            CameraDataManager.getInstance().getCameraById(model.cameraId)?.let { it.name }
                ?: model.cameraName
        }
        ?: notificationModel?.let { model ->
            model.camIds?.let { ids ->
                if (ids.size == 1) {
                    CameraDataManager.getInstance().getCameraById(ids[0])?.name
                } else {
                    null
                }
            }
        }
        ?: run {
            LogUtility.e(tagName, "no valid model to get camera name.")
            "Snapshot"
        }

    /**
     * Returns seconds. Camera mode uses the wall clock. Recordings add elapsed play time to the
     * recording's start time: a start of 5000 s and 12345 ms played give 5012.
     */
    private fun getSnapshotTimestamp(): Long {
        val currentTime = System.currentTimeMillis() / 1000L

        return if (isCamMode) {
            currentTime
        } else if (isRecMode) {
            recModel?.let { model ->
                (model.startTime + timelinePlayerManager.playTimeMs / 1000L)
            } ?: currentTime
        } else {
            // A notification needs exactly one positive camera id. Live view uses now, playback
            // the focus date; any other case logs an error and falls back to now.
            notificationModel?.let {
                if (it.camIds.size == 1 && it.camIds[0] > 0) {
                    if (isLiveView) {
                        currentTime
                    } else {
                        timelinePlayerManager.focusDate.time / 1000L
                    }
                } else {
                    null
                }
            } ?: run {
                LogUtility.e(tagName, "no valid model to get snapshot timestamp.")
                currentTime
            }
        }
    }

    //2WayAudio Feature
    private fun performMICOnClick() {
        // Without RECORD_AUDIO, permissions are requested with REQUEST_MIC_PERMISSION_CODE and the
        // click ends there.
        if (!SVSUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            (context as? Activity)?.requestPermissions(
                arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS
                ),
                REQUEST_MIC_PERMISSION_CODE
            )
            return
        }

        // call audio call
        TwoWayAudioController.startStopTwoWayAudioCall(camModelCompact, context as SVSBaseActivity, this::updateTwoWayAudioIcon)
    }

    private fun performDoorOnClick() {
        camModel?.let {
            // Cameras owned by another server (ownerDsId above 0) are addressed by their id on
            // that server; local ones use their own id.
            val camId =
                if (it.ownerDsId > 0) it.camIdOnRecServer
                else it.id

            IntercomDoorControlTask(camId, it.ownerDsId)
                .setLegacyNullableOnCompleteListener { _ ->
                    android.app.AlertDialog.Builder(context)
                        .setTitle(R.string.manual_access)
                        .setMessage(R.string.alert_door_is_opened)
                        .setPositiveButton(R.string.str_ok, null)
                        .show()
                }
                .setLegacyOnExceptionListener { _ ->
                    android.app.AlertDialog.Builder(context)
                        .setTitle(R.string.manual_access)
                        .setMessage(R.string.error_operation_failed)
                        .setPositiveButton(R.string.str_ok, null)
                        .show()
                }
                .execute()
        }
    }

    private fun performTimelineScale(scaleIn: Boolean) {
        timelinePlayerManager.autoScaleTimeline(scaleIn)
    }

    /* Shortcut Panel - PTZ panel & PTZ btn */
    private fun performPTZOnclick() {
        // Opening PTZ only turns things on: the PTZ preference, fullscreen and the OSD are each
        // toggled only when off, so repeated taps never hide them.
        if (PrefUtils.isPlayerControlPanelEnabled()) {
            osd.performTimelineClick()
        }
        if (!PrefUtils.isPTZEnabled()) togglePTZ()
        if (!isFullscreen) toggleFullscreenMode()
        if (osd.isHide()) {
            osd.toggleShow()
        }
    }

    /**
     * When blRefreshShortcut is true, the shortcut panel is also redrawn to reflect the new state.
     */
    fun performFixAspectRatioOnclick(blRefreshShortcut: Boolean) {
        toggleFixedAspectRatio()
        osd.fadeout()
        if (blRefreshShortcut) {
            shortcutPanel.refresh()
        }
    }

    private fun toggleFixedAspectRatio() {
        timelinePlayerManager.run {
            toggleFixedAspectRatio()
            // The new aspect-ratio state is persisted per layout, keyed by whether the player is
            // fullscreen.
            PrefUtils.setFixedAspectEnabled(isFixedAspectRatio, this@NewFloatingPlayer.isFullscreen)
        }
    }

    private fun performTimelineLongPressScale(scaleIn: Boolean, longPress: Boolean) {
        timelinePlayerManager.longPressScale(scaleIn, longPress)
    }

    private fun performZoomOnClick(zoomIn: Boolean) {
        ptzPanel.zoom(zoomIn)
    }

    private fun performZoom(zoomIn: Boolean, enable: Boolean) {
        ptzPanel.zoom(zoomIn, enable)
    }

    /**************************************Time line related******************************************/

    //region Timeline Listener
    private fun initTimelineListener() {
        // Runs when the timeline resolves what to play. The player is muted and motion detection
        // cleared first; the first config is played, an empty list shows NO_RECORDING, and null
        // stops playback.
        timelinePlayerManager.setOnPlayListener { model, autoPlay ->
            listFragment?.showPlayerInfo()
            updateAudioFocus(true)
            clearMotionDetected()
            if (model != null) {
                if (model.isEmpty()) {
                    osd.isLoading = false
                    camStatus = SynoPlayerUtils.PlayerStatus.NO_RECORDING
                } else {
                    playFromTimeline(model[0])
                }
            } else {
                // With null configs, camStatus is recomputed only for auto-play; a manual request
                // keeps its previous status.
                if (autoPlay) {
                    camStatus = SynoPlayerUtils.getPlayerStatus(camModelCompact)
                }
                timelinePlayerManager.stop()
                osd.isLoading = false
            }
            osd.updateStyle()
        }
    }

    private fun createUpdateMDIconListener() = object : (Long) -> Unit {
        override fun invoke(timeMs: Long) {
            binding.topContainer.floatingPlayerOsdMotionDetection.post {
                // The motion-detection icon shows only while maximized and opened from multi-view
                // or over a rec or notification list; the check is posted to the icon view.
                if (isMaximize && (isOpenFromMultiView
                            || listFragment is PlayerRecListFragment
                            || listFragment is PlayerNotificationListFragment)
                ) {
                    setMotionDetected(timelinePlayerManager.isFocusDateInAction)
                } else {
                    clearMotionDetected()
                }
            }
        }
    }

    private fun createFindNextActionListener() = object : (Long) -> Unit {
        override fun invoke(timeMs: Long) {
            if (listFragment is PlayerRecListFragment && !isLiveView) {
                val listModel = listFragment?.selectedModel as? TimelineModel
                // Acts only when the play time leaves the selected timeline item. If no action
                // remains, the list scrolls to the focus; otherwise the action under the focus is
                // played.
                if (listModel == null || !listModel.isCover(Date(timeMs))) {
                    post {
                        if (timelinePlayerManager.isNoMoreAction) {
                            (listFragment as? PlayerRecListFragment)?.findAndScrollToRecItem(
                                null as Date?,
                                timelinePlayerManager.isReverse
                            )
                        } else {
                            timelinePlayerManager.playActionUnderFocus(0L, false)
                        }
                    }
                }
            }
        }
    }

    fun stopTimelineQuery() {
        timelinePlayerManager.stopQuery()
    }
    //endregion Timeline Listener

    /************************* Player Hover fun *************************/
    val snapshotImage: Bitmap?
        get() {
            // Returns a bitmap only while the preview image is visible and holds a BitmapDrawable.
            return if (snapshotPreviewBinding.snapshotImage.visibility == View.VISIBLE) {
                (snapshotPreviewBinding.snapshotImage.drawable as? BitmapDrawable)?.bitmap
            } else {
                null
            }
        }

    fun addOnCloseListener(listener: (SynoPlayer, Boolean, Boolean) -> Unit) {
        if (!onCloseListeners.contains(listener)) {
            onCloseListeners.add(listener)
        }
    }
    fun removeOnCloseListener(listener: (SynoPlayer, Boolean, Boolean) -> Unit) = onCloseListeners.remove(listener)

    fun initPlayerHover() {
        timelinePlayerManager.addTimeChangedListener(updateMDIconListener)
        if (PrefUtils.isShowCameraAdvanceInfo()) {
            playerDebugInfoView.startUpdateVideoInfo(timelinePlayerManager.synoPlayer)
        }
    }

    /**
     * Sets the flags read by playWithCam's multi-view branch, and drops any mask and loading state
     * left from the grid.
     */
    fun initMultiViewMode() {
        isOpenFromMultiView = true
        isFirstOpenFromMultiView = true
        synoPlayer.clearMask()
        osd.isLoading = false
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /* UI Behavior/Setup */
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun initMotionLayout() {
        motionLayout.floatingPlayer = this
    }

    private fun initFastForward() {
        fastForward.updateRipplePos()
    }

    /**
     * Maximized toggles the OSD and minimized expands; any other state ignores the tap.
     */
    private fun onTopContainerClick() {
        if (isMaximize) {
            osd.toggleShow(true)
        } else if (isMinimize) {
            maximize()
        }
    }

    private fun initOnClickEvent() {
        binding.topContainer.root.apply {
            setOnClickListener {
                onTopContainerClick()
            }
            // setOnClickListener marks a view clickable, so clickability is reset afterwards; an
            // unclickable container's default touch handling does not consume taps.
            isClickable = false
        }

        binding.slidingPanel.floatingPlayerSlidingPanelPlaypause.setOnClickListener {
            // At end of file the button restarts the recording from the start instead of toggling
            // pause.
            if (isPlayerEOF) {
                playWithRec()
            } else {
                playPause()
            }
        }

        binding.slidingPanel.floatingPlayerSlidingPanelClose.setOnClickListener { swipeToClose() }

        livecamPromotionBinding.run{
            floatingPlayerLivecamMore.setOnClickListener {
                LiveCamPromotionMoreWindow(this@NewFloatingPlayer).showPopupWindow()
            }
            // Tries the store intent first and falls back to a web page if starting that activity
            // throws; a second failure is only logged.
            floatingPlayerLivecamDownload.setOnClickListener {
                val uri = Uri.parse("market://details?id=com.zalvono.livecam")
                try {
                    SynoUtils.startActivityWithFlag(
                        tagName,
                        context,
                        Intent(Intent.ACTION_VIEW, uri)
                    )
                } catch (e: Exception) {
                    LogUtility.e(tagName, "Start activity to uri: $uri Exception", e)
                    val uri =
                        Uri.parse("https://www.vendor.example/support/download?item_filter=surveillance#androids")
                    try {
                        SynoUtils.startActivityWithFlag(
                            tagName,
                            context,
                            Intent(Intent.ACTION_VIEW, uri)
                        )
                    } catch (e2: Exception) {
                        LogUtility.e(tagName, "Start activity to uri: $uri Exception", e)
                    }
                }
            }
        }
    }

    private fun initOSD() {
        osd.init(this)
    }

    private fun initTransitionListener() {
        motionLayout.floatingPlayerTransitionListener = object : TransitionAdapter() {
            override fun onTransitionChange(
                motionLayout: MotionLayout,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
            }

            // Usage time is accumulated before the state-specific handling. The three close states
            // end in close().
            override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
                updateFCMMaxMinData(currentId)
                when (currentId) {
                    R.id.maximize, R.id.fullscreen_maximize -> {
                        setInstantSearchOverlayTouchable(true)
                    }
                    R.id.minimize -> {
                        setInstantSearchOverlayTouchable(false)
                    }
                    R.id.minimize_close_left,
                    R.id.minimize_close_right,
                    R.id.minimize_close_down -> {
                        close()
                    }
                }
            }
        }
    }

    /**
     * The bottom loading decoration follows whether earlier data exists, but only while a
     * FloatingPlayerRecListAdapter is showing.
     */
    private fun initInstantSearch(instantSearchController: InstantSearchController) {
        instantSearchController
            .observeIsEarlierDataExist(context as LifecycleOwner) { exist ->
                (listFragment?.adapter as? FloatingPlayerRecListAdapter)
                    ?.setBottomLoadingItemDecorationVisible(exist)
            }
    }

    /**
     * No-op in live view; otherwise the adapter is told on the next message that its selected
     * model changed.
     */
    private fun updateListFragmentSelectedModel() {
        if (isLiveView) return

        post {
            listFragment?.adapter?.notifySelectedModelChanged()
        }
    }

    /**
     * Animates the bottom margin of top_container in three minimized constraint sets from the
     * stored offset to the new one. With a base dimension of 16 and a shift from 0 to 120, the
     * margin runs from 16 to 136.
     */
    fun shift(newBottomMargin: Int) {
        val bottomOffset = FloatingPlayerManager.bottomOffset
        val aniShift = ValueAnimator.ofInt(bottomOffset, newBottomMargin)

        aniShift.addUpdateListener {
            intArrayOf(
                R.id.minimize,
                R.id.minimize_close_left,
                R.id.minimize_close_right
            ).forEach { rule ->
                motionLayout.getConstraintSet(rule)?.getConstraint(R.id.top_container)?.layout?.apply {
                    bottomMargin =
                        SVSUtils.getDimension(R.dimen.floating_player_drag_view_margin_bottom) + it.animatedValue as Int
                }
            }
            binding.topContainer.root.requestLayout()
        }
        // The new offset is stored before the animation starts, so a shift issued mid-animation
        // starts from the target rather than from the current frame.
        FloatingPlayerManager.bottomOffset = newBottomMargin
        aniShift.start()
    }

    private fun swipeToClose() {
        motionLayout.transitionToClose()
    }

    /**
     * Without an explicit effect, the mode's blur applies: soft for recordings, strong otherwise.
     */
    private fun setPlayerMask(image: Bitmap?, effect: BlurEffect = blurEffect) {
        synoPlayer.run {
            setMask(image, effect)
        }

    }

    private fun updateTwoWayAudioIcon() {
        shortcutPanel.refresh()
        osd.updateMicVisibility()
    }

    fun updatePtzPanel() = ptzPanel.update()

    /**
     * Shown only for a known camera list of at most three cameras with the promotion enabled and
     * the package not installed. Finding the package installed turns the preference off, so the
     * panel does not return.
     */
    fun updateLiveCamPromotionPanel() {
        val liveCamList = CameraDataManager.getInstance().cameraList
        if (liveCamList != null && liveCamList.size <= LIVECAM_UPPER_BOUND_CAM_NUMBER && PrefUtils.isLiveCamPromotionEnabled()) {
            if (!isLiveCamInstalled()) {
                livecamPromotionBinding.root.visibility = View.VISIBLE
            } else {
                PrefUtils.setLiveCamPromotionEnable(false)
                livecamPromotionBinding.root.visibility = View.GONE
            }
        } else {
            livecamPromotionBinding.root.visibility = View.GONE
        }
    }

    /**
     * Compares each installed package name, lowercased, with LiveCamPackageName.
     */
    private fun isLiveCamInstalled(): Boolean {
        val packages: List<PackageInfo> =
            context.packageManager.getInstalledPackages(0)
        for (packageInfo in packages) {
            if (packageInfo.packageName.lowercase() == LiveCamPackageName) {
                return true
            }
        }
        return false
    }

    fun setupAdjustListener() {
    }

    fun closeSnapshotImage() {
        if (snapshotPreviewBinding.root.isVisible) {
            snapshotPreviewBinding.root.clearSnapshotAnim()
        }
    }

    fun cleanupAdjustListener() {
        synoPlayer.adjustSizeListener = null
    }

    fun detachSynoPlayer() = timelinePlayerManager.detachSynoPlayer()
    fun adjustPlayerSize() = timelinePlayerManager.adjustSize()

    /**
     * Each present model overwrites the title in turn, so with several present the notification
     * wins, then the recording.
     */
    private fun showMessage() {
        camModel?.let { messageView.showMessage(it)
            osd.binding.playerOsdTitle.text = it.name
        }

        recModel?.let {
            messageView.showMessage(it)
            val camName = CameraDataManager.getInstance().getCameraById(it.cameraId)?.let { cam -> cam.name } ?: it.cameraName
            osd.binding.playerOsdTitle.text = "${SynoUtils.getDateTextWithTime(it.startDate)}-${camName}"
        }

        notificationModel?.let {
            messageView.showMessage(it)
            osd.binding.playerOsdTitle.text = it.messageText
        }
    }

    private fun updateSoundAvailable() {
        // Sound is unavailable for time-lapse recordings and for notifications without a resolved
        // camera.
        osd.isSoundAvailable = !(recModel is TimeLapseModel) && (!isNotificationMode || notificationCamModel != null)
    }


    /**
     * The overlay forwards taps like the top container, and the debug view is switched to its
     * instant search display.
     */
    fun applyInstantSearchOverlay() {
        val area = instantSearchController.createPlayerOverlayArea()
        synoPlayer.playerOverlay.run {
            applyOverlay(area)
        }
        area.setOnClickListener {
            onTopContainerClick()
        }
        instantSearchOverlay = area
        playerDebugInfoView.isInstantSearch = true
    }

    /**
     * Only removes the overlay from the player; the instantSearchOverlay reference is kept, so
     * hideInstantSearchAreaGrid and setInstantSearchOverlayTouchable still reach it.
     */
    fun clearInstantSearchOverlay() {
        synoPlayer.playerOverlay.run {
            removeOverlay(instantSearchOverlay)
        }
        playerDebugInfoView.isInstantSearch = false
    }

    fun hideInstantSearchAreaGrid() {
        instantSearchOverlay?.needShowGrid = false
    }

    /**
     * Only maximized layouts let the overlay take focus; minimizing turns this off.
     */
    private fun setInstantSearchOverlayTouchable(isTouchable: Boolean) {
        instantSearchOverlay?.run {
            isFocusable = isTouchable
            isFocus = isTouchable
        }
    }

    private fun showInstantSearchTutorial() {
        InstantSearchTutorialDialog(context).show()
    }

    /**
     * The first matching fragment type receives the list through an unchecked cast, so element
     * types must match that fragment. When no fragment matches, the data is dropped.
     */
    @Suppress("UNCHECKED_CAST")
    fun <Model : Swipeable> setListData(dataList: ArrayList<Model>) {
        // pass the data to the list fragment of the current type
        (listFragment as? PlayerRecListFragment)?.setListData(dataList as ArrayList<TimelineModel>)
            ?: (listFragment as? PlayerRecPageListFragment)?.setListData(dataList as ArrayList<RecModel>)
            ?: (listFragment as? PlayerNotificationListFragment)?.setListData(dataList as ArrayList<NotificationModel>)
    }

    /* Update Bottom list fragment */
    private fun updateListFragment() {
        // Notification mode takes priority over camera and recording; with no model at all, the
        // fragment is left as is.
        val type = when {
            isNotificationMode -> PlayerBaseListFragment.FragmentType.NOTIFICATION
            isCamMode -> PlayerBaseListFragment.FragmentType.CAMERA
            isRecMode -> PlayerBaseListFragment.FragmentType.RECORDING
            else -> return
        }

        /* Return if type is not changed */
        if (listFragment?.type == type) return

        PlayerBaseListFragment.newInstance(type, this).apply {
            scrollListener = getUpdatePlayerInfoScrollListener()
            // Only the rec list keeps its selection in sync with play time; other types clear that
            // listener.
            if (this is PlayerRecListFragment) {
                timelinePlayerManager.setPlayTimeChangeListener {
                    updateListFragmentSelectedModel()
                }
            } else {
                timelinePlayerManager.setPlayTimeChangeListener(null)
            }
        }.apply {
            // The fragment is committed synchronously through the main activity's manager.
            // listFragment is assigned only when that activity exists.
            SynoUtils.getMainActivity()?.run {
                supportFragmentManager?.run {
                    beginTransaction()
                        .replace(R.id.floating_player_list_container, this@apply)
                        .commitNowAllowingStateLoss()
                    executePendingTransactions()
                    listFragment = this@apply
                }
            }
        }
    }

    private fun getUpdatePlayerInfoScrollListener(): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The info bar slides with the list, clamped between fully hidden and fully shown.
                // With a height of 80, translationY -50 and dy 40, it gives -90, clamped to -80.
                val translationY = (playerInfo.translationY - dy).let {
                    when {
                        it < -playerInfo.height -> -playerInfo.height.toFloat()
                        it > 0 -> 0.toFloat()
                        else -> it
                    }
                }
                playerInfo.translationY = translationY
                super.onScrolled(recyclerView, dx, dy)
            }
        }
    }

    /************************************* Firebase related *******************************************/

    private fun isLastStateGeneralMaximum(): Boolean {
        // True while no minimize has happened yet, or when the last maximize came after the last
        // minimize.
        return fcmLastMinDate?.let { fcmLastMaxDate.time > it.time } != false
    }

    /**
     * Trace: created at t0, minimized at t1 (nothing added, min date t1), maximized at t2 (min
     * time +t2-t1, count 1, max date t2), minimized at t3 (max time +t3-t2). A maximize followed
     * by fullscreen maximize adds time without counting.
     */
    private fun updateFCMMaxMinData(currentState: Int) {
        accumulateMaxMinTime()

        when (currentState) {
            R.id.maximize, R.id.fullscreen_maximize -> {
                if (!isLastStateGeneralMaximum()) {
                    ++fcmMaxCount
                }
                fcmLastMaxDate = Date()
            }
            R.id.minimize -> {
                fcmLastMinDate = Date()
            }
        }
    }

    /**
     * Time before the first return to maximized is not counted. The non-null assertion holds
     * because the else branch needs a recorded minimize date.
     */
    private fun accumulateMaxMinTime() {
        if (isLastStateGeneralMaximum()) {
            if (fcmMaxCount > 0) {
                val duration = System.currentTimeMillis() - fcmLastMaxDate.time
                fcmMaxTime += duration
            }
        } else {
            val duration = System.currentTimeMillis() - fcmLastMinDate!!.time
            fcmMinTime += duration
        }
    }

    /**
     * Sent at most once per instance, and never for players opened from multi-view or while the
     * floating player is disabled.
     */
    private fun tryLaunchFirebaseEvent() {
        if (isFloatingPlayerEnabled && !isFCMSent && !isOpenFromMultiView) {
            FloatingPlayerFcmSender().send(fcmMaxCount, fcmMaxTime, fcmMinTime)
            isFCMSent = true
        }
    }
}

/*
 * Hosts camera players over a shared timeline control panel, with the layout and camera count left
 * to subclasses. onCreateView inflates rootLayoutId and keeps the multi-player view. onViewCreated
 * then wires the PlayerControlPanel and hands the lazily built TimelinePlayerManager to that view.
 * setPlayer collects players by index and, once the panel exists, re-initialises the multi-player
 * view with all of them.
 */
package com.zalvono.dscam.fragments

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.zalvono.dscam.R
import com.zalvono.dscam.timeline.TimelinePlayerManager
import com.zalvono.dscam.timeline.TimelineRangeTimeChangedListener
import com.zalvono.dscam.timeline.TimelineRangeTimeSelectEndListener
import com.zalvono.dscam.views.MultiPlayerView
import com.zalvono.dscam.views.PlayerControlPanel
import com.zalvono.dscam.views.ShortcutPanel
import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svslib.ui.TimelineView
import java.util.HashMap

/**
 * Not only common operations here, but also setup playerControlPanel and inflater, so all
 * subclasses have the playerControlPanel and the related implementations. We don't
 * need to implement them individually.
 *
 */
abstract class PlayerFragment : FragmentWithLifecycleLog() {
    /**
     * It decides that main content layout (for example, contains one or four players).
     */
    @get:LayoutRes
    abstract val rootLayoutId: Int

    /**
     * player Amount
     */
    abstract val cameraAmount: Int

    protected lateinit var multiPlayerView: MultiPlayerView
    /**
     * Looked up on every read, so it throws before the view is created or after it is destroyed.
     */
    protected val shortcutPanel: ShortcutPanel
        get() = requireView().findViewById(R.id.shortcut_panel)

    private lateinit var rootLayout: View

    /**
     * Keyed by player index; a repeated index replaces the earlier bundle.
     */
    private val playerMap = HashMap<Int, PlayerBundle>()

    var playerControlPanel: PlayerControlPanel? = null

    var timelineRangeTimeChangedListener: TimelineRangeTimeChangedListener? = null

    var timelineRangeTimeSelectEndListener: TimelineRangeTimeSelectEndListener? = null

    /**
     * Built on first read from the panel's timeline controller, so the !! throws if this is read
     * before initPlayerControlPanel sets playerControlPanel. Only the listeners assigned before
     * that first read are registered with the manager.
     */
    @get:JvmName("getTimelinePlayerManager")
    val timelinePlayerManager: TimelinePlayerManager by lazy {
        TimelinePlayerManager(playerControlPanel!!.timelineController, cameraAmount).also {
            timelineRangeTimeChangedListener?.let { listener ->
                it.addRangeTimeChangedListener(listener)
            }
            timelineRangeTimeSelectEndListener?.let { listener ->
                it.addHandleRangeTimeSelectEndListener(listener)
            }
        }
    }

    var playSpeed: Float
        @JvmName("getPlaySpeed")
        get() {
            return timelinePlayerManager.playSpeed
        }
        @JvmName("setPlaySpeed")
        set(playSpeed) {
            timelinePlayerManager.playSpeed = playSpeed
            playerControlPanel?.setSpeedButton(playSpeed)
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(rootLayoutId, container, false)
        // Both references are stored here because initPlayerControlPanel, run from onViewCreated,
        // reads them.
        multiPlayerView = root.findViewById(R.id.layout_player_items)
        rootLayout = root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPlayerControlPanel()
    }

    fun setPlayer(
        playerIndex: Int,
        player: SynoPlayer?,
        listener: ((SynoPlayer, SynoPlayer.PlayerStatus) -> Unit)?,
        blClearStatus: Boolean
    ) {
        // A null player is ignored and leaves any earlier bundle at that index in place. Players
        // set before the panel exists are kept in the map and passed on by the next call made
        // after it does.
        if (player != null) {
            playerMap[playerIndex] = PlayerBundle(player, listener, blClearStatus)
            playerControlPanel?.let {
                multiPlayerView.init(playerMap, it)
            }
        }
    }

    private fun initPlayerControlPanel() {
        shortcutPanel.visibility = View.GONE
        rootLayout.findViewById<PlayerControlPanel>(R.id.player_control_panel)!!.apply {
            initTimelineButtons(this)
            isRangeDownload = true
        }.also {
            playerControlPanel = it
        }
        // This first read builds the lazy manager, now that playerControlPanel is set.
        multiPlayerView.timelinePlayerManager = timelinePlayerManager
    }

    private fun initTimelineButtons(playerControlPanel: PlayerControlPanel) {
        playerControlPanel.findViewById<TimelineView>(R.id.timeline)?.let { timeline ->
            timeline.isShowLive = false
            timeline.isShowGoto = false
        }
        // Going through the playSpeed property updates both the manager and the panel's speed
        // button.
        playerControlPanel.setPlaySpeedChangeListener { speed: Float ->
            playSpeed = speed
        }
        playerControlPanel.setPlayPauseListener { play ->
            timelinePlayerManager.pauseResume(play)
        }
    }

    companion object {
        @JvmField
        val layoutMap: SparseArray<String> = SparseArray<String>().apply {
            put(3, "1x3")
            put(2, "1x2")
            put(1, "1x1")
            put(4, "2x2")
            put(6, "2x3")
            put(5, "2x3")
        }

        /**
         * Reads only the first character, so "2x3" gives 2 and "12x3" gives 1. A zero becomes 1,
         * and an empty string or a non-digit throws and also gives 1.
         */
        fun parseFrontNum(strLayout: String): Int {
            return try {
                // for example, "2x2" gives the front number 2.
                val num = strLayout[0].toString().toInt()
                num.coerceAtLeast(1)
            } catch (e: Exception) {
                1
            }
        }

        /**
         * Reads the character at index 2, so "2x3" gives 3. A shorter string, a non-digit at that
         * position or a zero gives 1.
         */
        fun parseBackNum(strLayout: String): Int {
            return try {
                // for example, "2x2" gives the back number 2.
                val num = strLayout[2].toString().toInt()
                num.coerceAtLeast(1)
            } catch (e: Exception) {
                1
            }
        }
    }
}

package com.zalvono.dscam.models

import android.content.Context
import androidx.activity.OnBackPressedCallback
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.MainActivity
import com.zalvono.dscam.fragments.NewFloatingPlayerFragment
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.dscam.utils.RecEncryptManager
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.views.NewFloatingPlayer
import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svslib.core.model.RecModel
import com.zalvono.svslib.core.model.Swipeable
import com.zalvono.svslib.core.util.SVSUtils
import java.util.Date

/**
 * The facade class that exposes floating player features for client code to use
 * Under the hood, the floating player remains a subcomponent of [MainActivity]
 */
object FloatingPlayerManager {

    /**
     * Set when a player is shown and cleared by its close listener, so a null floatingPlayer means
     * no player is open.
     */
    private var fragment: NewFloatingPlayerFragment? = null

    /** Current bottom display offset of the player */
    var bottomOffset = 0

    @JvmStatic
    val floatingPlayer: NewFloatingPlayer?
        get() = fragment?.takeIf { it.hasFloatingPlayer }?.floatingPlayer

    val synoPlayer: SynoPlayer?
        get() = floatingPlayer?.timelinePlayerManager?.getPlayer()

    /**
     * Starts disabled so back presses reach other callbacks until a player is shown; close
     * disables it again.
     */
    private val backCallback =
        object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        }

    /**
     * Move backCallback to top of OnBackPressedDispatcher stack.
     */
    private fun reassertBackCallbackOnTop() {
        val mainActivity = SynoUtils.getMainActivity() ?: return
        // The dispatcher runs the most recently added enabled callback first, so removing and
        // re-adding puts this one ahead of callbacks added since.
        backCallback.remove()
        mainActivity.onBackPressedDispatcher.addCallback(mainActivity, backCallback)
        backCallback.isEnabled = true
    }

    /**
     * Play an SVS live or recording
     *
     * @param camModel The camera that will be played in floating player
     * @param focusDate Optional: the time of icon that user click
     * @param synoPlayer Optional: The player instance for camera player
     * @param fromMultiView Optional: Whether from multiview(homemode tab) or not
     * @return The floating player instance
     */
    @JvmOverloads
    fun play(
        camModel: CamModel,
        focusDate: Date? = null,
        synoPlayer: SynoPlayer? = null,
        fromMultiView: Boolean = false,
    ): NewFloatingPlayer? {
        val floatingPlayer = showFloatingPlayer(synoPlayer,fromMultiView) ?: return null
        // The third argument is true only for SynoCam cameras that were not opened from multiview.
        floatingPlayer.play(camModel, focusDate, camModel.isSynoCam && !fromMultiView)
        return floatingPlayer
    }

    /**
     * Play a recording from recording history
     *
     * @param context the context
     * @param recModel the recording to play
     * @param dataList an optional data list to scroll recording history
     */
    fun <Model : Swipeable> play(
        context: Context,
        recModel: RecModel,
        dataList: ArrayList<Model>? = null,
    ) {
        // Playback starts only inside the verification callback.
        RecEncryptManager.verifyEncryption(context, {
            showFloatingPlayer()?.play(recModel, dataList)
        })
    }

    /**
     * Play a recording within NVR storage, from notification list
     *
     * @param notificationModel the recording to play
     * @param dataList an optional data list to scroll recording history
     */
    fun play(context: Context, notificationModel: NotificationModel, dataList: ArrayList<out Swipeable>? = null) {
        RecEncryptManager.verifyEncryption(context, {
            showFloatingPlayer()?.play(notificationModel, dataList)
        })
    }

    /**
     * Shift the playing view by a certain bottom offset
     *
     * @param bottomOffset Distance to move up
     */
    fun shift(bottomOffset: Int) {
        // With no player open, the offset is only stored in bottomOffset.
        floatingPlayer?.shift(bottomOffset) ?: let {
            this.bottomOffset = bottomOffset
        }
    }

    fun updateCameraStatus(camList: List<CamModel>): Unit? {
        return floatingPlayer?.updateCameraStatus(camList)
    }

    fun close(): Unit? {
        return floatingPlayer?.close()
    }

    /**
     * Signal the floating player to handle back action, if it is opened
     *
     * @return whether the back pressed is handled
     */
    fun handleBackPress(): Boolean {
        // Returns false with no player open, so the back press is not consumed.
        val player = floatingPlayer ?: return false

        return when {
            player.isOpenFromMultiView -> {
                player.close()
                true
            }

            player.isMaximize -> {
                if (player.isFullscreen) {
                    // Fullscreen in portrait only leaves fullscreen; landscape fullscreen
                    // minimizes or closes.
                    if (SVSUtils.isPortrait()) {
                        player.toggleFullscreenMode() // Enter portrait mode
                    } else {
                        minimizeOrCloseFloatingPlayer()
                    }
                } else {
                    // in portrait mode
                    minimizeOrCloseFloatingPlayer()
                }
                true
            }

            player.isMinimize -> {
                player.close()
                true
            }

            else -> false
        }
    }

    fun preparePIPMode() {
        val player = floatingPlayer ?: return
        // in some scenarios (player in max mode), there are player control buttons and other osd on the screen
        if (!player.isFullscreen || player.isOpenFromMultiView) {
            player.playerControlPanel.show(false, false)
        }
        player.osd.dismiss()
    }

    @JvmStatic
    fun isPlayerOpened(): Boolean {
        return floatingPlayer != null
    }

    /**
     * In portrait mode, exit SVS or exit to mini/default mode when in fullscreen
     */
    private fun minimizeOrCloseFloatingPlayer() {
        // With the floating player preference off, a minimize request closes the player.
        if (PrefUtils.isEnableFloatingPlayer()) {
            floatingPlayer?.minimize()
        } else {
            close()
        }
    }

    private fun showFloatingPlayer(synoPlayer: SynoPlayer? = null, fromMultiView: Boolean = false): NewFloatingPlayer? {
        val fragmentManager = SynoUtils.getMainActivity()?.supportFragmentManager ?: return null

        // An open player is reused and maximized, and the synoPlayer and fromMultiView arguments
        // are then ignored.
        val floatingPlayer =
            floatingPlayer?.apply {
                maximize()
            } ?: run {
                val floatingPlayerFragment = NewFloatingPlayerFragment(synoPlayer, fromMultiView)
                this.fragment = floatingPlayerFragment

                // A fragment still holding the tag is removed first, so the container keeps one
                // player fragment.
                fragmentManager
                    .findFragmentByTag(NewFloatingPlayer.FragmentTag)
                    ?.let {
                        fragmentManager
                            .beginTransaction()
                            .remove(it)
                            .commitAllowingStateLoss()
                    }

                // Committed synchronously so the fragment's floatingPlayer is ready for the close
                // listener below.
                fragmentManager
                    .beginTransaction()
                    .add(R.id.floating_player_container, floatingPlayerFragment, NewFloatingPlayer.FragmentTag)
                    .commitNowAllowingStateLoss()
                fragmentManager.executePendingTransactions()

                // listen to close signal and clear member variables
                floatingPlayerFragment
                    .floatingPlayer
                    .addOnCloseListener { _, _, _ ->
                        fragment = null
                        // Only disabled, not removed; the next show re-adds it on top.
                        backCallback.isEnabled = false
                    }

                floatingPlayerFragment.floatingPlayer
            }

        // Ensure back callback is registered after the floating player is added,
        // so it takes priority over earlier callbacks
        if (floatingPlayer != null) {
            reassertBackCallbackOnTop()
        }

        return floatingPlayer
    }
}

/*
 * Hosts a floating single-camera player. It builds a NewFloatingPlayer around a passed-in or newly
 * created SynoPlayer, places that player view inside the floating layout, and forwards lifecycle,
 * permission and home-mode events to it. Resume keeps the screen on and registers a home-mode
 * listener that resumes the player again in cam mode. Pause removes that listener, stops two-way
 * audio and timeline queries, and pauses the player itself only when it was not opened from
 * multi-view and PIP is off. A camera-deleted listener, held from onViewCreated to onDestroyView,
 * closes the player.
 */
package com.zalvono.dscam.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.MainActivity
import com.zalvono.dscam.camera.CameraController
import com.zalvono.dscam.homemode.HomeModeManager
import com.zalvono.dscam.misc.App
import com.zalvono.dscam.pip.PIPManager
import com.zalvono.dscam.utils.FirebaseManager
import com.zalvono.dscam.utils.SessionDataManager
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.views.NewFloatingPlayer
import com.zalvono.dscam.widgets.FloatingPlayerMotionLayout
import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svslib.core.util.SVSUtils

/**
 * A passed-in SynoPlayer is reused; null makes onCreateView create one. isOpenFromMultiView
 * switches the player into multi-view mode.
 */
class NewFloatingPlayerFragment(
    private var synoPlayer: SynoPlayer? = null,
    private var isOpenFromMultiView: Boolean = false
) : Fragment() {
    /**
     * Set only in onCreateView; the lifecycle methods below use it directly and would throw if it
     * was never set.
     */
    lateinit var floatingPlayer: NewFloatingPlayer
        private set
    /** False while onCreateView is still building the player (whose views may already ask for it). */
    val hasFloatingPlayer get() = ::floatingPlayer.isInitialized
    /**
     * Lazy, so the same listener instance is added in onResume and removed in onPause.
     */
    private val homeModeCallbackListener: HomeModeManager.HomeModeDataChangedListener by lazy {
        createRefreshDataCallback()
    }
    /**
     * Kept in a field so the instance added in onViewCreated is the one removed in onDestroyView.
     */
    private val closeOnCameraDeleted: CameraController.OnCameraDeletedListener = CameraController.OnCameraDeletedListener {
        floatingPlayer.close(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as? MainActivity)?.updateStatusBarStyle(true)
        // A new player is created only when none was passed in; the !! uses below rely on this
        // assignment.
        synoPlayer = synoPlayer ?: SynoPlayer(inflater.context)
        synoPlayer?.apply {
            watermarkConfig = SessionDataManager.getWatermarkConfig()
            retryChecker = App.getSynoPlayerRetryChecker()
        }
        floatingPlayer = NewFloatingPlayer(inflater.context, synoPlayer!!).apply {
            initPlayerHover()
            findViewById<FloatingPlayerMotionLayout>(R.id.floating_player_motion_layout).apply {
                synoPlayer = this@NewFloatingPlayerFragment.synoPlayer!!
            }
            if (this@NewFloatingPlayerFragment.isOpenFromMultiView) {
                initMultiViewMode()
            }
            // Runs before the player view is added below. Android's addView throws if the child
            // still has a parent, which matters when the player came in through the constructor.
            detachSynoPlayer()
            // Attach the player view to its container, centered and filling it
            findViewById<ViewGroup>(R.id.syno_player_container).addView(this@NewFloatingPlayerFragment.synoPlayer,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    gravity = Gravity.CENTER
                })
        }
        return floatingPlayer
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CameraController.getInstance().addOnCameraDeletedListener(closeOnCameraDeleted)
    }

    override fun onResume() {
        super.onResume()
        HomeModeManager.getInstance().addStatusChangedListener(homeModeCallbackListener)
        activity?.let {
            FirebaseManager.setCurrentScreen(it, this::class.java.simpleName)
        }
        // The keep-screen-on flag set here is cleared again in onPause.
        floatingPlayer.let {
            it.onResume()
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onPause() {
        super.onPause()
        floatingPlayer.let {
            // From multi-view or in picture-in-picture mode, playback is left running through
            // pause.
            if (!(it.isOpenFromMultiView || PIPManager.isInPIPMode())) {
                it.onPause()
            }
            it.updateAudioFocus(true)
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            it.stopTwoWayAudio()
            it.stopTimelineQuery()
        }
        HomeModeManager.getInstance().removeStatusChangedListener(homeModeCallbackListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.let {
            SynoUtils.updateStatusBarVisibility(it)
        }
    }

    override fun onDestroyView() {
        CameraController.getInstance().removeOnCameraDeletedListener(closeOnCameraDeleted)
        // The background thread is stopped only for a player not opened from multi-view.
        if (!floatingPlayer.isOpenFromMultiView) {
            floatingPlayer.timelinePlayerManager.stopBGThread()
        }
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // Request code 1 counts only when every requested permission was granted.
        if (requestCode == 1 && SVSUtils.isAllPermissionGranted(grantResults)) {
            floatingPlayer.onRequestAudioPermissionDone()
        }
    }

    private fun createRefreshDataCallback(): HomeModeManager.HomeModeDataChangedListener {
        return HomeModeManager.HomeModeDataChangedListener {
            // Outside cam mode, home-mode changes are ignored.
            if (floatingPlayer.isCamMode) {
                floatingPlayer.onResume()
            }
        }
    }
}

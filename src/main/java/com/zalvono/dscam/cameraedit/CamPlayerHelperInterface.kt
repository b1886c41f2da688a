package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.zalvono.dscam.synoplayer.SVSLiveViewConfig
import com.zalvono.svs.synoplayer.SynoPlayer

/**
 * A camera edit screen that shows the camera's live view in [player] while it is resumed, so the
 * effect of each setting can be seen.
 */
interface CamPlayerHelperInterface : LifecycleOwner {

    val player: SynoPlayer
    val playerPlayerStatusListener: (player: SynoPlayer, status: SynoPlayer.PlayerStatus) -> Unit
    /**
     * True while the screen is resumed and wants the live view.
     */
    var shouldPlayerPlaying: Boolean
    val camViewModel: CamViewModel

    fun onCreate(savedInstanceState: Bundle?) {
        player.addPlayerStatusListener(playerPlayerStatusListener)
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                shouldPlayerPlaying = true
                startPlayer()
            }

            override fun onPause(owner: LifecycleOwner) {
                shouldPlayerPlaying = false
                player.stop()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                player.removePlayerStatusListener(playerPlayerStatusListener)
            }
        })
    }

    /**
     * Plays the live view of the loaded camera; does nothing before the camera is loaded.
     */
    fun startPlayer() {
        val camModel = camViewModel.camModel ?: return
        player.play(SVSLiveViewConfig(camModel))
    }

    /**
     * A live stream that ends while the screen still wants it (the camera applies a setting and
     * restarts its stream) is played again.
     */
    fun createPlayerEventListener(): (SynoPlayer, SynoPlayer.PlayerStatus) -> Unit = { _, status ->
        if (shouldPlayerPlaying && status == SynoPlayer.PlayerStatus.EOF) {
            startPlayer()
        }
    }
}

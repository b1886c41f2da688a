/*
 * Shows live playback statistics of one SynoPlayer as text rows. The whole view is visible only
 * while the advanced-info preference is on, the view is maximized and instant search is off.
 * startUpdateVideoInfo hooks a time-changed listener onto the current player. Each tick is posted
 * to the UI thread, where it shows or hides the debug-only rows and rewrites every text from the
 * player's current values.
 */
package com.zalvono.dscam.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import com.zalvono.dscam.databinding.WidgetPlayerDebugInfoViewBinding
import com.zalvono.dscam.debug.DebugUtility
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import com.zalvono.svslib.ui.utils.getInflater

class PlayerDebugInfoView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle), TagName {
    private val binding: WidgetPlayerDebugInfoViewBinding by lazy { WidgetPlayerDebugInfoViewBinding.inflate(getInflater(this), this, true) }
    private var synoPlayer: SynoPlayer? = null
    /**
     * Lazy, so the same lambda instance is passed to both add and remove; a freshly created lambda
     * would not match the registered one on removal.
     */
    private val timeChangedListener: (Long) -> Unit by lazy { createTimeChangedListener() }

    init {
        // Reading the lazy binding here inflates and attaches the layout at construction, instead
        // of on the first tick.
        binding
    }

    var isMaximum: Boolean = true
        set(value) {
            field = value
            updateVisibility()
        }

    var isInstantSearch: Boolean = false
        set(value) {
            field = value
            updateVisibility()
        }

    fun updateVisibility() {
        visibility = if (PrefUtils.isShowCameraAdvanceInfo() && isMaximum && !isInstantSearch) VISIBLE else GONE
    }

    private fun updateVideoInfo(player: SynoPlayer?) {
        player ?: run {
            LogUtility.e(tagName, "Update video info, player is null.")
            return
        }

        // A player without a resolution yet is shown as 0x0.
        val resolution = player.resolution ?: Size(0, 0)

        binding.run {
            displayFpsTextview.text = "FPS: ${player.displayFps}"
            // Demux rates above FPS_THRESHOLD are shown as FPS_DEFAULT: 300 displays "Demux FPS:
            // 1", while 240 displays 240.
            demuxFpsTextview.text = "Demux FPS: ${if (player.demuxFps > FPS_THRESHOLD) FPS_DEFAULT else player.demuxFps}"
            bitRateTextView.text = "Bit Rate: ${player.bitRate} Kbps"
            videoResoTextview.text = "Video Reso: ${resolution.width}x${resolution.height}"
            displayResoTextview.text = "Display Reso: ${player.width}x${player.height}"
            codecTextview.text = "Codec: ${player.codecName}"
            streamingType.text = "Streaming type: ${if (SVSPkgVersionUtils.isAllowWebSocketStreaming()) "WebSocket" else "Webapi"}"
        }
    }

    fun startUpdateVideoInfo(player: SynoPlayer) {
        // Passing the same player again does nothing, so the listener is never registered twice;
        // switching players detaches from the old one first.
        if (synoPlayer != player) {
            synoPlayer?.removeTimeChangedListener(timeChangedListener)
            synoPlayer = player
            synoPlayer?.addTimeChangedListener(timeChangedListener)
        }
    }

    private fun createTimeChangedListener(): (Long) -> Unit = {
        post {
            // While paused or with the preference off, the rows keep their last values.
            if (synoPlayer?.isPlaying == true && PrefUtils.isShowCameraAdvanceInfo()) {
                val visibility = if (DebugUtility.isShowVideoDebugInfo()) VISIBLE else GONE
                binding.demuxFpsTextview.visibility = visibility
                binding.displayResoTextview.visibility = visibility
                binding.codecTextview.visibility = visibility
                binding.streamingType.visibility = visibility
                updateVideoInfo(synoPlayer)
            }
        }
    }

    companion object {
        const val FPS_DEFAULT = 1
        const val FPS_THRESHOLD = 240
    }
}

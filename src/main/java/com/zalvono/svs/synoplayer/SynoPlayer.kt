/*
 * Embeds a video player in a ConstraintLayout, drawing frames on a SurfaceView with a privacy
 * mask, a watermark, a snapshot mask and a loading overlay stacked over it. play(config) drops
 * queued background work and schedules sizing on the UI thread. Then, on a dedicated
 * HandlerThread, it loads the media into SynoPlayerWrapper, or into an MjpegPlayerProcessor for
 * recognised recorded URLs, starts playback and arms a delayed fallback check. Wrapper status
 * events set playerStatus in the callback and post the UI work: surface visibility, resizing,
 * loading state and listener notification. The fallback check either tries the config's next play
 * mode or starts a periodic replay loop. config, isReverse, playerStatus and the atomic
 * isProcessing flag are shared between the UI thread and the background thread.
 */
package com.zalvono.svs.synoplayer

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.zalvono.svs.synoplayer.databinding.WidgetSynoplayerBinding
import com.zalvono.svs.synoplayer.overlay.SynoPlayerOverlay
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.BlurEffect
import com.zalvono.svslib.core.util.BlurExecutor
import com.zalvono.svslib.core.util.Common
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.ui.utils.setImageBitmapWithErrorCheck
import java.nio.ByteBuffer
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SynoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(
    context,
    attrs,
    defStyleAttr,
    defStyleRes
), TagName {
    /**
     * Holds the loading flag; when needAutoLoading is set, bindObserver mirrors its flow onto
     * playerOverlay.isLoading.
     */
    private val viewModel = SynoPlayerViewModel()

    /**
     * Written from the wrapper's event callback and again inside the posted UI block, and read by
     * the retry loop on the background thread.
     */
    var playerStatus = PlayerStatus.STOP
    var config: SynoPlayerConfig? = null
    val isLiveView: Boolean
        get() = config?.isLiveView ?: false
    /**
     * Cached playback direction, copied into every config passed to setMedia or
     * updateWebSocketParam, so a direction choice outlives config replacement.
     */
    var isReverse = false

    val isVideoHWDecode: Boolean
        get() = playerWrapper.isVideoHWDecode()

    val isPlaying: Boolean
        get() = playerStatus == PlayerStatus.PLAY

    val isPause: Boolean
        get() = playerStatus == PlayerStatus.PAUSE

    val isRunning: Boolean
        get() = isPlaying || isPause

    val isStop: Boolean
        get() = playerStatus == PlayerStatus.STOP

    val isEOF: Boolean
        get() = playerStatus == PlayerStatus.EOF

    /**
     * While an MJPEG processor exists, its clock is used instead of the wrapper's.
     */
    val playTimeMs: Long
        get() = mjpegProcessor?.getPlayTimeMs() ?: playerWrapper.getPlayTimeMs()

    var needAutoLoading = false
    var needAutoResize = false
    /**
     * The setter forwards to the wrapper at once, and setMedia applies the value again, so a value
     * set before media is loaded still takes effect.
     */
    var isHWDecodeEnabled = true
        set(isEnable) {
            field = isEnable
            playerWrapper.setHWDecodeEnabled(isEnable)
        }
    var isDebugInfoEnabled = false
        set(isEnable) {
            field = isEnable
            playerWrapper.setDebugInfoEnabled(isEnable)
        }
    /**
     * Toggling recomputes both layout ratios right away through adjustSize.
     */
    var isFixedAspectRatio = false
        set(isFixed) {
            field = isFixed
            adjustSize()
        }
    /**
     * True as soon as a config is stored, even before the wrapper reports media.
     */
    val hasMedia: Boolean
        get() = config != null || playerWrapper.hasMedia()

    /**
     * Null when the wrapper has no resolution or either dimension is zero; element 0 is width and
     * element 1 is height, so [1920, 1080] gives Size(1920, 1080) and [0, 1080] gives null.
     */
    val resolution: Size?
        get() = playerWrapper.getResolution()?.takeIf { it[0] != 0 && it[1] != 0 }?.let {
            Size(it[0], it[1])
        }
    val displayFps: Int
        get() = playerWrapper.getDisplayFps()
    val demuxFps: Int
        get() = playerWrapper.getDemuxFps()
    val bitRate: Int
        get() = playerWrapper.getBiteRate()
    val codecName: String
        get() = playerWrapper.getCodecName().orEmpty()
    val surface: SurfaceView
        get() = binding.synoPlayerSurface
    val playerOverlay: SynoPlayerOverlay
        get() = binding.synoPlayerOverlay

    var watermarkConfig: WatermarkView.WatermarkConfig? = null

    var onResolutionChangedListener: ((Size) -> Unit)? = null

    /**
     * When set and returning false, startRetry schedules no replay loop.
     */
    var retryChecker: (() -> Boolean)? = null

    /**
     * Consulted only when tryNextPlayMode throws; a null listener or a true result lets the retry
     * loop start.
     */
    var retryListener: (() -> Boolean)? = null

    /**
     * Duplicates are rejected on add; every listener is called on the UI thread from the posted
     * block in initListener.
     */
    private var playerStatusListenerList = ArrayList<(SynoPlayer, PlayerStatus) -> Unit>()

    /**
     * beforeAdjust runs when the configuration changes; afterAdjust is posted after the next
     * global layout has resized the view, or when cancelPlayerPendingAdjustListener is called.
     */
    interface AdjustSizeListener {
        fun beforeAdjust()
        fun afterAdjust()
    }

    var adjustSizeListener: AdjustSizeListener? = null
    /**
     * Set by a configuration change and cleared when afterAdjust is delivered, so afterAdjust
     * fires at most once per configuration change.
     */
    private var isSizeAdjusted = false

    private val holder: SurfaceHolder
        get() = binding.synoPlayerSurface.holder

    /**
     * Indicates whether the view is currently in a loading state.
     * Setting this property will update the loading state in the ViewModel.
     */
    var isLoading: Boolean
        get() = viewModel.isLoading
        set(value) {
            viewModel.isLoading = value
        }

    /**
     * Set on the background thread while play or updateWebSocketParam configures the wrapper, and
     * read by the retry loop so it does not replay in the middle of setup.
     */
    private val atomicProcessing = AtomicBoolean(false)
    private var isProcessing: Boolean
        get() = atomicProcessing.get()
        set(value) = atomicProcessing.set(value)

    /**
     * Prefers the frame frozen at pause; otherwise copies the wrapper's raw pixel buffer into an
     * ARGB_8888 bitmap of the current resolution, and any exception in that copy yields null.
     */
    val unMaskSnapshot: Bitmap?
        get() = pauseSnapshot ?: resolution?.let {
            val bufferPixels = playerWrapper.getSnapshotImg()
            runCatching {
                Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888).also { bitmap ->
                    bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bufferPixels))
                }
            }.getOrNull()
        }

    // Snapshot kept while paused
    private var pauseSnapshot: Bitmap? = null

    /**
     * With needMask, the unmasked copy goes through PrivacyMaskUtils.hideWithMask using the
     * config's privacy regions; without it, the raw copy is returned.
     */
    fun getSnapshot(needMask: Boolean = true): Bitmap? {
        val copySnapshot = unMaskSnapshot ?: return null
        if (needMask) {
            return config?.privacyMaskRegions?.let {
                PrivacyMaskUtils.hideWithMask(copySnapshot, it)
            }
        }
        return copySnapshot
    }

    private val playerWrapper by lazy { SynoPlayerWrapper() }

    /**
     * Inflates the widget layout with this view as parent, so the layout's children become
     * children of SynoPlayer.
     */
    internal val binding by lazy { WidgetSynoplayerBinding.inflate(LayoutInflater.from(context), this) }

    /**
     * Lazy, but forced during construction by bgHandler below, so the thread runs for the life of
     * the view until stopBGThread.
     */
    private val bgHandlerThread by lazy { createHandlerThread() }

    /**
     * All media setup, stop and fallback checks are posted here, which keeps wrapper calls in
     * submission order.
     */
    internal val bgHandler: Handler = Handler(bgHandlerThread.looper)
    private var blurTask: Job? = null

    /**
     * inflate with a root attaches the new layout and returns the root, so the last child of
     * autoResizeWrapper is the view just added.
     */
    fun addCustomizeUI(layoutId: Int): View {
        val view = LayoutInflater.from(context).inflate(layoutId, binding.autoResizeWrapper)
        return (view as ViewGroup).children.last()
    }

    /**
     * Registers a one-shot global layout listener that resizes the player after the new
     * configuration is laid out; a listener that is already pending is reused rather than stacked.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtility.d(tagName, "Configuration changed")
        adjustSizeListener?.beforeAdjust()

        isSizeAdjusted = true
        if (layoutListener == null) {
            layoutListener = createLayoutListener().also {
                viewTreeObserver.addOnGlobalLayoutListener(it)
            }
        }
    }

    /**
     * Keeps the SurfaceView's own visibility in step with the container's.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        binding.synoPlayerSurface.visibility = visibility
    }

    /**
     * Without a current config the answer is false. With WebSocket on, digit-valued start= and
     * flushTo= parameters are stripped from both URLs first, so "a?start=100&x=1" and
     * "a?start=200&x=1" both become "a?&x=1" and compare equal.
     */
    fun isSameMediaUrl(compareConfig: SynoPlayerConfig?): Boolean {
        if (compareConfig == null) {
            return false
        }

        return config?.let { oldConfig ->
            var oldMediaUrl = oldConfig.url
            var newMediaUrl = compareConfig.url

            if (isWebSocketEnable) {
                oldMediaUrl = oldMediaUrl.replace("start=[0-9]*".toRegex(), "")
                oldMediaUrl = oldMediaUrl.replace("flushTo=[0-9]*".toRegex(), "")

                newMediaUrl = newMediaUrl.replace("start=[0-9]*".toRegex(), "")
                newMediaUrl = newMediaUrl.replace("flushTo=[0-9]*".toRegex(), "")
            }
            TextUtils.equals(oldMediaUrl, newMediaUrl)
        } ?: false
    }

    @Deprecated("For MjpegPlayerProcessor only")
    fun play() {
        playerWrapper.play()
    }

    /**
     * clearBGTask drops queued setup and pending fallback checks from an earlier call; retries
     * live on retryHandler and are not touched here.
     */
    fun play(config: SynoPlayerConfig?) {
        clearBGTask()

        if (config == null) {
            LogUtility.d(tagName, "play with null config!")
            stop()
            this.config = null
            return
        }

        isLoading = true
        // Posted so sizing runs on the UI thread after the current frame.
        post { adjustSize() }
        updateWatermark()

        // Setup runs on the background thread, and isProcessing marks the span so the retry loop
        // skips it.
        postOnBG {
            isProcessing = true
            setMedia(config)
            updatePrivacyMask()

            // When an MJPEG processor was created in setMedia it handles playback; otherwise the
            // elvis branch drives the wrapper.
            mjpegProcessor?.run {
                play(config.seekTimeMs)
            }.also {
                LogUtility.d(tagName, "mjpegProcessor play seekTimeMS: " + config.seekTimeMs)
            } ?: run {
                LogUtility.d(tagName, "playerWrapper play seekTimeMS: " + config.seekTimeMs)
                // In WebSocket mode the seek position is not passed to play; it reaches the
                // wrapper only as the base time in updateRecInfo.
                if (isWebSocketEnable) {
                    playerWrapper.play()
                } else {
                    playerWrapper.play(config.seekTimeMs)
                }
                // Only wrapper playback arms the fallback check.
                checkFallBack()
            }
            isProcessing = false
        }
    }

    /**
     * Mutates the current config's seekTimeMs and replays that same object; nothing happens
     * without a config.
     */
    fun replay(seekTimeMS: Long) {
        config?.run {
            play(apply { this.seekTimeMs = seekTimeMS })
        }
    }

    /**
     * Toggles both players, since either may be active.
     */
    fun pauseResume() {
        playerWrapper.pauseResume()
        mjpegProcessor?.pauseResume()
    }

    @Deprecated("seekTime is deprecate after support WebSocket")
    fun seekTime(timeMS: Long): Boolean {
        mjpegProcessor?.run {
            seekTime(timeMS)
            return true
        }

        return config?.let {
            if (isWebSocketEnable) {
                it.seekTimeMs = timeMS
                updateWebSocketParam(it)
                true
            } else {
                playerWrapper.seekTime(timeMS)
            }
        } ?: false
    }

    /**
     * Clears queued work and retries on the caller's thread, then clears retries again on the
     * background thread, because the retry loop may post itself again between the two calls.
     */
    fun stop() {
        LogUtility.d(tagName, "Player stopAndFree")
        clearBGTask()
        clearRetry()
        postOnBG {
            clearRetry()

            playerWrapper.stopAndFree()
            mjpegProcessor?.run {
                free()
                mjpegProcessor = null
                playerWrapper.setMjpegProcessor(null)
            }

            // Drops a pending configuration-change listener so no resize runs after stopping.
            layoutListener?.let {
                viewTreeObserver.removeOnGlobalLayoutListener(it)
                layoutListener = null
            }
            isLoading = false
        }
    }

    private var mjpegProcessor: MjpegPlayerProcessor? = null

    /**
     * Order matters: the config is stored and given the cached direction, the media is loaded, the
     * surface and decode flags are applied, a resolution hint is given if needed, the MJPEG
     * processor is chosen, and the recording window is sent last.
     */
    fun setMedia(config: SynoPlayerConfig) {
        LogUtility.d(tagName, "setMedia: [ live: ${config.isLiveView}, ws: $isWebSocketEnable, ${config.url} ]")

        // sync reverse with cached reverse
        config.isReverse = isReverse
        this.config = config
        val player = playerWrapper

        player.setMedia(
            config.isLiveView,
            config.url,
            config.cookie,
            config.isG726LE,
            config.userAgent
        )
        player.setSurface(holder.surface)
        player.setHWDecodeEnabled(isHWDecodeEnabled)
        player.setDebugInfoEnabled(isDebugInfoEnabled)

        // If a resolution hint is required but the config's resolution has a zero dimension,
        // hardware decoding is switched off through the property setter, which also affects later
        // plays, and a 1x1 placeholder is given.
        if (isNeedInitHwDecoderWithReso()) {
            config.resolution.takeIf { it.width != 0 && it.height != 0 }?.run {
                playerWrapper.setResolution(this)
            } ?: run {
                isHWDecodeEnabled = false
                playerWrapper.setResolution(Size(1, 1))
            }
        }
        initMjpegPlayerProcessor(config.isLiveView, config.url, config.cookie)

        updateRecInfo(config.startTime, config.stopTime, config.seekTimeMs)
    }

    /**
     * Keeps the loaded media when only WebSocket parameters change; a missing config stops the
     * player, and new content goes through a full play.
     */
    fun updateWebSocketParam(config: SynoPlayerConfig?) {
        clearBGTask()
        if (config == null) {
            LogUtility.d(tagName, "play with null config!")
            stop()
            return
        }

        val oldConfig = this.config
        // No current config or different content: start a new playback
        if (oldConfig == null || oldConfig.isContentDifferent(config)) {
            play(config)
            return
        }

        updatePrivacyMask()
        postOnBG {
            isProcessing = true
            config.isReverse = isReverse
            this.config = config

            LogUtility.d(tagName, "updateWebSocketParam: [ live: ${config.isLiveView}, ws: $isWebSocketEnable, ${config.url} ]")
            updateRecInfo(config.startTime, config.stopTime, config.seekTimeMs)
            // A paused player is resumed before the new parameters are pushed, so playback
            // continues at the new position.
            if (isPause) {
                playerWrapper.pauseResume()
            }
            playerWrapper.updateWebSocketParam(config.mode, config.url)
            playerWrapper.setReverse(this.isReverse)
            // Arms the periodic replay loop rather than the one-shot fallback check used by play.
            startRetry()
            isProcessing = false
        }
    }

    fun setFocus(isFocus: Boolean) {
        playerWrapper.setFocus(isFocus)
    }

    fun setVolume(vol: Int) {
        playerWrapper.setAudioVolume(vol)
    }

    fun setRate(rate: Double) {
        playerWrapper.setRate(rate)
    }

    /**
     * Acts only when the direction changes and a config exists; the current play time becomes the
     * seek point, so reversed playback continues from where it was.
     */
    fun applyReverse(isReverse: Boolean) {
        if (this.isReverse != isReverse) {
            config?.let {
                this.isReverse = isReverse
                it.seekTimeMs = playTimeMs
                updateWebSocketParam(it)
            }
        }
    }

    /**
     * Also forgets the config and time listeners, unlike stop.
     */
    fun clear() {
        stop()
        config = null
        clearTimeChangedListeners()
    }

    /**
     * Missing dates are sent as 0 ms.
     */
    private fun updateRecInfo(startDate: Date?, endDate: Date?, baseTimeMs: Long) {
        val startTimeMs = startDate?.time ?: 0L
        val endTimeMs = endDate?.time ?: 0L
        playerWrapper.updateRecInfo(startTimeMs, endTimeMs, baseTimeMs)
    }

    /**
     * Posted because it is also called from the background thread inside play.
     */
    fun updatePrivacyMask() {
        post {
            val regions = config?.privacyMaskRegions.orEmpty()
            privacyMask.setRegions(regions)
        }
    }

    fun clearPrivacyMask() {
        post {
            privacyMask.setRegions(emptyList())
        }
    }

    private fun updateWatermark() {
        post {
            watermarkConfig?.let { watermark.setConfig(it) }
        }
    }

    private val imageMask: ImageView
        get() = binding.synoPlayerImageMask

    private val privacyMask: PrivacyMaskView
        get() = binding.synoPlayerPrivacyMask

    private val watermark: WatermarkView
        get() = binding.synoPlayerWaterMark

    /**
     * A null bitmap hides the mask. BlurEffect.NONE cancels any running blur, so a late result
     * cannot replace the image, and shows the bitmap at once; other effects keep the mask
     * transparent until the blur callback sets alpha to 1.
     */
    fun setMask(srcSnapshot: Bitmap?, effect: BlurEffect = BlurEffect.STRONG) {
        if (srcSnapshot == null) {
            clearMask()
        } else {
            if (effect == BlurEffect.NONE) {
                blurTask?.cancel()
                imageMask.alpha = 1f
                imageMask.setImageBitmapWithErrorCheck(srcSnapshot)
            } else {
                imageMask.alpha = 0f
                runBlurTask(srcSnapshot, effect)
            }

            imageMask.visibility = View.VISIBLE
        }
    }

    /**
     * Uses the unmasked frame, so the blur covers the real picture.
     */
    fun maskWithCurrentScreen(effect: BlurEffect = BlurEffect.STRONG) {
        setMask(getSnapshot(needMask = false), effect)
    }

    fun clearMask() {
        imageMask.visibility = View.GONE
    }

    /**
     * Only an unfinished previous blur is cancelled before starting the next one.
     */
    private fun runBlurTask(srcSnapshot: Bitmap, effect: BlurEffect) {
        blurTask?.run {
            if (!isCompleted) {
                cancel()
            }
        }

        blurTask = BlurExecutor.blur(
            srcSnapshot,
            {
                imageMask.setImageBitmapWithErrorCheck(it)
                imageMask.alpha = 1f
            },
            effect = effect,
        )
    }

    /**
     * Live views and URLs that MjpegPlayerProcessor.isMjpegPlayer does not accept use the wrapper
     * alone. An existing processor is reused for the same rec id, and a URL that parseUrl rejects
     * discards the processor so the wrapper plays instead.
     */
    private fun initMjpegPlayerProcessor(isLiveView: Boolean, url: String, strCookie: String) {
        if (isLiveView || !MjpegPlayerProcessor.isMjpegPlayer(url)) {
            mjpegProcessor = null
            playerWrapper.setMjpegProcessor(null)
            return
        }

        if (mjpegProcessor == null || mjpegProcessor?.isSameRecId(url) == false) {
            mjpegProcessor = MjpegPlayerProcessor(this, strCookie)
            playerWrapper.setMjpegProcessor(mjpegProcessor)
        }

        if (mjpegProcessor?.parseUrl(url) == false) {
            mjpegProcessor = null
            playerWrapper.setMjpegProcessor(null)
        }
    }

    /**
     * After PLAYER_RETRY_PERIOD (20000 ms) on the background thread, a player that is neither
     * playing nor paused moves to the next play mode; otherwise the replay loop starts. Because it
     * is on bgHandler, a later play or updateWebSocketParam cancels it.
     */
    private fun checkFallBack() {
        clearRetry()
        postDelayedOnBG({
            if (!isRunning) {
                config?.also {
                    LogUtility.d(tagName, "Player cannot play: ${it.url}, going to try next play mode")
                    tryNextPlayMode()
                } ?: run {
                    LogUtility.e(tagName, "Config is null!!")
                }
            } else {
                startRetry()
            }
        }, PLAYER_RETRY_PERIOD)
    }

    /**
     * Switching modes from WebSocket resets reverse playback. If config is null or
     * trySetNextPlayMode throws, the exception path hands control to retryListener and the replay
     * loop.
     */
    private fun tryNextPlayMode() {
        try {
            config!!.apply {
                if (isUseWebSocket) {
                    this@SynoPlayer.isReverse = false
                }
                trySetNextPlayMode()
                LogUtility.d(tagName, "Player set to next play url: $url")
                play(this)
                checkFallBack()
            }
        } catch (e: Exception) {
            LogUtility.e(tagName, "Play in next play mode failed Exception", e)
            if (retryListener == null || retryListener?.invoke() == true) {
                startRetry()
            }
        }
    }

    /**
     * Each run posts the next one before checking, so the loop keeps ticking every 20000 ms even
     * when a run is skipped. It replays at the current play time unless setup is in progress, the
     * player is running, or recorded (non-live) playback reached EOF; live EOF is replayed.
     */
    private fun startRetry() {
        clearRetry()
        retryChecker?.let {
            if (!it.invoke()) {
                return
            }
        }

        fun retry() {
            retryHandler.postDelayed({ retry() }, PLAYER_RETRY_PERIOD)
            if (isProcessing || isRunning || (isEOF && !isLiveView)) {
                LogUtility.d(tagName, "Player retry: no need")
                return
            }

            LogUtility.d(tagName, "Player retry: do replay")
            replay(playTimeMs)
        }

        retryHandler.postDelayed({ retry() }, PLAYER_RETRY_PERIOD)
    }

    /**
     * Shares the background looper, but as a separate Handler its messages are removed only by
     * clearRetry and not by clearBGTask.
     */
    private val retryHandler = Handler(bgHandlerThread.looper)

    private fun clearRetry() {
        retryHandler.removeCallbacksAndMessages(null)
    }

    fun addPlayerStatusListener(listener: ((SynoPlayer, PlayerStatus) -> Unit)?) {
        listener?.takeIf { !playerStatusListenerList.contains(it) }?.run {
            playerStatusListenerList.add(this)
        }
    }

    fun removePlayerStatusListener(listener: ((SynoPlayer, PlayerStatus) -> Unit)?) {
        playerStatusListenerList.remove(listener)
    }

    fun clearPlayerStatusListener() {
        playerStatusListenerList.clear()
    }

    /**
     * Runs on the UI thread from initListener's posted block.
     */
    private fun notifyStatus(status: PlayerStatus) {
        playerStatusListenerList.forEach { it.invoke(this, status) }
    }

    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Attributes are read before bindObserver because bindObserver depends on needAutoLoading; the
     * translucent format lets views behind the surface show through where nothing is drawn.
     */
    init {
        initAttribute(attrs)
        initListener()
        bindObserver()

        holder.setFormat(PixelFormat.TRANSLUCENT)

        // When the surface is recreated, the new Surface is handed to the wrapper so rendering
        // resumes on it.
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                playerWrapper.setSurface(holder.surface)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                // ignore size change event
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
            }
        })

        // Recomputes the content ratio when the wrapper's bounds change; identical bounds return
        // early, so a relayout that changes nothing does not trigger another.
        binding.autoResizeWrapper.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                return@addOnLayoutChangeListener
            }
            adjustContentSize()
        }
    }

    /**
     * The status is stored at once in the callback so background readers see it; view changes are
     * posted to the UI thread. The surface is shown only for PLAY, PAUSE and RESOLUTION_CHANGED.
     */
    private fun initListener() {
        playerWrapper.setEventListener {
            LogUtility.d(tagName, "status changed: ${PlayerStatus.get(it).name}")
            val status = PlayerStatus.get(it)
            playerStatus = status

            post {
                var current = status
                binding.synoPlayerSurface.visibility = when (current) {
                    PlayerStatus.PLAY, PlayerStatus.PAUSE, PlayerStatus.RESOLUTION_CHANGED -> View.VISIBLE
                    else -> View.GONE
                }

                when (current) {
                    // Reported to listeners as PLAY. playerStatus is overwritten only if no newer
                    // status arrived before this block ran.
                    PlayerStatus.RESOLUTION_CHANGED -> {
                        adjustSize()
                        current = PlayerStatus.PLAY
                        if (playerStatus == PlayerStatus.RESOLUTION_CHANGED) {
                            playerStatus = current
                        }
                        isLoading = false
                        resolution?.run {
                            onResolutionChangedListener?.invoke(this)
                        }
                    }
                    PlayerStatus.PLAY -> {
                        config?.run {
                            if (!isUseWebSocket) {
                                forceDisableWebSocketIfNeeded()
                            }
                        }
                        mjpegProcessor?.startPlay()
                        // Cleared so snapshots come from live frames again; on PAUSE the current
                        // unmasked frame is frozen for later snapshots.
                        pauseSnapshot = null
                        adjustSize()
                        isLoading = false
                    }
                    PlayerStatus.PAUSE -> {
                        mjpegProcessor?.pausePlay()
                        pauseSnapshot = getSnapshot(needMask = false)
                        isLoading = false
                    }
                    PlayerStatus.STOP, PlayerStatus.EOF -> {
                        isLoading = false
                    }
                    else -> {}
                }

                notifyStatus(current)
            }
        }
    }

    fun addTimeChangedListener(listener: (Long) -> Unit) {
        playerWrapper.addTimeChangedListeners(listener)
    }

    fun removeTimeChangedListener(listener: (Long) -> Unit) {
        playerWrapper.removeTimeChangedListener(listener)
    }

    fun clearTimeChangedListeners() {
        playerWrapper.clearTimeChangedListeners()
    }

    /**
     * Abandons a pending afterAdjust wait while still posting afterAdjust, so callers are not left
     * waiting.
     */
    fun cancelPlayerPendingAdjustListener() {
        isSizeAdjusted = false
        adjustSizeListener?.let {
            post { it.afterAdjust() }
        }
    }

    /**
     * One-shot: it unregisters itself on the first global layout, resizes, and posts afterAdjust
     * only if a configuration change is pending.
     */
    private fun createLayoutListener(): ViewTreeObserver.OnGlobalLayoutListener {
        return ViewTreeObserver.OnGlobalLayoutListener {
            viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            layoutListener = null

            adjustSize()
            adjustSizeListener?.takeIf { isSizeAdjusted }?.let {
                isSizeAdjusted = false
                post { it.afterAdjust() }
            }
        }
    }

    /**
     * With needAutoResize, the wrapper's height follows the reduced ratio, and portrait video gets
     * a square box. For example, 1920x1080 reduces to 16:9 and gives "H, 16:9", while 1080x1920
     * reduces to 9:16 and gives "H, 1:1".
     */
    fun adjustSize() {
        resolution?.run {
            val ratio = optimizeRatio(this) ?: return

            val isNeedRotate = ratio.height > ratio.width

            if (needAutoResize) {
                binding.autoResizeWrapper.run {
                    (layoutParams as? ConstraintLayout.LayoutParams)?.let {
                        val size = if (isNeedRotate) Size(1, 1) else ratio
                        it.dimensionRatio = "H, ${size.width}:${size.height}"
                    }
                    requestLayout()
                }
            }
            adjustContentSize()
        }
    }

    /**
     * With isFixedAspectRatio, "W" makes the width follow the height and "H" the reverse. For
     * example, 16:9 content (1.78) in a 1000x500 wrapper (2.0) gives "W, 16:9", about 889x500.
     * Under needAutoResize, only portrait video uses "W".
     */
    private fun adjustContentSize() {
        resolution?.let {
            val ratio = optimizeRatio(it) ?: return
            val isNeedRotate = ratio.height > ratio.width

            binding.contentWrapper.run {
                (layoutParams as? ConstraintLayout.LayoutParams)?.dimensionRatio = if (isFixedAspectRatio) {
                    val srcRatio = ratio.width.toFloat() / ratio.height
                    val dstRatio = binding.autoResizeWrapper.width.toFloat() / binding.autoResizeWrapper.height

                    val wrap = when {
                        needAutoResize -> isNeedRotate
                        dstRatio > srcRatio -> true
                        else -> false
                    }
                    "${if (wrap) "W" else "H"}, ${ratio.width}:${ratio.height}"
                } else {
                    null // Reset dimension ratio
                }
                requestLayout()
            }
        }
    }

    /**
     * Divides both sides by their greatest common divisor, found by Euclid's method: for 1920x1080
     * the remainders go 840, 240, 120, 0, leaving 120 and giving 16:9. Callers pass only non-zero
     * sizes, and a Size is always returned.
     */
    private fun optimizeRatio(origin: Size): Size? {
        var width = origin.width
        var height = origin.height
        while (width != 0 && height != 0) {
            if (width < height) {
                val temp = width
                width = height
                height = temp
            }
            width %= height
        }
        val gcd = if (width == 0) height else width

        return Size(origin.width / gcd, origin.height / gcd)
    }

    /**
     * get converts the wrapper's integer event code through Common.getEnum, passing NONE and
     * valueStartAt.
     */
    enum class PlayerStatus {
        NONE,
        PLAY,
        PAUSE,
        STOP,
        BUFFERING,
        EOF,
        ERROR,
        RESOLUTION_CHANGED,
        ;
        companion object {
            private const val valueStartAt = -1
            fun get(type: Int): PlayerStatus = Common.getEnum(type, NONE, valueStartAt)
        }
    }

    enum class WorkaroundType {
        BY_DEFAULT,
        WITH_RESOLUTION,
        WITHOUT_RESOLUTION,
        ;
        companion object {
            fun get(type: Int): WorkaroundType = Common.getEnum(type, BY_DEFAULT)
        }
    }

    private val isWebSocketEnable get() = config?.isUseWebSocket ?: false

    /**
     * Under BY_DEFAULT, a resolution hint is given unless this device's model is in the workaround
     * list; the other two values force the choice.
     */
    private fun isNeedInitHwDecoderWithReso(): Boolean = when (workaroundType) {
        WorkaroundType.BY_DEFAULT -> !isWorkaroundDevice
        WorkaroundType.WITH_RESOLUTION -> true
        WorkaroundType.WITHOUT_RESOLUTION -> false
    }

    /**
     * The hash code makes the thread name differ between instances.
     */
    private fun createHandlerThread(): HandlerThread =
        HandlerThread("SynoPlayer_${hashCode()}")
            .apply { start() }

    /**
     * Once the thread has quit, tasks are silently dropped.
     */
    private fun postOnBG(task: () -> Unit) {
        if (bgHandlerThread.isAlive) {
            bgHandler.post { task() }
        }
    }

    private fun postDelayedOnBG(task: () -> Unit, delayTimeMs: Long) {
        if (bgHandlerThread.isAlive) {
            bgHandler.postDelayed({ task() }, delayTimeMs)
        }
    }

    private fun clearBGTask() {
        bgHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Posted behind already queued tasks, so they run first; quitting then discards delayed
     * messages such as pending fallback checks and retries.
     */
    fun stopBGThread() {
        postOnBG {
            bgHandlerThread.quit()
        }
    }

    /**
     * Missing attributes default to false, and a black background is applied only when no
     * android:background is given.
     */
    private fun initAttribute(attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, R.styleable.SynoPlayer).run {
            needAutoResize = getBoolean(R.styleable.SynoPlayer_autoResize, DefaultNeedAutoResize)
            needAutoLoading = getBoolean(R.styleable.SynoPlayer_autoLoading, DefaultNeedAutoLoading)

            // use a black background when none is set
            getDrawable(R.styleable.SynoPlayer_android_background) ?: setBackgroundResource(android.R.color.black)
            recycle()
        }
    }

    /**
     * Requires the context to be a LifecycleOwner when needAutoLoading is set, since the cast
     * throws otherwise. Collection pauses while the lifecycle is below STARTED.
     */
    private fun bindObserver() {
        if (needAutoLoading) {
            val owner = context as LifecycleOwner
            owner.lifecycleScope.launch {
                viewModel.isLoadingState
                    .flowWithLifecycle(owner.lifecycle)
                    .collectLatest { isLoading ->
                        playerOverlay.isLoading = isLoading
                    }
            }
        }
    }

    companion object {
        private const val DefaultNeedAutoResize = false
        private const val DefaultNeedAutoLoading = false
        private const val PLAYER_RETRY_PERIOD = 20000L
        /**
         * Shared by every instance and read on each setMedia.
         */
        var workaroundType = WorkaroundType.BY_DEFAULT
        private var isWorkaroundDevice = false
        fun updateWorkaroundModels(workaroundModels: List<String>) {
            isWorkaroundDevice = workaroundModels.contains(Build.MODEL)
        }

        /**
         * Shared across instances, so only one decodeImp4 runs at a time in the process.
         */
        private val imp4DecodeMutex = Mutex()
    }

    /**
     * Reads the video size from metadata, then plays the file through the wrapper and resumes with
     * an unmasked snapshot on the first PLAY event. It returns null on unreadable metadata, an
     * ERROR event, or no result within 5000 ms. While it runs, this listener replaces the one set
     * in initListener.
     */
    suspend fun decodeImp4(
        path: String
    ): Bitmap? = withContext(Dispatchers.IO) {
        imp4DecodeMutex.withLock {
            // decode one file at a time
            val retriever = MediaMetadataRetriever()
            val videoSize = try {
                retriever.setDataSource(path)
                // A non-numeric value throws here, is caught below, and yields null.
                val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
                val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()
                if (width != null && height != null) width to height else null
            } catch (e: Exception) {
                null
            } finally {
                retriever.release()
            }
            val (width, height) = videoSize ?: return@withLock null

            try {
                withTimeoutOrNull(5000L) {
                    suspendCancellableCoroutine<Bitmap?> { continuation ->
                        playerWrapper.setEventListener {
                            when (PlayerStatus.get(it)) {
                                PlayerStatus.PLAY -> {
                                    if (continuation.isActive) {
                                        continuation.resume(getSnapshot(needMask = false))
                                    }
                                }
                                PlayerStatus.ERROR -> {
                                    if (continuation.isActive) {
                                        continuation.resume(null)
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                        playerWrapper.setFocus(false)
                        playerWrapper.setHWDecodeEnabled(true)
                        playerWrapper.setImp4Media(path)
                        playerWrapper.setResolution(Size(width, height))

                        playerWrapper.play()

                        // On timeout the listener is removed so a late PLAY cannot resume a
                        // finished continuation.
                        continuation.invokeOnCancellation {
                            playerWrapper.setEventListener(null)
                        }
                    }
                }
            } finally {
                // Runs on success, error and timeout alike; teardown is posted to the background
                // thread so it is ordered with other wrapper work.
                playerWrapper.setEventListener(null)
                bgHandler.post { playerWrapper.stopAndFree() }
            }
        }
    }
}

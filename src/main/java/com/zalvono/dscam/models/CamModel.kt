package com.zalvono.dscam.models

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Size
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.zalvono.dscam.camera.CameraController
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera
import com.zalvono.dscam.synocam.SynoCamCapability
import com.zalvono.dscam.utils.NetworkUtils
import com.zalvono.dscam.utils.SynoPlayerUtils
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.model.AbsCamModel
import com.zalvono.svslib.core.model.SVSManager
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.vos.cam.SVSCamListVo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class CamModel : AbsCamModel, TagName {
    constructor()

    constructor(id: Int) : super(id)

    constructor(camVo: SVSCamListVo.SVSCamsVo.SVSCamVo) : super(camVo) {
        recTime = camVo.recTime
        // synoCam is set only when the id taken from camVo matches camVo.id.
        if (camVo.id == id) {
            synoCam = SynoCamCapability.isSynoCam(vendor, deviceModel)
        }
        isRotatedBySpace = camVo.enableRecordingKeepSize
        rotatedBySpace = camVo.recordingKeepSize.toString()
        isRotatedByDate = camVo.enableRecordingKeepDays
        rotatedByDate = camVo.recordingKeepDays
        wifiSSID = camVo.wifiSSID ?: ""
    }

    /** Recording rotation: by used space (size in GB) and by days kept. */
    var isRotatedBySpace = false
    var rotatedBySpace = ""
    var isRotatedByDate = false
    var rotatedByDate = 0

    /** The Wi-Fi network of a wireless camera; empty for a wired one. */
    var wifiSSID = ""

    /**
     * A forced query bumps this counter so the Glide signature changes and the cached bitmap is
     * skipped.
     */
    private var snapshotQueryId = 0
    override fun querySnapshot(listener: ((Int, Bitmap) -> Unit)?) {
        this.querySnapshot(false, listener)
    }

    /**
     * Query camera snapshot
     *
     * @param force whether to force query the snapshot from SVS server
     * @param listener Callback listener
     */
    fun querySnapshot(force: Boolean, listener: ((Int, Bitmap) -> Unit)?) {
        val url: String = ApiSrvCamera.makeCamSnapshotUrl(
            id
        )
        val size: Size = getResolution(true)
        var ratio = -1f
        val width = size.width
        val height = size.height
        // If either side is zero, ratio stays -1.
        if (width != 0 && height != 0) {
            ratio = width.toFloat() / height.toFloat()
        }
        if (force) {
            snapshotQueryId++
        }
        // Cached results are reused until updateTimeStamp or snapshotQueryId changes.
        val loadSignature = ObjectKey(
            CameraController.getInstance().updateTimeStamp
                .toString() + "-" + snapshotQueryId
        )

        // query snapshot by Glide
        val glideBuilder = Glide.with(SVSManager.context)
            .asBitmap()
            .load(NetworkUtils.getGlideUrlWithHeader(url))
            .format(DecodeFormat.PREFER_ARGB_8888)
            .centerCrop()
        try {
            // For 1920x1080 the ratio is about 1.78, giving 1280x720; with a ratio of -1 the width
            // becomes -720. If override throws, the ratio is logged and loading goes on with no
            // size override.
            val targetWidth = (720 * ratio).toInt()
            val targetHeight = 720
            glideBuilder.override(targetWidth, targetHeight)
        } catch (e: Exception) {
            LogUtility.e(
                tagName,
                "Camera " + name + "'s live view snapshot size error, ratio = " + ratio,
                e
            )
        }

        snapshotTarget = glideBuilder.signature(loadSignature)
            .into(object : CustomTarget<Bitmap?>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // The failure listener runs on an IO coroutine, not on Glide's callback
                    // thread.
                    CoroutineScope(Dispatchers.IO).launch {
                        notifySnapshotFailed(this@CamModel, listener)
                    }

                    LogUtility.e(tagName, "Glide loading failed Exception")
                }

                override fun onResourceReady(
                    bitmap: Bitmap,
                    glideAnimation: Transition<in Bitmap?>?
                ) {
                    // The bitmap is kept only while a target is held, but the listener is always
                    // invoked.
                    if (snapshotTarget != null) {
                        setSnapshot(bitmap)
                    }

                    listener?.invoke(id, bitmap)
                }

                override fun onDestroy() {
                    super.onDestroy()
                    // This clears the whole Glide memory cache, not just this camera's bitmap.
                    Glide.get(SVSManager.context)
                        .clearMemory()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    // Glide may reuse the cleared bitmap, so the stored snapshot is released here.
                    releaseSnapshot()
                }
            })
    }

    /**
     * @param profileType stream profile to read the resolution from
     * @return liveview size for current camera
     */
    fun getProfileTypeLiveViewResolution(profileType: CamDefine.CamProfile?): Size {
        try {
            // A null profile reads stream 0.
            val resolution = getStreamInfo(profileType?.ordinal ?: 0).resolution
            // "1920x1080" becomes ["1920", "1080"], and non-digits are stripped, so "1280x720p"
            // gives 1280 and 720.
            val resolutionData = resolution.split("x".toRegex())
                .map { part -> part.filter { it.isDigit() } }
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            val currRotation = rotation
            // Any rotation other than 0 or 2 swaps width and height.
            val swapSides = currRotation != 0 && currRotation != 2
            return if (swapSides) {
                Size(resolutionData[1].toInt(), resolutionData[0].toInt())
            } else {
                Size(resolutionData[0].toInt(), resolutionData[1].toInt())
            }
        } catch (e: Exception) {
            LogUtility.e(tagName, "UserSettingLiveViewResolution", e)
            // If a part is missing or a number can't be parsed, this falls back to
            // getResolution(true).
            return getResolution(true)
        }
    }

    /** Whether the camera is ticked in the recording filter's camera list. */
    var isChecked: Boolean = false

    /** Length of one recording file in minutes, from the camera list record (0 when it has none). */
    var recTime: Int = 0

    /** Place in the multi live view order (CameraOrderSharedPreference); -100 while it has none. */
    var sortId: Int = -100

    /** Whether the multi live view edit list has already taken this camera's snapshot. */
    var isSnapshotLoaded: Boolean = false

    /**
     * MJPEG and MXPEG recordings come frame by frame through the WebAPI, so only coded video
     * (H.264, H.265 …) plays at another speed.
     */
    val isSupportPlaySpeed: Boolean
        get() = CamDefine.VideoType.get(videoCodec).let {
            it != CamDefine.VideoType.MJPEG && it != CamDefine.VideoType.MXPEG
        }

    /** Whether the camera's status lets a player start (normal or being set up). */
    val isAllowToPlay: Boolean
        get() = !SynoPlayerUtils.isPlayerAbnormal(SynoPlayerUtils.getPlayerStatus(this))

}

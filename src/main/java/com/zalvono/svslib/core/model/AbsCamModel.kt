package com.zalvono.svslib.core.model

import android.graphics.Bitmap
import android.graphics.PointF
import android.util.Size
import com.bumptech.glide.request.target.CustomTarget
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.define.SVSDefine
import com.zalvono.svslib.core.vos.cam.SVSCamListVo

/**
 * One camera of the camera list, shared by the whole app: identity, connection, status, video
 * and picture settings, privileges and the latest snapshot. Built from a List/GetInfo record.
 */
abstract class AbsCamModel : Swipeable {
    var id: Int = 0
    var name: String = ""
    var host: String = ""
    var port: Int = 0
    var isConnectionOverSSL: Boolean = false
    var ownerDsId: Int = SVSDefine.LOCAL_DS_ID
    var camIdOnRecServer: Int = 0
    var vendor: String = ""
    var deviceModel: String = ""
    var firmware: String = ""
    var serialNumber: String = ""
    var isEnabled: Boolean = true

    var status: CamDefine.LegacyCamStatus = CamDefine.LegacyCamStatus.UNKNOWN
    var camStatus: CamDefine.CamStatus = CamDefine.CamStatus.EMPTY
    var recStatus: CamDefine.CamRecStatus = CamDefine.CamRecStatus.NONE
    var statusFlags: Int = 0
    var privilege: Int = CamDefine.CamPrivilege.ALL.value

    var videoCodec: String = ""
    var audioCodec: String = ""
    var hasAudio: Boolean = false
    var liveResolution: String = ""
    var recordResolution: String = ""
    var liveFps: Int = 0
    var recordFps: Int = 0
    var isG726LE: Boolean = false
    var enableMulticastMobile: Boolean = false
    var liveProfileType: CamDefine.CamProfile = CamDefine.CamProfile.CAM_PROFILE_TYPE_MEDIAN
    var scheduleString: String = ""
    var fov: String = ""

    var doNum: Int = 0
    var doorLock: Int = 0
    var ledCap: Boolean = false
    var wiperCap: Boolean = false
    var pairedSpeakerId: Int = 0
    var isStartTwoWayAudio: Boolean = false

    /** Set by the subclass when the vendor and model name one of the maker's own cameras. */
    var synoCam: Boolean = false
    val isSynoCam: Boolean
        get() = synoCam

    // Picture settings, read and saved by the camera edit screens.
    var rotation: Int = 0
    var isMirror: Boolean = false
    var isFlip: Boolean = false
    var isFishEyeCam: Boolean = false
    var shutterMax: Int = 0
    var shutterMin: Int = 0
    var gainMax: Int = 0
    var gainMin: Int = 0
    var exposureControl: Int = 0
    var osdStatus: Int = 0
    var osdPosition: Int = 0
    var osdFormat: Int = 0
    var osdDateFormat: Int = 0
    var osdTimeFormat: Int = 0
    var osdColor: String = ""
    var osdText: String = ""
    var brightness: Int = 0
    var contrast: Int = 0
    var saturation: Int = 0
    var sharpness: Int = 0
    var whiteBalanceMode: Int = 0
    var redBalance: Int = 0
    var blueBalance: Int = 0
    var isHdr: Boolean = false
    var deNoiseLevel: Int = 0
    var isPrivacyMaskEnabled: Boolean = false
    var privacyMaskSource: CamDefine.PrivacyMaskSource? = null
    var privacyMaskRegions: List<PrivacyMaskRegion> = emptyList()

    private var streamInfoList: List<StreamInfo> = emptyList()

    // Snapshot of the camera, kept while a Glide target holds it.
    var snapshotTarget: CustomTarget<Bitmap?>? = null
    var snapshot: Bitmap? = null
        private set
    var blurredSnapshot: Bitmap? = null
        private set

    private var headerName: String = ""
    private var selected = false
    private var viewType = Swipeable.ViewType.NORMAL

    /** A list header row (CamAddModel.create(true)): no camera behind it. */
    constructor() {
        viewType = Swipeable.ViewType.HEADER
    }

    constructor(id: Int) {
        this.id = id
    }

    constructor(camVo: SVSCamListVo.SVSCamsVo.SVSCamVo) {
        update(camVo)
    }

    /** Takes every field the server reports for this camera from [camVo]. */
    fun update(camVo: SVSCamListVo.SVSCamsVo.SVSCamVo) {
        id = camVo.id
        name = camVo.name ?: ""
        host = camVo.host ?: ""
        port = camVo.port
        isConnectionOverSSL = camVo.isConnectionOverSSL
        ownerDsId = camVo.ownerDsId
        camIdOnRecServer = camVo.camIdOnRecServer
        isEnabled = camVo.isEnabled
        status = camVo.legacyCamStatus
        camStatus = camVo.camStatus
        recStatus = camVo.recStatus
        statusFlags = camVo.statusFlags
        privilege = camVo.privilege
        doNum = camVo.doNum
        doorLock = camVo.doorLock
        ledCap = camVo.ledCap
        wiperCap = camVo.wiperCap
        enableMulticastMobile = camVo.enableMulticastMobile
        liveProfileType = CamDefine.CamProfile.get(camVo.camLiveMode)
        pairedSpeakerId = camVo.pairedSpeakerId
        serialNumber = camVo.serialNumber ?: ""
        isG726LE = camVo.blG726LE
        rotation = camVo.rotation
        isMirror = camVo.isMirror
        isFlip = camVo.isFlip
        isFishEyeCam = camVo.isFisheye
        scheduleString = camVo.scheduleString ?: ""
        camVo.additional?.device?.let {
            vendor = it.vendor ?: ""
            deviceModel = it.model ?: ""
            firmware = it.firmware ?: ""
            if (port == 0) port = it.httpPort
        }
        camVo.additional?.video?.let {
            videoCodec = it.videoCodec ?: ""
            audioCodec = it.audioCodec ?: ""
            hasAudio = it.hasAudio
            liveResolution = it.liveResolution ?: ""
            recordResolution = it.recResolution ?: ""
            liveFps = it.liveFps
            recordFps = it.recFps
        }
        updateStreamInfo(camVo)
    }

    /** Id of the camera on the server that owns it: its id there for a remote DS, else its own. */
    val camIdOnServer: Int
        get() = if (ownerDsId != SVSDefine.LOCAL_DS_ID && camIdOnRecServer > 0) camIdOnRecServer else id

    /** Id the host (the server the app is logged in to) knows the camera by. */
    val camIdOnHost: Int
        get() = id

    val videoType: Int
        get() = CamDefine.VideoType.get(videoCodec).ordinal

    val audioType: Int
        get() = if (hasAudio) CamDefine.AudioType.get(audioCodec).ordinal else CamDefine.AudioType.UNKNOWN.ordinal

    fun isRecording(): Boolean = recStatus != CamDefine.CamRecStatus.NONE

    fun isDeleting(): Boolean = CamDefine.CamTransientStatus.get(statusFlags) == CamDefine.CamTransientStatus.DELETING

    fun isTransientState(): Boolean = CamDefine.CamTransientStatus.isTransient(statusFlags)

    fun isFishEye(): Boolean = isFishEyeCam

    /** A user-defined camera is one added with a vendor the server has no profile for. */
    fun isUserDefined(): Boolean = vendor.equals("User Define", ignoreCase = true)

    fun isLiveCam(): Boolean = vendor == SVSDefine.LIVECAM

    fun hasPrivilege(privilege: CamDefine.CamPrivilege): Boolean = (this.privilege and privilege.value) != 0

    fun updateStreamInfo(camVo: SVSCamListVo.SVSCamsVo.SVSCamVo) {
        streamInfoList = camVo.stmInfo.map { StreamInfo(it.stmNo, it.resolution ?: "", it.fps, it.quality ?: "") }
        camVo.camFov?.takeIf { it.isNotEmpty() }?.let { fov = it }
    }

    /** Stream profile [index] (0 high, 1 balanced, 2 low); the live resolution stands in when unknown. */
    fun getStreamInfo(index: Int): StreamInfo {
        return streamInfoList.getOrNull(index)
            ?: streamInfoList.firstOrNull { it.stmNo == index + 1 }
            ?: StreamInfo(index + 1, liveResolution, liveFps, "")
    }

    /** Width x height of the live (or recording) stream, turned for a rotated picture; 0x0 when unknown. */
    fun getResolution(isLive: Boolean): Size {
        val parts = (if (isLive) liveResolution else recordResolution)
            .split("x").map { part -> part.filter { it.isDigit() } }
        val width = parts.getOrNull(0)?.toIntOrNull() ?: 0
        val height = parts.getOrNull(1)?.toIntOrNull() ?: 0
        return if (rotation != 0 && rotation != 2) Size(height, width) else Size(width, height)
    }

    abstract fun querySnapshot(listener: ((Int, Bitmap) -> Unit)?)

    fun setSnapshot(bitmap: Bitmap) {
        snapshot = bitmap
        // A soft blur: shrink to a tenth, then scale back up with filtering.
        blurredSnapshot = if (bitmap.width >= 10 && bitmap.height >= 10) {
            val small = Bitmap.createScaledBitmap(bitmap, bitmap.width / 10, bitmap.height / 10, true)
            Bitmap.createScaledBitmap(small, bitmap.width, bitmap.height, true)
        } else {
            bitmap
        }
    }

    fun releaseSnapshot() {
        snapshot = null
        blurredSnapshot = null
    }

    /** A failed load keeps the last snapshot; the listener gets it when there is one. */
    fun notifySnapshotFailed(cam: AbsCamModel, listener: ((Int, Bitmap) -> Unit)?) {
        cam.snapshot?.let { listener?.invoke(cam.id, it) }
    }

    override fun getItemId(): Int = id

    override fun isHeader(): Boolean = viewType == Swipeable.ViewType.HEADER

    override fun getHeaderName(): String = headerName

    override fun setHeaderName(headerName: String) {
        this.headerName = headerName
        viewType = Swipeable.ViewType.HEADER
    }

    override fun getViewType(): Swipeable.ViewType = viewType

    override fun setViewType(viewType: Swipeable.ViewType) {
        this.viewType = viewType
    }

    override fun isSelected(): Boolean = selected

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun toggleSelected(): Boolean {
        selected = !selected
        return selected
    }

    data class StreamInfo(val stmNo: Int, val resolution: String, val fps: Int, val quality: String)

    /** A privacy mask area: its corners as fractions of the picture's width and height. */
    data class PrivacyMaskRegion(val points: List<PointF>) {
        /** The corners as the server takes them: "x,y" pairs joined by ','. */
        fun getPointsResult(): String = points.joinToString(",") { "${it.x},${it.y}" }
    }
}

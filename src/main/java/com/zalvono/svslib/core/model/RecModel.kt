/*
 * Holds one recording of the recording list as mutable fields, which update fills from a server
 * value object; the secondary constructor also calls update. It serves the recording to swipe-list
 * adapters through Swipeable. Times stay in seconds, and the date and duration getters work out
 * milliseconds on each read. The list row state (header name, view type and selection) belongs to
 * this object alone, and update never touches it.
 */
package com.zalvono.svslib.core.model

import android.graphics.Bitmap
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.define.RecDefine
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.svslib.core.vos.rec.SVSRecListVo
import java.util.Date

/**
 * One recording of the recording list. Times are in seconds as the server sends them; the dates
 * are the same times in milliseconds. Status holds a [RecDefine.RecStatus] ordinal.
 */
open class RecModel() : Swipeable {
    var id = 0
    val recId get() = id
    var idOnRecServer = 0
    var cameraId = 0
    var camIdOnRecServer = 0
    var dsId = 0
    var mountId = 0
    var archId = 0
    var cameraName = ""
    var fileName = ""
    var startTime = 0L
    var stopTime = 0L
    var frameCount = 0L
    var videoCodec = ""
    var videoType = CamDefine.VideoType.UNKNOWN
    var audioType = CamDefine.AudioType.UNKNOWN
    var width = 0
    var height = 0
    var mode = 0
    var reason = 0
    var isG726LE = false
    var isDualRec = false
    var isC2Rec = false
    var archived = false
    /**
     * Both properties would otherwise compile to a Java setArchived(boolean), so this alias's
     * setter is renamed to setIsArchived; both setters write the same backing flag.
     */
    @set:JvmName("setIsArchived")
    var isArchived: Boolean
        get() = archived
        set(value) {
            archived = value
        }
    var snapshot: Bitmap? = null

    open var status: Int = RecDefine.RecStatus.RECORDED.ordinal

    val isLocked get() = status == RecDefine.RecStatus.LOCKED.ordinal
    /**
     * Seconds become milliseconds, e.g. a startTime of 1500 gives a Date 1,500,000 ms after the
     * epoch.
     */
    val startDate get() = Date(startTime * 1000)
    val stopDate get() = Date(stopTime * 1000)
    /**
     * The result is cut to an Int; e.g. start 1000 and stop 1060 give 60, and duration gives 60000
     * for the same pair.
     */
    val durationSec get() = (stopTime - startTime).toInt()
    /** The length in milliseconds. */
    val duration get() = (stopTime - startTime) * 1000

    private var headerName = ""
    private var viewType = Swipeable.ViewType.NORMAL
    private var selected = false

    constructor(recVo: SVSRecListVo.SVSRecsVo.SVSRecVo) : this() {
        update(recVo)
    }

    /** Takes every field of recVo; the status comes from its recording and archived flags. */
    open fun update(recVo: SVSRecListVo.SVSRecsVo.SVSRecVo) {
        id = recVo.id
        idOnRecServer = recVo.idOnRecServer
        cameraId = recVo.cameraId
        camIdOnRecServer = recVo.camIdOnRecServer
        dsId = recVo.dsId
        mountId = recVo.mountId
        archId = recVo.archId
        cameraName = recVo.cameraName
        fileName = recVo.path
        startTime = recVo.startTime
        stopTime = recVo.stopTime
        frameCount = recVo.frameCount
        videoCodec = recVo.videoCodec
        videoType = CamDefine.VideoType.get(recVo.videoCodec)
        audioType = CamDefine.AudioType.get(recVo.audioCodec)
        width = recVo.width
        height = recVo.height
        mode = recVo.mode
        reason = recVo.reason
        isG726LE = recVo.isG726LE
        isDualRec = recVo.isDualRec
        isC2Rec = recVo.isC2Rec
        archived = recVo.archived
        // A recording still being written counts as RECORDING even when it is also archived; only
        // a finished archived recording becomes LOCKED.
        status = when {
            recVo.recording -> RecDefine.RecStatus.RECORDING
            recVo.archived -> RecDefine.RecStatus.LOCKED
            else -> RecDefine.RecStatus.RECORDED
        }.ordinal
        // A reply without a medium snapshot leaves the previous bitmap in place, so update never
        // clears it.
        recVo.snapshot_medium?.let { snapshot = SVSUtils.decodeBase64ToBitmap(it) }
    }

    override fun getItemId() = id

    override fun isHeader() = viewType == Swipeable.ViewType.HEADER

    override fun getHeaderName() = headerName

    /**
     * Naming a header also turns this row into a header; a later setViewType(NORMAL) turns it back
     * but keeps the name.
     */
    override fun setHeaderName(headerName: String) {
        this.headerName = headerName
        viewType = Swipeable.ViewType.HEADER
    }

    override fun getViewType() = viewType

    override fun setViewType(viewType: Swipeable.ViewType) {
        this.viewType = viewType
    }

    override fun isSelected() = selected

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun toggleSelected(): Boolean {
        selected = !selected
        return selected
    }
}

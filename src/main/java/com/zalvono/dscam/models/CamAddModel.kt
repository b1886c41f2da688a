/*
 * Holds one camera found while adding cameras, with its credentials, connection-test result,
 * activation state and address. Setting authStatusInfo updates isConnectable and needAuth, which
 * decide canGetSnapshot. applyPunchInfo saves the current address and swaps in a punch result, and
 * restoreOriginConnectionInfo puts the saved address back. Equality follows the serial number, or
 * host and port when the serial is empty.
 */
package com.zalvono.dscam.models

import android.content.Context
import android.graphics.Bitmap
import com.zalvono.dscam.camera.add.CamAuthStatusResponse
import com.zalvono.dscam.camera.add.SVSCamAuth
import com.zalvono.dscam.camera.add.SynoError
import com.zalvono.dscam.camera.add.wireless.SynoWifiCamConfigUseCase
import com.zalvono.dscam.repositories.CamSnapShotRepository
import com.zalvono.dscam.synocam.SynoCamCapability
import java.util.Locale

class CamAddModel : CamModel, CamSnapshotProvider, SynoCamHardwareInfoProvider {
    val canGetSnapshot: Boolean
        get() = isConnectable && (needActivation || !needAuth)

    override val camSnapshotRepo: CamSnapShotRepository = CamSnapShotRepository(this)

    override suspend fun querySnapshot(context: Context): Bitmap? {
        return super<CamSnapshotProvider>.querySnapshot(context, account, password)
    }

    fun getModelPic(context: Context): Bitmap? {
        return SynoCamCapability.get(deviceModel).getIcon(context)
    }

    fun match(text: String): Boolean {
        val lowerText = text.lowercase(Locale.ROOT)
        if ((vendor + " " + deviceModel).lowercase(Locale.ROOT).contains(lowerText)) {
            return true
        }
        if (("$host:$port").lowercase(Locale.ROOT).contains(lowerText)) {
            return true
        }
        return serialNumber.lowercase(Locale.ROOT).contains(lowerText)
    }

    var account: String = ""
    var password: String = ""
    var isConnectable: Boolean = false
    var bleAddress: String = ""
    /**
     * 554 is the standard RTSP port, and it stays until a punch result sets another.
     */
    var mediaPort: Int = 554

    /**
     * The last connection-test result; the camera is connectable when it answered, and needs no
     * credentials when they were accepted.
     */
    var authStatusInfo: CamAuthStatusResponse? = null
        set(value) {
            field = value
            isConnectable = value?.isReachable ?: false
            if (value?.isAuthSucceeded == true) needAuth = false
        }
    var ffmpegRtspUrl: String = ""
    var error: SynoError.Dscam? = null
    var appendCamData: SVSCamAuth.AppendAddCamData? = null

    // Connection info saved before applying punch info, restored afterwards
    private var originHost: String = ""
    /**
     * These are -1 until applyPunchInfo runs, so a restore before it would set port and media port
     * to -1 and host to empty.
     */
    private var originPort = -1
    private var originIsConnectionOverSSL = true
    private var originMediaPort = -1

    fun canDoPunch(): Boolean {
        return needActivation && bleAddress.isNotEmpty() && host.isNotEmpty()
    }

    fun applyPunchInfo(punchResult: SynoWifiCamConfigUseCase.SynocamPunchResult) {
        originHost = host
        originPort = port
        originIsConnectionOverSSL = this.isConnectionOverSSL
        originMediaPort = mediaPort

        host = punchResult.ip
        isConnectionOverSSL = punchResult.isHttps
        port = punchResult.port
        mediaPort = punchResult.mediaPort
    }

    fun restoreOriginConnectionInfo() {
        host = originHost
        port = originPort
        isConnectionOverSSL = originIsConnectionOverSSL
        mediaPort = originMediaPort
    }

    override fun hashCode(): Int {
        return (if (serialNumber.isEmpty()) "$host-$port" else serialNumber).hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CamAddModel
        // Compares through hashCode, so equality follows the same serial or host-port key.
        return hashCode() == other.hashCode()
    }

    /** True when the server already has a camera with this serial number. */
    val isExist: Boolean
        get() = CameraDataManager.getInstance().isExist(serialNumber)

    var needActivation: Boolean = false
    var needAuth: Boolean = true

    companion object {
        fun create(isHeader: Boolean = false): CamAddModel {
            return if (isHeader) CamAddModel() else CamAddModel(uniqueAddId)
        }

        /**
         * The getter returns the value and then increments it, so successive non-header creates
         * get 0, 1, 2 and so on.
         */
        private var uniqueAddId: Int = 0
            get() {
                return field++
            }
    }

    private constructor(addId: Int) : super(addId)

    private constructor() : super() {
        // Header rows store their default id as the host text.
        host = id.toString()
    }
}

/*
 * Base class for cameras found during a search. Each instance gets a sequential id from a shared
 * counter. Two candidates count as equal when their identity keys match: the serial number if
 * there is one, otherwise the host and port.
 */
package com.zalvono.dscam.models

import android.text.TextUtils
import com.zalvono.dscam.repositories.CamSnapShotRepository
import com.zalvono.svslib.core.util.isValidHost
import com.zalvono.svslib.core.util.isValidIpv6
import com.zalvono.svslib.core.util.isValidPort

abstract class SynoCamCandidate : CameraSearchItemProvider, CamSnapshotProvider {

    companion object {
        private var uniqueId = 0

        fun setUniqueId(id: Int) {
            uniqueId = id
        }

        fun getUniqueId(): Int {
            // The counter is post-incremented, so after setUniqueId(5) the next two candidates get
            // ids 5 and 6.
            return uniqueId++
        }
    }

    override val vendor: String = "Synology"

    abstract var isActivated: Boolean

    var isConnectable: Boolean = false

    override val camSnapshotRepo: CamSnapShotRepository by lazy { CamSnapShotRepository(this) }

    val id = getUniqueId()

    /**
     * Tells whether the information of the candidate are eligible for next connection step.
     * Currently checks the host and port only.
     */
    open fun isValid() = isValidHost(host) && isValidPort(port) && !host.isValidIpv6()

    open var bleMac: String = ""

    /**
     * isConnectable is not a constructor argument, so it is copied onto the new object after it is
     * built.
     */
    fun toSimpleSynoCamCandidate() = SimpleSynoCamCandidate(
        host = host,
        port = port,
        isConnectionOverSSL = isConnectionOverSSL,
        serialNumber = serialNumber,
        deviceModel = deviceModel,
        isActivated = isActivated,
        wifiSSID = wifiSSID,
        bleMac = bleMac).apply { isConnectable = this@SynoCamCandidate.isConnectable }

    override fun equals(other: Any?): Boolean = hashCode() == other.hashCode()

    override fun hashCode(): Int {
        // With an empty serial number, host cam and port 443 hash the key cam-443.
        return (serialNumber.takeIf { !TextUtils.isEmpty(it) } ?: "$host-$port").hashCode()
    }
}

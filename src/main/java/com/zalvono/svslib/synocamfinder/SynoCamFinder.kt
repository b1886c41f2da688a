package com.zalvono.svslib.synocamfinder

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import com.zalvono.dscam.synocam.SynoCamCapability
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive
import org.json.JSONException
import org.json.JSONObject

/**
 * What a camera on the LAN tells about itself in reply to the finder's broadcast: a JSON object
 * with its serial number, address, whether it serves HTTPS, whether it is activated, its model name
 * and the Wi-Fi it is on.
 */
class SynoCamFindResult(
    val serialNumber: String,
    val ipv4: String,
    val port: Int,
    val isHttps: Boolean,
    val isActivated: Boolean,
    val modelName: String,
    val wiFiSSID: String
) {
    val ip: String get() = ipv4

    val model: SynoCamCapability get() = SynoCamCapability.getBySerialNum(serialNumber)

    fun string() = "$modelName $serialNumber $ipv4:$port https=$isHttps activated=$isActivated ssid=$wiFiSSID"

    companion object {
        /** Null for a reply that is no JSON or lacks the serial number, address or port. */
        fun parse(body: String): SynoCamFindResult? = try {
            JSONObject(body).run {
                val sn = optString("serialNumber")
                val ip = optString("ipv4")
                val port = optInt("port", -1)
                if (sn.isEmpty() || ip.isEmpty() || port <= 0) null
                else SynoCamFindResult(
                    sn, ip, port, optBoolean("https"), optBoolean("activated"),
                    optString("model"), optString("ssid")
                )
            }
        } catch (e: JSONException) {
            null
        }
    }
}

/**
 * Finds cameras on the LAN: broadcasts a probe on the discovery port every second and emits each
 * camera that answers, while the owner is at least started. A camera answers every probe, so
 * collectors skip the ones they already have.
 */
class SynoCamFinder(private val lifecycleOwner: LifecycleOwner) {

    companion object {
        /** The UDP port cameras listen on for the probe; a setting may point it elsewhere. */
        var discoveryPort = 9997
        var broadcastAddress = "255.255.255.255"
        private const val PROBE = "{\"find\":\"camera\"}"
        private const val PROBE_INTERVAL_MS = 1000
    }

    fun find(): Flow<SynoCamFindResult> = flow {
        DatagramSocket().use { socket ->
            socket.broadcast = true
            socket.soTimeout = PROBE_INTERVAL_MS
            val probe = PROBE.toByteArray()
            val buffer = ByteArray(2048)
            while (currentCoroutineContext().isActive) {
                socket.send(
                    DatagramPacket(probe, probe.size, InetAddress.getByName(broadcastAddress), discoveryPort)
                )
                try {
                    while (true) {
                        buffer.fill(0)
                        val packet = DatagramPacket(buffer, buffer.size)
                        socket.receive(packet)
                        SynoCamFindResult.parse(packet.body)?.let { emit(it) }
                    }
                } catch (e: SocketTimeoutException) {
                    // No more replies to this probe: send the next one
                }
            }
        }
    }.flowOn(Dispatchers.IO).flowWithLifecycle(lifecycleOwner.lifecycle)
}

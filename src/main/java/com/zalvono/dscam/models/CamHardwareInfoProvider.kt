package com.zalvono.dscam.models

/**
 * Hardware of a camera found on the network: vendor, model and serial number, and the address
 * of its own snapshot.
 */
interface CamHardwareInfoProvider : NetworkInfoProvider {
    val deviceModel: String

    /**
     * Snapshot address on the camera itself: its host and port, with the given account and
     * password (none when empty).
     */
    fun snapshotUrl(account: String, password: String): String {
        val scheme = if (isConnectionOverSSL) "https" else "http"
        val credential = if (account.isEmpty()) "" else "${android.net.Uri.encode(account)}:${android.net.Uri.encode(password)}@"
        return "$scheme://$credential$host:$port/webapi/entry.cgi?api=SYNO.SurveillanceStation.CameraCap&method=GetSnapshot&version=2"
    }
}

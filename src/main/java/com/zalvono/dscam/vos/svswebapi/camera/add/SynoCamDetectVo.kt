package com.zalvono.dscam.vos.svswebapi.camera.add

class SynoCamDetectVo(
    // Camera information is stored inside a broadcast detection.
    val camInfo: SynoCamBroadcastCamInfo,
    val ipAddr: String
) {
    /**
     * Some basic information about the broadcast detected camera.
     */
    data class SynoCamBroadcastCamInfo(
        private val HttpPort: Int, // Port
        private val HttpsCA: Boolean,
        private val HttpsEnabled: Boolean,
        private val HttpsPort: Int, // Port over SSL
        private val MAC: String,
        private val Model: String,
        private val SN: String, // Serial Number
        private val WiFiSSID: String? // WiFiSSID of the broadcast detected camera.
    ) {
        /**
         * Lowercase accessors give read-only access to the private capitalized fields.
         */
        val httpPort get() = HttpPort
        val httpsCA get() = HttpsCA
        val httpsPort get() = HttpsPort
        val mac get() = MAC
        val deviceModel get() = Model
        val serialNumber get() = SN
        /**
         * A missing SSID reads as an empty string, never null.
         */
        val wifiSSID get() = WiFiSSID ?: ""

        /**
         * Depends only on HttpsEnabled; httpsCA has no effect here.
         */
        fun isConnectionOverSSL(): Boolean = HttpsEnabled
    }
}

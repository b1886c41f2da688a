package com.zalvono.sylibx.syhttp3.relay

/** Names one QuickConnect relay record: the server's QuickConnect ID and the service reached through it. */
data class RelayRecordKey(val serverID: String, val serviceID: String) {
    companion object {
        private const val SERVICE_HTTP = "dsm"
        private const val SERVICE_HTTPS = "dsm_https"

        @JvmStatic
        fun getInstance(serverID: String, serviceID: String) = RelayRecordKey(serverID.lowercase(), serviceID)

        /** The key of the web service, http or https as the connection is. */
        @JvmStatic
        fun getInstanceWithCorrectHttps(serverID: String, isHttps: Boolean) =
            getInstance(serverID, if (isHttps) SERVICE_HTTPS else SERVICE_HTTP)
    }
}

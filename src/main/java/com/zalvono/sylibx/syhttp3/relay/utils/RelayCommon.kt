package com.zalvono.sylibx.syhttp3.relay.utils

object RelayCommon {
    /** Whether a URL protocol is a secure one (https, wss). */
    @JvmStatic
    fun isHttps(protocol: String?): Boolean =
        protocol.equals("https", ignoreCase = true) || protocol.equals("wss", ignoreCase = true)
}

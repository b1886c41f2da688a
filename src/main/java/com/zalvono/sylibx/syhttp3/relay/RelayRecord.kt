package com.zalvono.sylibx.syhttp3.relay

import java.net.URL

/** How a QuickConnect ID was resolved: the address reached and the connectivity code (1..7, see SVSNetworkUtils.getConnectivity). */
data class RelayRecord(val realUrl: URL, val connectivity: Int) {
    /** The name the connection log reads it under. */
    val realURL: URL get() = realUrl
}

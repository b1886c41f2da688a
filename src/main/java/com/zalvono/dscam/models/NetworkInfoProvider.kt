/*
 * Extends camera info with the host, port and SSL flag needed to connect.
 */
package com.zalvono.dscam.models

interface NetworkInfoProvider : CamInfoProvider {
    val host: String
    val port: Int
    val isConnectionOverSSL: Boolean
}

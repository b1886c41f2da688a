package com.zalvono.sylib.syhttp3.relay

import java.io.IOException

/** A server that could not be reached through its QuickConnect relay, with the relay's error number. */
class RelayException @JvmOverloads constructor(message: String?, val errno: Int = 0) : IOException(message) {
    constructor(errno: Int) : this("Relay error $errno", errno)
}

package com.zalvono.sylib.syhttp3.relay

import java.io.IOException

/** A server that could not be reached through its QuickConnect relay. */
class RelayException(message: String?) : IOException(message)

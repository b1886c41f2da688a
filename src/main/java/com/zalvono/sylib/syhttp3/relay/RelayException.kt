package com.zalvono.sylib.syhttp3.relay

import java.io.IOException

/** A QuickConnect relay failure with the relay's error number. */
class RelayException(val errno: Int) : IOException("Relay error $errno")

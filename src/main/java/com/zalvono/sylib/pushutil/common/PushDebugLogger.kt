/*
 * Turns debug logging on or off with a mutable flag that starts as false.
 */
package com.zalvono.sylib.pushutil.common

import android.util.Log

object PushDebugLogger {
    var showLog = false

    fun log(tag: String, message: String) {
        if (showLog) {
            Log.d(tag, message)
        }
    }
}

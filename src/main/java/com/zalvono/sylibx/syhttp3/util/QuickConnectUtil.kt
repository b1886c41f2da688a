package com.zalvono.sylibx.syhttp3.util

/** QuickConnect switches: whether relaying logs what it does. */
object QuickConnectUtil {
    @JvmStatic
    var enableLog = false
}

package com.zalvono.sylib.syhttp3.util

/** The library's older name for the QuickConnect switches. */
typealias QuickConnectUtil = com.zalvono.sylibx.syhttp3.util.QuickConnectUtil

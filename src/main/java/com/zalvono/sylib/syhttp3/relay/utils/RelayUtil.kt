package com.zalvono.sylib.syhttp3.relay.utils

/** The library's older names for the relay helpers. */
typealias RelayUtil = com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil

typealias RelayCommon = com.zalvono.sylibx.syhttp3.relay.utils.RelayCommon

package com.zalvono.sylib.syhttp3.relay

/** The library's older names for the relay records. */
typealias RelayRecord = com.zalvono.sylibx.syhttp3.relay.RelayRecord

typealias RelayRecordKey = com.zalvono.sylibx.syhttp3.relay.RelayRecordKey

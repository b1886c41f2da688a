/*
 * Pairs a readable connection-type label with the address as a string.
 */
package com.zalvono.sylibx.applog.syhttp3.data

data class ConnectivityData(
    val type: String,
    val address: String
)

@file:JvmName("CamEditNetworkViewModelKt")

package com.zalvono.dscam.cameraedit

val String.toIpv4Bits: Long get() = split(".").map { it.toLong() }.reduce { ipBit, segment -> ipBit shl 8 or segment }
val Long.toIpv4String: String get() = "${shr(24).and(0xFF)}.${shr(16).and(0xFF)}.${shr(8).and(0xFF)}.${and(0xFF)}"

/*
 * Reads a datagram's whole buffer as UTF-8, dropping trailing NUL characters.
 */
package com.zalvono.svslib.synocamfinder

import java.net.DatagramPacket

internal val DatagramPacket.body : String get() {
    return String(data, Charsets.UTF_8).dropLastWhile { it == 0.toChar() }
}

package com.zalvono.sylib.data

import java.net.InetAddress
import java.net.URL

/**
 * An address as a user types it ("nas", "nas:5001", "https://nas.example:5001/path") made into a
 * URL: the scheme defaults to http, the port to the scheme's own.
 */
class SynoURL(address: String) {
    val url: URL
    private val originalHost: String

    init {
        val trimmed = address.trim()
        url = URL(if (trimmed.contains("://")) trimmed else "http://$trimmed")
        originalHost = url.host
    }

    val host: String get() = url.host

    /** The port written in the address, -1 when none is. */
    val port: Int get() = url.port

    val isHttps: Boolean get() = url.protocol.equals("https", ignoreCase = true)

    fun getURL() = url

    /** The host as typed, without scheme, port or path. */
    fun getOriginalHost() = originalHost

    companion object {
        /** Turns an IPv4-mapped IPv6 host (::ffff:a.b.c.d) back into its IPv4 address. */
        @JvmStatic
        fun convertIPv4MappingUrl(url: URL): URL {
            val host = url.host.removePrefix("[").removeSuffix("]")
            if (!host.startsWith("::ffff:", ignoreCase = true)) return url
            val ipv4 = InetAddress.getByName(host).hostAddress ?: return url
            return URL(url.protocol, ipv4, url.port, url.file)
        }

        /**
         * The address with the scheme [isHttps] asks for, unless the address names one, and the
         * port it names, else [httpPort] or [httpsPort] by scheme.
         */
        @JvmStatic
        fun composeValidURL(address: String, isHttps: Boolean, httpPort: Int, httpsPort: Int): SynoURL {
            val trimmed = address.trim()
            val withScheme = if (trimmed.contains("://")) trimmed else (if (isHttps) "https://" else "http://") + trimmed
            val parsed = URL(withScheme)
            val https = parsed.protocol.equals("https", ignoreCase = true)
            val port = if (parsed.port != -1) parsed.port else if (https) httpsPort else httpPort
            return SynoURL(URL(parsed.protocol, parsed.host, port, parsed.file).toString())
        }
    }
}

package com.zalvono.sylibx.syhttp3.relay.utils

import com.zalvono.sylibx.syhttp3.relay.RelayRecord
import com.zalvono.sylibx.syhttp3.relay.RelayRecordKey
import java.net.URL

/**
 * Stand-in for QuickConnect relaying, which asks outside relay servers to resolve a QuickConnect ID:
 * nothing here leaves this machine. Records are only those added on this machine, so an address
 * resolves to itself unless a record says otherwise.
 */
object RelayUtil {
    private val records = mutableMapOf<RelayRecordKey, RelayRecord>()
    private val QUICK_CONNECT_ID = Regex("^[A-Za-z][A-Za-z0-9-]*$")

    /** A host that is neither an IP address nor a domain name nor localhost: a QuickConnect ID. */
    @JvmStatic
    fun isQuickConnectId(host: String?): Boolean =
        host != null && !host.equals("localhost", ignoreCase = true) && QUICK_CONNECT_ID.matches(host)

    /** The address to connect to for a URL: the relayed one when a record for its host exists, else the URL itself. */
    @JvmStatic
    fun getRealURL(url: URL, ssl: Boolean): URL {
        if (!isQuickConnectId(url.host)) return url
        val record = getRelayRecord(RelayRecordKey.getInstanceWithCorrectHttps(url.host, ssl)) ?: return url
        return URL(record.realUrl.protocol, record.realUrl.host, record.realUrl.port, url.file)
    }

    @JvmStatic
    @Synchronized
    fun getRelayRecord(key: RelayRecordKey): RelayRecord? = records[key]

    @JvmStatic
    @Synchronized
    fun getAllRelayRecords(): Map<RelayRecordKey, RelayRecord> = records.toMap()

    @JvmStatic
    @Synchronized
    fun clearRelayRecord(key: RelayRecordKey?) {
        records.remove(key)
    }

    @JvmStatic
    @Synchronized
    fun clearAllRelayRecords() = records.clear()

    /** Registers the services an app reaches by QuickConnect; the stand-in has no relay servers to tell. */
    @JvmStatic
    fun addRelayInfo(packageName: String, scheme: String, serviceIds: Array<String>, pingPaths: Array<String>, extra: Any?) {
    }
}

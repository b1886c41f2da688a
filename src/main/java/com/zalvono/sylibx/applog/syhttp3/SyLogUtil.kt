/*
 * Builds a ConnectivityData pair of connection-type label and address that describes how a SynoURL
 * is reached. Hosts that RelayUtil.isQuickConnectId accepts are looked up as relay records: the
 * record's connectivity code picks a Type label, and its realURL gives the address. Any other host
 * is reported as Direct, with the URL itself as the address.
 */
package com.zalvono.sylibx.applog.syhttp3

import com.zalvono.sylib.data.SynoURL
import com.zalvono.sylib.syhttp3.relay.RelayRecord
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.applog.syhttp3.data.ConnectivityData

object SyLogUtil {

    enum class Type(val type: Int, val description: String) {
        UNKNOWN(-1, "Unknown"),

        NOT_CONNECTED(0, "Not connected"),

        // IP and DDNS map to the same type.
        IP_DDNS(1, "Direct"),

        QC_INTERNAL(2, "QuickConnect / LAN IP"),
        QC_DDNS(3, "QuickConnect / DDNS"),
        QC_FQDN(4, "QuickConnect / FQDN"),
        QC_EXTERMAL(5, "QuickConnect / WAN IP"),
        QC_EXTERNAL_PUNCH(6, "QuickConnect / HolePunch"),
        QC_TUNNEL(7, "QuickConnect / Tunnel");

        companion object {
            /**
             * Compares record.connectivity with each constant's type code, so a code of 6 gives
             * QC_EXTERNAL_PUNCH; a null record or an unmatched code gives UNKNOWN.
             */
            fun fromRecord(record: RelayRecord?): Type {
                if (record == null) {
                    return UNKNOWN
                }
                for (value in values()) {
                    if (record.connectivity == value.type) {
                        return value
                    }
                }
                return UNKNOWN
            }
        }
    }

    @JvmStatic
    fun getConnectionInfo(synoUrl: SynoURL): ConnectivityData {
        return if (RelayUtil.isQuickConnectId(synoUrl.host)) {
            val qcKey = RelayRecordKey.getInstanceWithCorrectHttps(synoUrl.host, synoUrl.isHttps)
            getQuickConnectInfo(qcKey)
        } else {
            ConnectivityData(Type.IP_DDNS.description, synoUrl.url.toString())
        }
    }

    @JvmStatic
    fun getConnectionInfoCloud(synoUrl: SynoURL): ConnectivityData {
        return if (RelayUtil.isQuickConnectId(synoUrl.host)) {
            // Unlike getConnectionInfo, this builds the key with https always false, whatever
            // synoUrl.isHttps says.
            val qcKey =
                RelayRecordKey.getInstanceWithCorrectHttps(synoUrl.host, false)
            getQuickConnectInfo(qcKey)
        } else {
            ConnectivityData(
                Type.IP_DDNS.description,
                synoUrl.url.toString()
            )
        }
    }

    /**
     * When no record is found for the key, the label is Unknown and the address is the placeholder
     * dashes.
     */
    private fun getQuickConnectInfo(recordKey: RelayRecordKey): ConnectivityData {
        val relayRecord = RelayUtil.getRelayRecord(recordKey)
        return ConnectivityData(
            Type.fromRecord(relayRecord).description,
            relayRecord?.realURL?.toString() ?: "------"
        )
    }
}

/*
 * Describes a change to a camera's network settings as a DHCP flag plus an IPv4 block, nested
 * under security and network. The inherited getPairs turns this map into the plain-JSON setParams
 * pair, since no encryption info is passed.
 */
package com.zalvono.dscam.webapi.param.camera.synocam

internal class SynoCamChangeIpParam(
    camId: Int,
    private val dhcp: Boolean,
    private val ip: String,
    private val gateway: String,
    private val dnsServer: String,
    private val dnsServerSecondary: String,
    private val subnetMask: String,
) : SynoCamMiscSettingParam(camId) {
    companion object {
        const val SECURITY = "security"
        const val NETWORK = "network"
        const val DHCP = "dhcp"
        const val IPV4 = "ipv4"
    }

    /**
     * The IPv4 block is sent whatever the dhcp value is.
     */
    override fun getSetParams(): Map<String, Any> {
        return mapOf(
            SECURITY to mapOf(
                NETWORK to mapOf(
                    DHCP to dhcp,
                    IPV4 to IPV4Params(
                        ip = ip,
                        gateway = gateway,
                        subnet_mask = subnetMask,
                        dns_server = dnsServer,
                        dns_server_secondary = dnsServerSecondary,
                    )
                )
            )
        )
    }

    /**
     * The property names become the JSON keys when Moshi serializes this class, so renaming them
     * changes the request.
     */
    data class IPV4Params(
        val ip: String,
        val gateway: String,
        val subnet_mask: String,
        val dns_server: String,
        val dns_server_secondary: String,
    )
}

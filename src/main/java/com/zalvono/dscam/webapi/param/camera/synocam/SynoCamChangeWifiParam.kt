/*
 * Builds the misc-setting map for a Wi-Fi change: a security object holding a network object. That
 * network object holds a wifi block when apInfo is given, and the DHCP flag and IPv4 block when
 * networkConfiguration is given. The DHCP, IPv4, security and network keys come from
 * SynoCamChangeIpParam, so the IP part has the same shape as an IP change.
 */
package com.zalvono.dscam.webapi.param.camera.synocam

import com.zalvono.dscam.camera.add.wireless.ApInfo
import com.zalvono.dscam.camera.add.wireless.NetworkConfiguration
import com.zalvono.dscam.cameraedit.CamEditDefine

/**
 * Moves a camera to another Wi-Fi ([apInfo]: SSID, security, password) and, when given, sets its
 * IP settings there ([networkConfiguration]: DHCP or a static IPv4 block, as [SynoCamChangeIpParam]).
 */
internal class SynoCamChangeWifiParam(
    camId: Int,
    private val apInfo: ApInfo?,
    private val networkConfiguration: NetworkConfiguration?,
) : SynoCamMiscSettingParam(camId) {
    companion object {
        const val WIFI = "wifi"
        const val ESSID = "essid"
        const val SECURITY_TYPE = "securityType"
        const val PASSWORD = "password"
    }

    /**
     * With both arguments null, the result is still a security object that holds an empty network
     * map.
     */
    override fun getSetParams(): Map<String, Any> {
        val network = mutableMapOf<String, Any>()
        apInfo?.let {
            // The security mode is sent as its value, not as the enum itself.
            network[WIFI] = mapOf(
                ESSID to it.ssid,
                SECURITY_TYPE to it.security.value,
                PASSWORD to it.password,
            )
        }
        networkConfiguration?.let {
            // The flag is true only for DHCP mode. The IPv4 block is added in either mode, so
            // under DHCP it carries whatever addresses the configuration holds.
            network[SynoCamChangeIpParam.DHCP] = it.ipMode == CamEditDefine.SynocamIpMode.DHCP
            network[SynoCamChangeIpParam.IPV4] = SynoCamChangeIpParam.IPV4Params(
                ip = it.ipAddress,
                gateway = it.defaultGw,
                subnet_mask = it.subnetMask,
                dns_server = it.primaryDns,
                dns_server_secondary = it.secondaryDns,
            )
        }
        return mapOf(SynoCamChangeIpParam.SECURITY to mapOf(SynoCamChangeIpParam.NETWORK to network))
    }
}

/*
 * Holds the Wi-Fi form state as StateFlows that the activity seeds and later reads back. The
 * defaults are an empty SSID and password, WPA2_3 security and DHCP addressing. Each IP setter
 * replaces networkFlow with a copy that changes one field. It does this through update, so setters
 * running at the same time don't lose each other's changes.
 */
package com.zalvono.dscam.camera.add.wireless

import androidx.lifecycle.ViewModel
import com.zalvono.dscam.cameraedit.CamEditDefine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class WifiNetworkConfigViewModel : ViewModel() {
    val passwordFlow = MutableStateFlow("")

    val securityTypeFlow = MutableStateFlow(SecurityMode.WPA2_3)

    val ssidFlow = MutableStateFlow("")

    /**
     * The other NetworkConfiguration fields keep their constructor defaults until a setter
     * replaces them.
     */
    val networkFlow = MutableStateFlow(NetworkConfiguration(CamEditDefine.SynocamIpMode.DHCP))

    fun updateIpMode(ipMode: CamEditDefine.SynocamIpMode) {
        networkFlow.update {
            it.copy(ipMode = ipMode)
        }
    }

    fun updateIpAddress(ipAddress: String) {
        networkFlow.update {
            it.copy(ipAddress = ipAddress)
        }
    }

    fun updateSubnetMask(subnet: String) {
        networkFlow.update {
            it.copy(subnetMask = subnet)
        }
    }

    fun updateDefaultGw(gateway: String) {
        networkFlow.update {
            it.copy(defaultGw = gateway)
        }
    }

    fun updatePrimaryDns(primaryDns: String) {
        networkFlow.update {
            it.copy(primaryDns = primaryDns)
        }
    }

    fun updateSecondaryDns(secondaryDns: String) {
        networkFlow.update {
            it.copy(secondaryDns = secondaryDns)
        }
    }
}

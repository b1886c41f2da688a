package com.zalvono.dscam.homemode

import com.zalvono.dscam.camera.add.wireless.ApInfo
import com.zalvono.dscam.camera.add.wireless.SecurityMode
import com.zalvono.dscam.utils.HomeModeUtils
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.svslib.core.util.SVSNetworkUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The home Wi-Fi networks of the logged-in server: the primary section lists the paired (home)
 * networks, kept per serial in PrefUtils; the secondary one lists the other networks in range.
 * Pairing a network makes GeoLocationManager count the phone as home while connected to it.
 */
class HomeModeWifiViewModel : TwoSectionWifiViewModel() {

    companion object {
        const val MAX_HOME_WIFI_COUNT = 5
    }

    private val pairedWifiFlow = MutableStateFlow(loadPaired())
    private val othersWifiFlow = MutableStateFlow(loadOthers())

    override val primaryWifiListFlow: StateFlow<List<ApInfo>> = pairedWifiFlow
    override val secondaryWifiListFlow: StateFlow<List<ApInfo>> = othersWifiFlow

    private fun toApInfo(ssid: String) = ApInfo(ssid, SecurityMode.UNKNOWN, "")

    private fun pairedSsids(): Set<String> = PrefUtils.getHomeModePairedWiFiSet()

    private fun loadPaired(): List<ApInfo> = pairedSsids().sorted().map(::toApInfo)

    /** Networks in range and the connected one, less the paired ones. */
    private fun loadOthers(): List<ApInfo> {
        val inRange = HomeModeUtils.getAllWifiInfo().toMutableSet()
        SVSNetworkUtils.getConnectedWifiSSID().takeIf { it.isNotEmpty() }?.let { inRange.add(it) }
        val paired = pairedSsids()
        return inRange.filterNot { it in paired }.sorted().map(::toApInfo)
    }

    /** Reads both lists again, e.g. when the screen comes back from the system Wi-Fi settings. */
    fun restoreData() {
        pairedWifiFlow.value = loadPaired()
        othersWifiFlow.value = loadOthers()
    }

    fun isCurrentWifi(apInfo: ApInfo): Boolean =
        apInfo.ssid == SVSNetworkUtils.getConnectedWifiSSID()

    fun isBondedWifiReachLimit(): Boolean = pairedSsids().size >= MAX_HOME_WIFI_COUNT

    fun pairWifi(apInfo: ApInfo) = savePaired(pairedSsids() + apInfo.ssid)

    fun unPairWifi(apInfo: ApInfo) = savePaired(pairedSsids() - apInfo.ssid)

    private fun savePaired(ssids: Set<String>) {
        // A new set object: the stored one must not be changed in place.
        PrefUtils.setHomeModePairedWiFiSet(HashSet(ssids))
        GeoLocationManager.getInstance().updateWiFiStatus()
        restoreData()
    }
}

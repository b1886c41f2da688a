/*
 * Logs whether the device currently has a network connection each time a connectivity callback
 * fires, labelling each entry with the callback's name. Every override first calls the superclass
 * method, then passes its own name to one private helper. That helper asks NetworkUtils for the
 * connection state, so the network, capabilities and other callback arguments are never used.
 */
package com.zalvono.dscam.misc

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities

import com.zalvono.dscam.utils.NetworkUtils
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility

/**
 * The tagName used as the log tag comes from the TagName interface.
 */
class DebugNetworkCallback: ConnectivityManager.NetworkCallback(), TagName {

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        recordNetworkAvailable("onAvailable")
    }

    override fun onLosing(network: Network, maxMsToLive: Int) {
        super.onLosing(network, maxMsToLive)
        recordNetworkAvailable("onLosing")
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        recordNetworkAvailable("onLost")
    }

    override fun onUnavailable() {
        super.onUnavailable()
        recordNetworkAvailable("onUnavailable")
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        recordNetworkAvailable("onCapabilitiesChanged")
    }

    override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties)
        recordNetworkAvailable("onLinkPropertiesChanged")
    }

    override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
        super.onBlockedStatusChanged(network, blocked)
        recordNetworkAvailable("onBlockedStatusChanged")
    }

    private fun recordNetworkAvailable(lifecycle: String) {
        // " not" is inserted only when isNetworkConnected returns false, giving, for example,
        // "network is not available" after onLost. The state is read when the callback runs, not
        // taken from the callback's arguments.
        LogUtility.v(tagName, lifecycle, "network is${if(NetworkUtils.isNetworkConnected()) "" else " not"} available")
    }
}

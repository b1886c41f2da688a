/*
 * Adds the camera's new IP, port and SSL choice to the camera-id save parameters, appended in that
 * order after the base pairs.
 */
package com.zalvono.dscam.webapi.param.camera.save

import com.zalvono.svslib.core.util.SVSApiParam

class SVSCamSaveNetworkParam(
    camId: Int,
    private val newIp: String,
    private val port: Int,
    private val isSSL: Boolean
) :
    SVSCamSaveSimpleIdParam(camId) {
    /**
     * A new list is built on every call, so calling this twice never repeats the three entries.
     */
    override fun getPairs(): ArrayList<Pair<String, String>> {
        return ArrayList(super.getPairs()).also {
            // SVSApiParam is given an Int and a Boolean here, yet each result fits the list of
            // string pairs.
            it.addAll(
                listOf(
                    SVSApiParam(IP, newIp),
                    SVSApiParam(PORT, port),
                    SVSApiParam(SSL, isSSL)
                )
            )
        }
    }

    companion object {
        private const val IP = "ip"
        private const val PORT = "port"
        private const val SSL = "connectionOverSSL"
    }
}

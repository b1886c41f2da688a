/*
 * Extends the credential request with connection settings: the host as ip, the port, the HTTPS
 * flag as connectionOverSSL, and the custom media port with its enable flag. Construction first
 * runs through the id, password and credential bases. This class then appends its five pairs to
 * the list the credential base holds, and getPairs hands back that same list on every call.
 */
package com.zalvono.dscam.webapi.param.camera.save

import com.zalvono.dscam.vos.dsmwebapi.EncryptVo
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class SVSCamSaveConnectionParam(camId: Int,
                                private val host: String,
                                private val port: Int,
                                private val isHttps: Boolean,
                                private val rtspPortEnable: Boolean,
                                private val rtspPort: Int,
                                account: String? = null,
                                password: String? = null,
                                encryptInfo: EncryptVo? = null
) : SVSCamSaveCredentialParam(camId, account, password, encryptInfo) {

    companion object {
        private const val IP = "ip"
        private const val PORT = "port"
        private const val SSL = "connectionOverSSL"
        private const val RTSP_PORT = "customizedMediaPort"
        private const val RTSP_PORT_ENABLE = "customizedMediaPortEnabled"
    }

    /**
     * This is the same list object the credential base built, so the order is id, password
     * pairs, userName, then these five.
     */
    private val pairList: ArrayList<BasicKeyValuePair> = super.getPairs().apply {
        addAll(listOf(
                SVSApiParam(IP, host),
                SVSApiParam(PORT, port),
                SVSApiParam(SSL, isHttps),
                SVSApiParam(RTSP_PORT_ENABLE, rtspPortEnable),
                SVSApiParam(RTSP_PORT, rtspPort)
        ))
    }

    /**
     * Nothing is rebuilt here, so the encrypted password pairs are the ones computed once during
     * construction.
     */
    override fun getPairs(): ArrayList<BasicKeyValuePair> {
        return pairList
    }
}

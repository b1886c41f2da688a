/*
 * Packs a public key and the SNSManager target id into the public_key and target_id pairs of an
 * encryption key exchange request; getPairs returns the same list instance that was built at
 * construction.
 */
package com.zalvono.dscam.webapi.param.encryption

import com.zalvono.dscam.sns.SNSManager
import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam

class EncryptionKeyExchangeParam(private val publicKey: String) : ApiParam() {
    companion object {
        private const val PUBLIC_KEY = "public_key"
        private const val TARGET_ID = "target_id"
    }

    private val targetId = SNSManager.getTargetId()

    private val pairs = arrayListOf<Pair<String, String>>(
        SVSApiParam(PUBLIC_KEY, publicKey),
        SVSApiParam(TARGET_ID, targetId)
    )

    override fun getPairs(): ArrayList<Pair<String, String>> {
        return pairs
    }
}

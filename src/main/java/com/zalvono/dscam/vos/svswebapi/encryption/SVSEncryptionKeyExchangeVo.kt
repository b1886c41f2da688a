package com.zalvono.dscam.vos.svswebapi.encryption

import com.zalvono.svslib.core.vos.BasicVo

/**
 * Reply of SYNO.SurveillanceStation.Encryption KeyExchange: the server's public key and the
 * shared key it sealed for this client.
 */
class SVSEncryptionKeyExchangeVo(val data: KeyExchangeVo?) : BasicVo() {

    class KeyExchangeVo(
        val supportNotiEncrypt: Boolean,
        val publicKey: String,
        val encryptedData: String
    )
}

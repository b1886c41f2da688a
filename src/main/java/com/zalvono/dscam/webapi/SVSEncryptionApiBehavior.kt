package com.zalvono.dscam.webapi

/**
 * The only behavior EncryptionApiManager dispatches, and it requires an
 * EncryptionKeyExchangeParam.
 */
internal enum class SVSEncryptionApiBehavior {
    KEY_EXCHANGE
}

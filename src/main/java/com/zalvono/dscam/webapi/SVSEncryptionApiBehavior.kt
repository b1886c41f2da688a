package com.zalvono.dscam.webapi

/**
 * The behaviors EncryptionApiManager dispatches: KEY_EXCHANGE requires an
 * EncryptionKeyExchangeParam, VERIFY_REC_ENCRYPT_KEY a VerifyRecEncryptKeyParam.
 */
internal enum class SVSEncryptionApiBehavior {
    KEY_EXCHANGE,
    VERIFY_REC_ENCRYPT_KEY
}

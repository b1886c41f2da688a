package com.zalvono.dscam.vos.svswebapi.encryption

/**
 * Sealed data as the server sends it (Base64 of this JSON): cipher function, cipher text and nonce.
 */
class EncryptVo(
    val function: String,
    val ciphertext: String,
    val nonce: String
)

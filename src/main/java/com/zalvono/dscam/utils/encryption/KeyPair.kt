/*
 * Holds a public and private key as byte arrays, compared by array content so two pairs with equal
 * bytes are equal.
 */
package com.zalvono.dscam.utils.encryption

data class KeyPair(
    val publicKey: ByteArray,
    val privateKey: ByteArray
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as KeyPair

        if (!publicKey.contentEquals(other.publicKey)) return false
        if (!privateKey.contentEquals(other.privateKey)) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes both content hashes so it stays consistent with equals.
        return publicKey.contentHashCode() * 31 + privateKey.contentHashCode()
    }
}

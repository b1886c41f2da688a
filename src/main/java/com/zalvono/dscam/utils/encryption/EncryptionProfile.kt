/*
 * Pairs a shared key with a NAS serial and user account; the companion constants name its storage
 * table and columns, and id starts at 0.
 */
package com.zalvono.dscam.utils.encryption

class EncryptionProfile(
    val nasSerial: String,
    val userAccount: String,
    val sharedKey: String,
) {
    companion object {
        const val TABLE = "encryption_table"
        const val ID = "id"
        const val NAS_SERIAL = "nas_serial"
        const val USER_ACCOUNT = "user_account"
        const val SHARED_KEY = "shared_key"
    }

    var id = 0
}

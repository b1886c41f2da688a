package com.zalvono.sylib.security.data

import android.util.Base64

/** An AES-GCM ciphertext with its IV, kept as "iv:ciphertext" in Base64. */
class KsCipherData(val iv: ByteArray, val cipherText: ByteArray) {
    val encoded: String
        get() = Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(cipherText, Base64.NO_WRAP)

    companion object {
        /** Null for text not written by [encoded]. */
        @JvmStatic
        fun fromEncoded(encoded: String?): KsCipherData? {
            val parts = encoded?.split(":") ?: return null
            if (parts.size != 2) return null
            return try {
                KsCipherData(Base64.decode(parts[0], Base64.NO_WRAP), Base64.decode(parts[1], Base64.NO_WRAP))
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }
}

/*
 * Wraps one Keystore AES key for GCM use: get loads or creates the key under a fixed alias once
 * and caches the helper, encrypt pairs a fresh IV with the ciphertext, and decryptAsString needs
 * that same IV back.
 */
package com.zalvono.sylib.security

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.zalvono.sylib.security.data.KsCipherData
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/** Encrypts text with an AES key kept in the Android Keystore. */
class KsHelper private constructor(private val key: SecretKey) {

    fun encrypt(plain: String): KsCipherData {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is given, so the cipher picks one, which is read back below as cipher.iv.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return KsCipherData(cipher.iv, cipher.doFinal(plain.toByteArray(Charsets.UTF_8)))
    }

    /** The plain text, or [defaultValue] when the data cannot be decrypted. */
    fun decryptAsString(data: KsCipherData, defaultValue: String): String = try {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // GCM checks the 128-bit tag here; a wrong IV, a wrong key or altered text fails and
        // yields defaultValue.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, data.iv))
        String(cipher.doFinal(data.cipherText), Charsets.UTF_8)
    } catch (e: Exception) {
        defaultValue
    }

    companion object {
        private const val KEY_ALIAS = "sylib_ks_helper"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private var instance: KsHelper? = null

        /** Null where the Keystore cannot be used. */
        @Synchronized
        operator fun get(context: Context): KsHelper? = instance ?: try {
            // The AndroidKeyStore must be loaded, with no parameters, before its entries can be
            // read.
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            // An existing key under the alias is reused, so data encrypted earlier stays readable;
            // only when none is there is a new one generated.
            val key = (keyStore.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry)?.secretKey
                ?: KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore").run {
                    init(
                        KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .build()
                    )
                    generateKey()
                }
            KsHelper(key).also { instance = it }
        } catch (e: Exception) {
            // A failure is not cached, so the next call tries again.
            null
        }
    }
}

package com.zalvono.sylibx.pushutil.pair.utils

import android.util.Base64
import com.goterl.lazysodium.LazySodiumJava
import com.goterl.lazysodium.SodiumJava
import com.goterl.lazysodium.interfaces.AEAD
import com.goterl.lazysodium.interfaces.KeyExchange
import com.goterl.lazysodium.interfaces.SecretBox
import java.nio.charset.StandardCharsets

/**
 * libsodium calls of push pairing: a key-exchange (crypto_kx) key pair, the client's receive key
 * derived with the server's public key, and opening data the server sealed with that key. Keys,
 * cipher texts and nonces travel Base64-encoded (no line wraps); `function` names the libsodium
 * cipher the server sealed with.
 */
object SodiumUtil {
    class KeyPair(val publicKeyByte: ByteArray, val privateKeyByte: ByteArray)

    private val sodium: LazySodiumJava by lazy { LazySodiumJava(SodiumJava()) }

    fun generateKeyPair(): KeyPair {
        val publicKey = ByteArray(KeyExchange.PUBLICKEYBYTES)
        val privateKey = ByteArray(KeyExchange.SECRETKEYBYTES)
        check(sodium.cryptoKxKeypair(publicKey, privateKey)) { "crypto_kx_keypair failed" }
        return KeyPair(publicKey, privateKey)
    }

    /** The client's receive (Rx) session key, Base64-encoded. */
    fun computeClientReceiveKey(clientPubKey: ByteArray, clientPriKey: ByteArray, serverEncodedPubKey: String): String {
        val serverPubKey = decode(serverEncodedPubKey)
        val rx = ByteArray(KeyExchange.SESSIONKEYBYTES)
        val tx = ByteArray(KeyExchange.SESSIONKEYBYTES)
        check(sodium.cryptoKxClientSessionKeys(rx, tx, clientPubKey, clientPriKey, serverPubKey)) {
            "crypto_kx_client_session_keys failed"
        }
        return encode(rx)
    }

    /** Opens the shared key the server sealed with the receive key; the key comes back Base64-encoded. */
    fun decryptSasShareKey(function: String, cipherEncoded: String, nonceEncoded: String, secretKeyEncoded: String): String {
        return encode(open(function, cipherEncoded, nonceEncoded, secretKeyEncoded))
    }

    /** Opens a notification sealed with the shared key; the message comes back as UTF-8 text. */
    fun decryptNotification(function: String, cipherEncoded: String, nonceEncoded: String, secretKeyEncoded: String): String {
        return String(open(function, cipherEncoded, nonceEncoded, secretKeyEncoded), StandardCharsets.UTF_8)
    }

    private fun open(function: String, cipherEncoded: String, nonceEncoded: String, secretKeyEncoded: String): ByteArray {
        val cipher = decode(cipherEncoded)
        val nonce = decode(nonceEncoded)
        val key = decode(secretKeyEncoded)
        val opened: Boolean
        val message: ByteArray
        when (function.removeSuffix("_easy").removeSuffix("_encrypt")) {
            "crypto_secretbox" -> {
                require(cipher.size >= SecretBox.MACBYTES) { "cipher text too short" }
                message = ByteArray(cipher.size - SecretBox.MACBYTES)
                opened = sodium.cryptoSecretBoxOpenEasy(message, cipher, cipher.size.toLong(), nonce, key)
            }
            "crypto_aead_xchacha20poly1305_ietf", "crypto_aead_chacha20poly1305_ietf" -> {
                require(cipher.size >= AEAD.XCHACHA20POLY1305_IETF_ABYTES) { "cipher text too short" }
                val length = LongArray(1)
                val buffer = ByteArray(cipher.size - AEAD.XCHACHA20POLY1305_IETF_ABYTES)
                opened = if (function.startsWith("crypto_aead_x")) {
                    sodium.cryptoAeadXChaCha20Poly1305IetfDecrypt(buffer, length, null, cipher, cipher.size.toLong(), null, 0, nonce, key)
                } else {
                    sodium.cryptoAeadChaCha20Poly1305IetfDecrypt(buffer, length, null, cipher, cipher.size.toLong(), null, 0, nonce, key)
                }
                message = buffer.copyOf(length[0].toInt())
            }
            else -> throw IllegalArgumentException("Unsupported function: $function")
        }
        check(opened) { "$function: decryption failed" }
        return message
    }

    private fun decode(encoded: String): ByteArray = Base64.decode(encoded, Base64.NO_WRAP)

    private fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}

/*
 * Wraps SodiumUtil calls for generating a key pair, deriving the client receive key from the
 * server's encoded public key, and decrypting a shared key or a notification. Each of the three
 * decoding calls catches any Throwable, logs it under this class's tag and returns null. Callers
 * therefore test for null instead of handling exceptions. The decryption calls pass the function
 * name, ciphertext, nonce and secret key through unchanged as encoded strings.
 */
package com.zalvono.dscam.utils.encryption

import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.sylibx.pushutil.pair.utils.SodiumUtil

class SodiumHelper : TagName {
    fun generateKeyPair(): KeyPair {
        // Repackages the library's key pair into this package's KeyPair type, public key first and
        // private key second.
        val keyPair = SodiumUtil.generateKeyPair()
        return KeyPair(keyPair.publicKeyByte, keyPair.privateKeyByte)
    }

    /**
     * Computes the encoded client receive (Rx) key from the client's key pair
     * and the server's encoded public key.
     */
    fun getEncodedRx(
        clientPubKey: ByteArray,
        clientPriKey: ByteArray,
        serverEncodedPubKey: String
    ): String? {
        // Catching Throwable rather than Exception also turns Errors, not only Exceptions, into a
        // null result.
        return try {
            SodiumUtil.computeClientReceiveKey(clientPubKey, clientPriKey, serverEncodedPubKey)
        } catch (e: Throwable) {
            LogUtility.e(tagName, "Decode server public key Exception", e)
            null
        }
    }

    fun decryptSharedKey(function: String, cipherEncoded: String, nonceEncoded: String, secretKeyEncoded: String): String? {
        return try {
            SodiumUtil.decryptSasShareKey(function, cipherEncoded, nonceEncoded, secretKeyEncoded)
        } catch (e: Throwable) {
            LogUtility.e(tagName, "Decrypt shared key Exception", e)
            null
        }
    }

    fun decryptNotification(function: String, cipherEncoded: String, nonceEncoded: String, secretKeyEncoded: String): String? {
        return try {
            SodiumUtil.decryptNotification(function, cipherEncoded, nonceEncoded, secretKeyEncoded)
        } catch (e: Throwable) {
            LogUtility.e(tagName, "Decrypt notification Exception", e)
            null
        }
    }
}

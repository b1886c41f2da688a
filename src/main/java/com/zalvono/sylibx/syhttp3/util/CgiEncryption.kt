package com.zalvono.sylibx.syhttp3.util

import android.util.Base64
import java.net.URLEncoder
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * Sends parameters encrypted as SYNO.API.Encryption getinfo describes: the parameters, form-encoded
 * together with the cipher token set to the server time, are RSA-encrypted (PKCS#1 v1.5) with the
 * server's public key, in as many blocks as the key's size takes, and posted in one field named by
 * the cipher text.
 */
class CgiEncryption {
    private var publicKey: PublicKey? = null
    private var cipherText = ""
    private var cipherToken = ""

    /** The server's public key, Base64 of its encoded (X.509 SubjectPublicKeyInfo) form. */
    fun setPublicKeyFromB64PKCS(publicKeyB64: String?) {
        val bytes = Base64.decode(publicKeyB64.orEmpty(), Base64.DEFAULT)
        publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(bytes))
    }

    /** The name of the field that carries the encrypted parameters. */
    fun setCipherText(cipherText: String?) {
        this.cipherText = cipherText.orEmpty()
    }

    /** The name of the parameter that carries the server time inside the encrypted text. */
    fun setCipherToken(cipherToken: String?) {
        this.cipherToken = cipherToken.orEmpty()
    }

    fun encryptFromParamList(params: List<Pair<String, String>>, serverTime: Int): List<Pair<String, String>> {
        val form = (params + Pair(cipherToken, serverTime.toString())).joinToString("&") {
            URLEncoder.encode(it.first, "UTF-8") + "=" + URLEncoder.encode(it.second, "UTF-8")
        }
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey ?: throw IllegalStateException("No public key"))
        val bytes = form.toByteArray(Charsets.UTF_8)
        val block = (publicKey as java.security.interfaces.RSAKey).modulus.bitLength() / 8 - 11
        val encrypted = bytes.indices.step(block).fold(ByteArray(0)) { out, i ->
            out + cipher.doFinal(bytes, i, minOf(block, bytes.size - i))
        }
        return listOf(Pair(cipherText, Base64.encodeToString(encrypted, Base64.NO_WRAP)))
    }
}

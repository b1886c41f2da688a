/*
 * Keeps a per-login shared key for decrypting push notification messages and runs the key exchange
 * that obtains it. When encrypted notifications are supported and no key is stored for the current
 * serial and account, a fresh key pair is generated and its public key is sent to the server. The
 * reply is used to derive a receive key and decrypt the shared key, which is then written through
 * the Room DAO. Key lookups run on the IO dispatcher and hand results to callbacks on the Main
 * dispatcher. A preference flag records whether the server supports encrypted notifications.
 */
package com.zalvono.dscam.sns

import android.util.Base64
import androidx.room.Room
import com.google.gson.Gson
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.dscam.utils.encryption.EncryptionDao
import com.zalvono.dscam.utils.encryption.EncryptionDatabase
import com.zalvono.dscam.utils.encryption.EncryptionProfile
import com.zalvono.dscam.utils.encryption.KeyPair
import com.zalvono.dscam.utils.encryption.SodiumHelper
import com.zalvono.dscam.vos.svswebapi.encryption.EncryptVo
import com.zalvono.dscam.vos.svswebapi.encryption.SVSEncryptionKeyExchangeVo
import com.zalvono.dscam.webapi.SVSEncryptionApiBehavior
import com.zalvono.dscam.webapi.manager.EncryptionApiManager
import com.zalvono.dscam.webapi.manager.query
import com.zalvono.dscam.webapi.param.encryption.EncryptionKeyExchangeParam
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.model.SVSManager
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import com.zalvono.svslib.core.util.SVSPrefUtils
import java.nio.charset.StandardCharsets
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object EncryptionManager : TagName {
    /**
     * Built on first access of dao, so SVSManager.context must already be set by then.
     */
    private val database: EncryptionDatabase by lazy {
        Room.databaseBuilder(SVSManager.context, EncryptionDatabase::class.java, EncryptionDatabase.DATABASE_NAME).build()
    }

    internal val dao: EncryptionDao by lazy {
        database.encryptionDao()
    }

    private val sodiumHelper: SodiumHelper by lazy {
        SodiumHelper()
    }

    /**
     * Read from preferences on every access rather than cached, so each lookup or write targets
     * whichever login was recorded last at that moment.
     */
    internal val serial: String
        get() = SVSPrefUtils.getLastLoginSerial()

    internal val account: String
        get() = SVSPrefUtils.getLastLoginAccount()

    @JvmStatic
    fun decryptNotificationMessage(encodedMessage: String, callback: (String?) -> Unit): Job {
        // Only the first stored key is tried; with no key the callback receives null. The callback
        // runs on the Main dispatcher.
        return getEncodedSharedKey { sharedKeyList ->
            val result = if (sharedKeyList.isNotEmpty()) {
                decryptNotificationWithEncodedKey(encodedMessage, sharedKeyList.first())
            } else {
                LogUtility.e(tagName, "No shared key Exception")
                null
            }

            callback(result)
        }
    }

    @JvmStatic
    fun getEncodedSharedKey(callback: (List<String>) -> Unit): Job {
        // The DAO query runs on IO, and the result is passed to the callback on Main; the returned
        // Job lets callers cancel before delivery.
        return GlobalScope.launch(Dispatchers.IO) {
            val sharedKeyList = dao.getEncodedSharedKeyWithLog(serial, account)
            withContext(Dispatchers.Main) {
                callback(sharedKeyList)
            }
        }
    }

    suspend fun getEncodedSharedKey(): List<String> {
        // Bridges the callback form into a suspend call; the coroutine resumes once the
        // Main-dispatched callback fires.
        return suspendCoroutine { cont ->
            getEncodedSharedKey {
                cont.resume(it)
            }
        }
    }

    @JvmStatic
    fun requireNewSharedKeyIfNeeded(callback: (Boolean) -> Unit) {
        // If the installed package lacks encryption support, true is reported at once without
        // touching the database.
        if (!SVSPkgVersionUtils.isSupportEncryptNotification()) {
            callback.invoke(true)
        } else {
            LogUtility.d(tagName, "Check to exchange shared key if needed or isForced")
            GlobalScope.launch(Dispatchers.IO) {
                var result = true
                val sharedKey = getEncodedSharedKey()
                if (sharedKey.isEmpty()) {
                    LogUtility.d(tagName, "Require new shared key")
                }

                val needToExchange = sharedKey.isEmpty()
                if (needToExchange) {
                    // result stays true when a key already exists; exchangeSharedKey returns false
                    // only when the request or processing throws, not when the server reports no
                    // support.
                    result = exchangeSharedKey()
                }

                withContext(Dispatchers.Main) {
                    callback.invoke(result)
                }
            }
        }
    }

    @JvmStatic
    fun resetSupportEncryptNotification() {
        setSupportEncryptNotification(false)
    }

    @JvmStatic
    fun isSupportEncryptNotification(): Boolean {
        return PrefUtils.isSupportEncryptNotification()
    }

    @JvmStatic
    fun deleteEncodedKey(): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            dao.deleteEncodedSharedKeyWithLog(serial, account)
        }
    }

    private fun setSupportEncryptNotification(value: Boolean) {
        PrefUtils.setSupportEncryptNotification(value)
    }

    private suspend fun exchangeSharedKey(): Boolean {
        // Key generation is outside the try, so an exception from it is not turned into false.
        val keyPair = sodiumHelper.generateKeyPair()
        return try {
            val encodedTx: String = Base64.encodeToString(keyPair.publicKey, Base64.NO_WRAP)
            LogUtility.i(tagName, "Send key exchange with: $encodedTx")
            val encryptionKeyExchangeParam = EncryptionKeyExchangeParam(encodedTx)
            val response = EncryptionApiManager.query<SVSEncryptionKeyExchangeVo>(SVSEncryptionApiBehavior.KEY_EXCHANGE, encryptionKeyExchangeParam)
            if (response.exception != null) {
                // An exception carried in the response is rethrown so the catch below logs it and
                // returns false.
                throw response.exception!!
            } else {
                onKeyExchangeComplete(keyPair, response.response)
                true
            }
        } catch (e: Exception) {
            LogUtility.e(tagName, "Encode public key failed Exception", e)
            false
        }
    }

    /**
     * A null response or null data turns support off; otherwise the flag follows
     * data.supportNotiEncrypt. A key is saved only when support is reported and a receive key can
     * be derived. The flag is written before the asynchronous save finishes.
     */
    private fun onKeyExchangeComplete(keyPair: KeyPair, vo: SVSEncryptionKeyExchangeVo?) {
        if (vo == null) {
            setSupportEncryptNotification(false)
        } else {
            val data = vo.data
            if (data == null) {
                setSupportEncryptNotification(false)
            } else {
                if (data.supportNotiEncrypt) {
                    val encodedRx = sodiumHelper.getEncodedRx(keyPair.publicKey, keyPair.privateKey, data.publicKey)
                    encodedRx?.let {
                        val sharedKey = decryptSharedKeyWithEncodedKey(data.encryptedData, it)
                        saveSharedKey(sharedKey)
                    }
                }

                setSupportEncryptNotification(data.supportNotiEncrypt)
            }
        }
    }

    /**
     * Returns null for input that is not valid Base64; decoded bytes are read as UTF-8.
     */
    private fun decodeFromBase64(encodedString: String): String? {
        return try {
            String(Base64.decode(encodedString, Base64.NO_WRAP), StandardCharsets.UTF_8)
        } catch (e: Exception) {
            LogUtility.e(tagName, "Decode failed Exception", e)
            null
        }
    }

    /**
     * A null key stores nothing. If a key already exists for this login it is updated, otherwise a
     * new profile is inserted.
     */
    private fun saveSharedKey(encodedSharedKey: String?): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            LogUtility.d(tagName, "Save shared key")
            val sharedKey = encodedSharedKey ?: return@launch
            getEncodedSharedKey {
                // The lookup callback runs on Main, so the database write is moved back onto IO
                // here.
                GlobalScope.launch(Dispatchers.IO) {
                    if (it.isNotEmpty()) {
                        dao.updateEncodedSharedKeyWithLog(sharedKey, serial, account)
                    } else {
                        val profile = EncryptionProfile(serial, account, sharedKey)
                        dao.insertWithLog(profile)
                    }
                }
            }
        }
    }

    /**
     * rawData is Base64 of a JSON EncryptVo holding function, ciphertext and nonce. Unlike the
     * notification path, the parse is not guarded here, so a failure propagates to the catch in
     * exchangeSharedKey, which returns false.
     */
    private fun decryptSharedKeyWithEncodedKey(rawData: String, encodedRx: String): String? {
        val jsonResult = decodeFromBase64(rawData)
        val encryptVo = Gson().fromJson(jsonResult, EncryptVo::class.java)
        val function = encryptVo.function
        val ciphertext = encryptVo.ciphertext
        val nonce = encryptVo.nonce
        return sodiumHelper.decryptSharedKey(function, ciphertext, nonce, encodedRx)
    }

    /**
     * Returns null when Base64 decoding, JSON parsing or decryption fails; the elvis return also
     * covers Gson yielding null for null input.
     */
    private fun decryptNotificationWithEncodedKey(rawData: String, encodedRx: String): String? {
        val jsonResult = decodeFromBase64(rawData)
        val encryptVo = try {
            Gson().fromJson(jsonResult, EncryptVo::class.java)
        } catch (e: Exception) {
            LogUtility.e(tagName, "Parse failed Exception", e)
            null
        } ?: return null
        val function = encryptVo.function
        val ciphertext = encryptVo.ciphertext
        val nonce = encryptVo.nonce
        val result = sodiumHelper.decryptNotification(function, ciphertext, nonce, encodedRx)
        if (result == null) {
            LogUtility.e(tagName, "Decrypt failed")
        }

        return result
    }
}

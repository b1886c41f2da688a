/*
 * A single instance keeps session cookies and an AuthVo for each login, keyed by the HistoryRecord
 * hash of address, account and scheme. On first use the map is read lazily from one encrypted
 * SharedPreferences string. After each change the whole map is written back. getCookieData returns
 * an entry only if it has an id cookie, while getCookieDataExcludeID returns it with that cookie
 * removed. removeCookieData drops just the id cookie and keeps the rest of the entry.
 */
package com.zalvono.sylibx.switchaccount.core.manager

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvono.sylib.security.KsHelper
import com.zalvono.sylib.security.data.KsCipherData
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.ConnectionInfoProvider
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.util.SynoLoginUtil
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.other.model.CookieData
import com.zalvono.sylibx.webapi.extension.require
import okhttp3.CookieJar

class CookieManager private constructor(appContext: Context) {
    private val mPref by lazy { appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE) }
    /**
     * Touching this map first triggers the read and decrypt. Every later change goes to this
     * in-memory map.
     */
    private val mAllCookieData by lazy { readFromPreference() }
    /**
     * May be null; the reads and writes below then skip decryption or encryption.
     */
    private val mKsHelper = KsHelper[appContext.applicationContext]

    @Synchronized
    fun setCookieData(loginData: LoginData, cookieJar: CookieJar, authVo: AuthVo) {
        // Skips silently unless account, address and baseUrl are all present.
        if (!TextUtils.isEmpty(loginData.account) && !TextUtils.isEmpty(loginData.userInputAddress) && loginData.baseUrl != null) {
            // The secondary constructor takes isHttps from baseUrl's scheme when present, so the
            // key follows the resolved URL.
            val hashKey = HistoryRecord(loginData, null).hashCode()
            val baseUrl = loginData.baseUrl.require()
            val realUrl = SynoLoginUtil.parseRealUrl(baseUrl)
            val cookies = cookieJar.loadForRequest(realUrl)

            // An empty jar leaves any earlier stored entry for this key untouched.
            if (cookies.isEmpty()) return

            val cookieData = CookieData(
                baseUrl = baseUrl,
                realUrl = realUrl,
                cookies = cookies.toMutableList(),
                authVo = authVo
            )

            // Replaces any previous entry for the same address, account and scheme.
            mAllCookieData[hashKey] = cookieData

            saveToPreference()
        }
    }

    @Synchronized
    fun removeCookieData(record: HistoryRecord) {
        val hashCode = record.hashCode()
        val cookieData = mAllCookieData[hashCode]
        // If there is no entry, or no id cookie, nothing is changed or written.
        if (cookieData?.cookies == null) return

        val idCookie = cookieData.idCookie
        if (idCookie == null)
            return

        // Only the id cookie goes; the other cookies and authVo stay stored.
        cookieData.cookies.remove(idCookie)
        mAllCookieData[hashCode] = cookieData
        saveToPreference()
    }

    @Synchronized
    fun removeCookieData(loginData: LoginData) = removeCookieData(HistoryRecord(loginData, null))

    fun getCookieData(connectionInfoProvider: ConnectionInfoProvider) = getCookieDataInternal(connectionInfoProvider = connectionInfoProvider, excludeID = false)

    fun getCookieDataExcludeID(connectionInfoProvider: ConnectionInfoProvider) = getCookieDataInternal(connectionInfoProvider = connectionInfoProvider, excludeID = true)

    @Synchronized
    private fun getCookieDataInternal(connectionInfoProvider: ConnectionInfoProvider, excludeID: Boolean): CookieData? {
        if (TextUtils.isEmpty(connectionInfoProvider.userInputAddress) || TextUtils.isEmpty(connectionInfoProvider.account)) return null
        // This is a probe record used only for its hash: password, service and noise do not affect
        // the key.
        val historyRecord = HistoryRecord(userInputAddress = connectionInfoProvider.userInputAddress, account = connectionInfoProvider.account, password = null, isHttps = connectionInfoProvider.isHttps, service = null, noise = null)
        val hashKey = historyRecord.hashCode()
        val cookieData = mAllCookieData[hashKey]?.clone()
        if (cookieData?.cookies == null) return null

        val idCookie = cookieData.idCookie
        // With excludeID set, the entry is returned even without an id cookie. Without it, a
        // missing id cookie means null.
        if (excludeID) cookieData.cookies.remove(idCookie)
        else if (idCookie == null) return null
        return cookieData
    }

    @Synchronized
    private fun readFromPreference(): MutableMap<Int, CookieData> {
        val mapType = object : TypeToken<MutableMap<Int, CookieData>>() {}.type
        // A missing key yields "", which ends in an empty map below.
        val rawStr = mPref.getString(KEY, "")
        return try {
            val data = KsCipherData.fromEncoded(rawStr)
            // If the stored text does not decode as cipher data, decipherStr is "", and Gson
            // parses that as null.
            val decipherStr = if (data != null) {
                mKsHelper?.decryptAsString(data, "")
            } else {
                ""
            }
            Gson().fromJson<MutableMap<Int, CookieData>>(decipherStr, mapType)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: mutableMapOf()
    }

    @Synchronized
    private fun saveToPreference() {
        val cookiesJson = Gson().toJson(mAllCookieData)

        // Falls back to plain JSON when there is no helper or encrypt gives nothing.
        val ciphertext = if (cookiesJson.isNotEmpty()) mKsHelper?.encrypt(cookiesJson)?.encoded ?: cookiesJson else cookiesJson

        if (ciphertext.isNotEmpty()) mPref.edit().putString(KEY, ciphertext).apply() // always async
    }

    companion object {
        // Preference setting
        private const val PREF_NAME = "synoCookies.pref"
        private const val KEY = "mycookies"
        private var INSTANCE: CookieManager? = null

        @Synchronized
        @JvmStatic
        fun getInstance(context: Context) = INSTANCE ?: CookieManager(context).also { INSTANCE = it }
    }
}

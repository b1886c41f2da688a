package com.zalvono.sylibx.webapi

import android.content.Context
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor
import okhttp3.Cookie
import okhttp3.HttpUrl

/** Keeps the persistent cookies of the session in the app's private preferences, one entry per cookie. */
class EncryptedSharedPrefsCookiePersistor(context: Context) : CookiePersistor {
    private val pref = context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    override fun loadAll(): List<Cookie> = pref.all.entries.mapNotNull { (key, value) ->
        (value as? String)?.let { decode(it) ?: decodeHostOnly(key, it) }
    }

    override fun saveAll(cookies: Collection<Cookie>) {
        val editor = pref.edit()
        cookies.forEach { editor.putString(keyOf(it), it.toString()) }
        editor.apply()
    }

    override fun removeAll(cookies: Collection<Cookie>) {
        val editor = pref.edit()
        cookies.forEach { editor.remove(keyOf(it)) }
        editor.apply()
    }

    override fun clear() {
        pref.edit().clear().apply()
    }

    private fun keyOf(cookie: Cookie) =
        (if (cookie.secure) "https" else "http") + "://" + cookie.domain + cookie.path + "|" + cookie.name

    private fun decode(setCookie: String): Cookie? {
        val domain = Regex("domain=([^;]+)").find(setCookie)?.groupValues?.get(1) ?: return null
        return Cookie.parse(HttpUrl.Builder().scheme("http").host(domain).build(), setCookie)
    }

    private fun decodeHostOnly(key: String, setCookie: String): Cookie? {
        val host = key.substringAfter("://").substringBefore('/').substringBefore('|')
        if (host.isEmpty()) return null
        return try {
            Cookie.parse(HttpUrl.Builder().scheme("http").host(host).build(), setCookie)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    companion object {
        private const val PREF_NAME = "CookiePersistence"
    }
}

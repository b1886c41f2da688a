/*
 * Keeps cookies in a java.net memory store and mirrors each one as a JSON entry in a preferences
 * file. A new store replays the file into memory, minus cookies whose lifetime ran out while
 * stored. All reads go to memory only. Writes and removals change memory and the file together,
 * under the store's lock.
 */
package com.zalvono.sylibx.syhttp3.cookieStore

import android.content.Context
import com.google.gson.Gson
import java.net.CookieManager
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI

/**
 * A cookie store that outlives the process: cookies are kept in memory and written, one entry per
 * address and cookie name, to a preferences file, from which a new store reloads them. Expired
 * cookies are dropped by the memory store as usual.
 */
open class PersistentCookieStore @JvmOverloads constructor(
    context: Context,
    prefName: String = "SyCookiePrefs"
) : CookieStore {
    /**
     * The file's form of a cookie; savedAt, in milliseconds, lets the reload subtract the time
     * spent on disk from maxAge.
     */
    private class SavedCookie(
        val uri: String, val name: String, val value: String, val domain: String?, val path: String?,
        val maxAge: Long, val secure: Boolean, val httpOnly: Boolean, val version: Int,
        val savedAt: Long
    )

    protected val appContext: Context = context.applicationContext ?: context
    private val prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    private val memory: CookieStore = CookieManager().cookieStore
    private val gson = Gson()

    init {
        prefs.all.values.filterIsInstance<String>().forEach { text ->
            val saved = runCatching { gson.fromJson(decode(text), SavedCookie::class.java) }.getOrNull()
                ?: return@forEach
            // A maxAge of -1 (session cookie) or 0, or an entry without savedAt, is restored
            // unchanged.
            var remaining = saved.maxAge
            if (saved.savedAt > 0 && remaining > 0) {
                // Elapsed time in seconds comes off maxAge. For example, maxAge 3600 saved 1000 s
                // ago reloads with 2600, while 4000 s ago drops the cookie.
                remaining -= (System.currentTimeMillis() - saved.savedAt) / 1000
                if (remaining <= 0) return@forEach
            }
            val cookie = HttpCookie(saved.name, saved.value).apply {
                domain = saved.domain
                path = saved.path
                maxAge = remaining
                secure = saved.secure
                isHttpOnly = saved.httpOnly
                version = saved.version
            }
            memory.add(URI(saved.uri), cookie)
        }
    }

    /** How an entry is written to the preferences file; as it is here. */
    protected open fun encode(text: String): String = text

    /**
     * The inverse of encode, applied before parsing on load; a subclass overriding one must
     * override both, or the init block skips every entry it cannot parse.
     */
    protected open fun decode(text: String): String = text

    /**
     * One entry per host, domain, path and name; adding the same cookie again overwrites it. A
     * null domain or path appears as "null", e.g. "nas.local|null|/|id".
     */
    private fun key(uri: URI?, cookie: HttpCookie) = "${uri?.host}|${cookie.domain}|${cookie.path}|${cookie.name}"

    @Synchronized
    override fun add(uri: URI?, cookie: HttpCookie) {
        memory.add(uri, cookie)
        val saved = SavedCookie(
            uri?.let { URI(it.scheme, it.host, null, null).toString() } ?: "", cookie.name, cookie.value,
            cookie.domain, cookie.path, cookie.maxAge, cookie.secure, cookie.isHttpOnly, cookie.version,
            System.currentTimeMillis()
        )
        prefs.edit().putString(key(uri, cookie), encode(gson.toJson(saved))).apply()
    }

    override fun get(uri: URI): List<HttpCookie> = memory.get(uri)

    override fun getCookies(): List<HttpCookie> = memory.cookies

    override fun getURIs(): List<URI> = memory.urIs

    @Synchronized
    override fun remove(uri: URI?, cookie: HttpCookie): Boolean {
        // The key must match the one add wrote, so the same host, domain, path and name are needed
        // to drop the stored entry.
        prefs.edit().remove(key(uri, cookie)).apply()
        return memory.remove(uri, cookie)
    }

    @Synchronized
    override fun removeAll(): Boolean {
        // Clears the whole preferences file, not only entries this store wrote.
        prefs.edit().clear().apply()
        return memory.removeAll()
    }
}

/*
 * Keeps the library's settings and login state in the app's default SharedPreferences, plus a
 * small helper that prints a collection as JSON. Most members reach the preferences through the
 * pref getter, which needs SVSManager.context to be set, while the login-data methods use the
 * Context they are given. The current login is stored as one JSON string under a single key,
 * written and read by matching methods. The four package version values written here are the ones
 * SVSPkgVersionUtils reads on every check. All writes use apply(), so new values are visible in
 * memory at once and reach disk later.
 */
package com.zalvono.svslib.core.util

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.zalvono.svslib.core.model.SVSManager
import com.zalvono.sylibx.login.codeauth.NoiseData
import com.zalvono.sylibx.login.model.LoginData
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONException
import org.json.JSONObject

/**
 * Serializes each element with Gson and joins the results with ", " inside brackets: listOf("a",
 * 1) gives ["a", 1] and an empty collection gives [].
 */
fun <E> Collection<E>.print(): String =
    StringBuilder("[").apply {
        this@print.forEachIndexed { index, item -> if (index != 0) append(", "); append(Gson().toJson(item)) }
    }.append("]").toString()

/**
 * The library's settings, in the app's default shared preferences: the current login, the last
 * login's address, account and serial, the server package version, and the player and developer
 * switches.
 */
object SVSPrefUtils {
    private const val KEY_LOGIN_DATA = "current_login_data"
    private const val KEY_LAST_LOGIN_ADDRESS = "last_login_address"
    private const val KEY_LAST_LOGIN_ACCOUNT = "last_login_account"
    private const val KEY_LAST_LOGIN_SERIAL = "last_login_serial"
    private const val KEY_PKG_BUILD_MAJOR = "svs_pkg_build_major"
    private const val KEY_PKG_BUILD_MINOR = "svs_pkg_build_minor"
    private const val KEY_PKG_BUILD_SMALL = "svs_pkg_build_small"
    private const val KEY_PKG_BUILD_VERSION = "svs_pkg_build_version"
    private const val KEY_PLAYER_MUTE = "player_mute"
    private const val KEY_FIREBASE_ANALYTICS = "firebase_analytics_enabled"
    private const val KEY_DEVELOPER_MODE = "developer_mode"
    private const val KEY_DEVELOPER_FRAGMENT = "developer_fragment_type"
    private const val KEY_WORKAROUND_TYPE = "decoder_workaround_type"
    private const val KEY_LOG_LEVEL = "log_level"
    private const val KEY_VERIFY_CERTIFICATE = "verify_certificate"
    private const val KEY_VERIFY_CERTIFICATE_FINGERPRINT = "verify_certificate_fingerprint"

    // Fetched on every access, so any call that uses it fails until SVSManager.context is
    // available.
    private val pref: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(SVSManager.context)

    /** Kept here because SharedPreferences holds its listeners weakly. */
    private val changeListeners = mutableMapOf<String, SharedPreferences.OnSharedPreferenceChangeListener>()

    /** Logs each change of the named preference file; registers once per name. */
    @JvmStatic
    @Synchronized
    fun registerPreferenceChangeListener(pref: SharedPreferences, name: String) {
        // Keyed only by name, so a second preference object registered under a name already
        // present gets no listener.
        if (changeListeners.containsKey(name)) return
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            LogUtility.d("SVSPrefUtils", "Preference changed: $name/$key")
        }
        // The map holds the strong reference that keeps the listener alive.
        changeListeners[name] = listener
        pref.registerOnSharedPreferenceChangeListener(listener)
    }

    // Returns null when nothing is stored or the JSON cannot be read. A missing userInputAddress
    // or account throws JSONException, which ends up as null. Missing optional fields give a null
    // password, false for isHttps, and a null baseUrl, since "" does not parse as a URL. The noise
    // value is rebuilt from "did" alone.
    fun getCurrentLoginData(context: Context): LoginData? {
        val json = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LOGIN_DATA, null)
            ?: return null
        return try {
            val obj = JSONObject(json)
            LoginData(
                userInputAddress = obj.getString("userInputAddress"),
                account = obj.getString("account"),
                password = obj.optString("password").takeIf { obj.has("password") },
                isHttps = obj.optBoolean("isHttps"),
                baseUrl = obj.optString("baseUrl").toHttpUrlOrNull(),
                noise = obj.optString("did").takeIf { obj.has("did") }?.let { NoiseData(it) }
            )
        } catch (e: JSONException) {
            LogUtility.e("SVSPrefUtils", "Stored login data is unreadable", e)
            null
        }
    }

    // Writes the same keys the reader expects and leaves out null fields, so the reader sees them
    // as absent. Noise is reduced to its did.
    fun setCurrentLoginData(context: Context, loginData: LoginData) {
        val obj = JSONObject()
            .put("userInputAddress", loginData.userInputAddress)
            .put("account", loginData.account)
            .put("isHttps", loginData.isHttps)
        loginData.password?.let { obj.put("password", it) }
        loginData.baseUrl?.let { obj.put("baseUrl", it.toString()) }
        loginData.noise?.let { obj.put("did", it.did) }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_LOGIN_DATA, obj.toString()).apply()
    }

    fun clearCurrentLoginData(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_LOGIN_DATA).apply()
    }

    fun getLastLoginAddress(): String = pref.getString(KEY_LAST_LOGIN_ADDRESS, "").orEmpty()

    fun setLastLoginAddress(address: String) = pref.edit().putString(KEY_LAST_LOGIN_ADDRESS, address).apply()

    fun getLastLoginAccount(): String = pref.getString(KEY_LAST_LOGIN_ACCOUNT, "").orEmpty()

    fun setLastLoginAccount(account: String) = pref.edit().putString(KEY_LAST_LOGIN_ACCOUNT, account).apply()

    fun getLastLoginSerial(): String = pref.getString(KEY_LAST_LOGIN_SERIAL, "").orEmpty()

    fun setLastLoginSerial(serial: String) = pref.edit().putString(KEY_LAST_LOGIN_SERIAL, serial).apply()

    // Every version value reads as 0 until it is set. Each setter does its own apply(), so the
    // four values change one at a time. Store all of them before relying on the SVSPkgVersionUtils
    // checks.
    var svsPkgBuildMajor: Int
        get() = pref.getInt(KEY_PKG_BUILD_MAJOR, 0)
        set(value) = pref.edit().putInt(KEY_PKG_BUILD_MAJOR, value).apply()

    var svsPkgBuildMinor: Int
        get() = pref.getInt(KEY_PKG_BUILD_MINOR, 0)
        set(value) = pref.edit().putInt(KEY_PKG_BUILD_MINOR, value).apply()

    var svsPkgBuildSmall: Int
        get() = pref.getInt(KEY_PKG_BUILD_SMALL, 0)
        set(value) = pref.edit().putInt(KEY_PKG_BUILD_SMALL, value).apply()

    /** The server package's build number. */
    var svsPkgBuildVersion: Int
        get() = pref.getInt(KEY_PKG_BUILD_VERSION, 0)
        set(value) = pref.edit().putInt(KEY_PKG_BUILD_VERSION, value).apply()

    fun getSVSPkgBuildMajor() = svsPkgBuildMajor

    fun setSVSPkgBuildMajor(major: Int) { svsPkgBuildMajor = major }

    fun getSVSPkgBuildMinor() = svsPkgBuildMinor

    fun setSVSPkgBuildMinor(minor: Int) { svsPkgBuildMinor = minor }

    fun getSVSPkgBuildSmall() = svsPkgBuildSmall

    fun setSVSPkgBuildSmall(small: Int) { svsPkgBuildSmall = small }

    fun setSVSPackageBuildVersion(build: Int) { svsPkgBuildVersion = build }

    // Returns the build number as text, e.g. "0" when none is stored.
    fun getSVSPkgBuildVersion(): String = svsPkgBuildVersion.toString()

    /** "major.minor.small-build", as the server names its package version. */
    fun getSVSPkgBuildVersionString() = "$svsPkgBuildMajor.$svsPkgBuildMinor.$svsPkgBuildSmall-$svsPkgBuildVersion"

    fun getPlayerMute() = pref.getBoolean(KEY_PLAYER_MUTE, false)

    fun setPlayerMute(isMute: Boolean) = pref.edit().putBoolean(KEY_PLAYER_MUTE, isMute).apply()

    // @JvmName gives both Java accessors the name playerMute, and the parameter list tells the
    // getter from the setter; both use the same key as getPlayerMute and setPlayerMute.
    var playerMute: Boolean
        @JvmName("playerMute") get() = getPlayerMute()
        @JvmName("playerMute") set(value) = setPlayerMute(value)

    var firebaseAnalyticsEnabled: Boolean
        get() = pref.getBoolean(KEY_FIREBASE_ANALYTICS, false)
        set(value) = pref.edit().putBoolean(KEY_FIREBASE_ANALYTICS, value).apply()

    var developerModeEnabled: Boolean
        get() = pref.getBoolean(KEY_DEVELOPER_MODE, false)
        set(value) = pref.edit().putBoolean(KEY_DEVELOPER_MODE, value).apply()

    var developerFragmentType: String
        get() = pref.getString(KEY_DEVELOPER_FRAGMENT, "").orEmpty()
        set(value) = pref.edit().putString(KEY_DEVELOPER_FRAGMENT, value).apply()

    /** The hardware decoder workaround chosen on the debug page, as its list value. */
    val workaroundType: String
        get() = pref.getString(KEY_WORKAROUND_TYPE, "0").orEmpty()

    /** A napier LogLevel name. */
    fun getLogLevel(): String = pref.getString(KEY_LOG_LEVEL, "DEBUG").orEmpty()

    // Defaults to true, so verification stays on unless false has been stored.
    val isVerifyCertificate: Boolean
        get() = pref.getBoolean(KEY_VERIFY_CERTIFICATE, true)

    val isVerifyCertificateFingerprint: Boolean
        get() = pref.getBoolean(KEY_VERIFY_CERTIFICATE_FINGERPRINT, true)
}

package com.zalvono.sylibx.switchaccount.core.history.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvono.sylib.history.AutoLoginSetting
import com.zalvono.sylibx.login.model.ConnectionInfoProvider
import com.zalvono.sylibx.switchaccount.core.history.interfaces.HistoryQueryListener
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord

/**
 * The connections this app has logged in to, newest first, kept as JSON in private preferences.
 * A record is one address, account and scheme (see HistoryRecord.equals).
 */
class ShareHistoryManager private constructor(private val context: Context) {
    private val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    private val records: MutableList<HistoryRecord> by lazy { read() }

    /** The newest record, offered first on the login portal. */
    val recommendHistory: HistoryRecord?
        @Synchronized get() = records.firstOrNull()?.clone()

    /** A copy of every record, newest first. */
    val allHistory: MutableList<HistoryRecord>
        @Synchronized get() = records.mapTo(ArrayList()) { it.clone() }

    @Synchronized
    fun getHistory(connectionInfoProvider: ConnectionInfoProvider?): HistoryRecord? {
        connectionInfoProvider ?: return null
        return records.firstOrNull {
            it.userInputAddress.equals(connectionInfoProvider.userInputAddress, ignoreCase = true) &&
                it.account.equals(connectionInfoProvider.account, ignoreCase = true) &&
                it.isHttps == connectionInfoProvider.isHttps
        }?.clone()
    }

    /** Puts the record first, replacing the one for the same connection. */
    @Synchronized
    fun addHistory(record: HistoryRecord) {
        records.remove(record)
        records.add(0, record)
        save()
    }

    @Synchronized
    fun deleteHistory(record: HistoryRecord) {
        if (records.remove(record)) save()
    }

    /** The older API's save: the record goes first, with its password only while [isEnabled]. */
    fun saveLoginInfo(record: HistoryRecord, isEnabled: Boolean) {
        addHistory(if (isEnabled) record else record.clone().also { it.password = "" })
    }

    @Synchronized
    fun deleteAllHistory() {
        records.clear()
        save()
    }

    /** The older API's answer to getLoginInfo. */
    interface QueryLoginInfoListener {
        fun onGetAutoLoginInfo(initRecord: HistoryRecord)
        fun onGetLatestLoginInfo(initRecord: HistoryRecord)
        fun onGetLatestLoginFullInfo(initRecord: HistoryRecord)
        fun onQueryLoginInfoFail()
    }

    /**
     * The older API: the newest record, for an auto-login when it keeps a password and a login is
     * stored (not logged out), else with its password or without; fails when there is none.
     */
    fun getLoginInfo(listener: QueryLoginInfoListener) {
        val record = recommendHistory ?: return listener.onQueryLoginInfoFail()
        when {
            record.password.isNullOrEmpty() -> listener.onGetLatestLoginInfo(record)
            AutoLoginSetting(context).isAutoLogin -> listener.onGetAutoLoginInfo(record)
            else -> listener.onGetLatestLoginFullInfo(record)
        }
    }

    /** Loads the stored records, then tells the listener on the main thread. */
    fun queryHistoryFromSynoApps(listener: HistoryQueryListener?) {
        synchronized(this) { records.size }
        listener ?: return
        Handler(Looper.getMainLooper()).post { listener.onHistoryQueryComplete() }
    }

    private fun read(): MutableList<HistoryRecord> = try {
        Gson().fromJson<MutableList<HistoryRecord>>(pref.getString(KEY, null), object : TypeToken<MutableList<HistoryRecord>>() {}.type)
    } catch (e: Exception) {
        null
    } ?: mutableListOf()

    private fun save() {
        pref.edit().putString(KEY, Gson().toJson(records)).apply()
    }

    companion object {
        private const val PREF_NAME = "synoHistory.pref"
        private const val KEY = "history"
        private var INSTANCE: ShareHistoryManager? = null

        @Synchronized
        @JvmStatic
        fun getInstance(context: Context) =
            INSTANCE ?: ShareHistoryManager(context.applicationContext).also { INSTANCE = it }

        /** The older API's form: the history is this app's own whatever package is named. */
        @JvmStatic
        fun getInstance(context: Context, packageName: String) = getInstance(context)
    }
}

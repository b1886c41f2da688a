package com.zalvono.sylibx.switchaccount.core.history.helper

import android.content.Context
import com.zalvono.svslib.core.util.SVSPrefUtils
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord

/**
 * Once per install: a connection saved by a version before the shared history (the app's current
 * login) becomes the first history record, so the portal still offers it.
 */
object HistoryMigrateHelper {
    private const val PREF_NAME = "history_migrate.pref"
    private const val KEY_DONE = "upgraded"

    fun upgradeOldHistory(context: Context) {
        val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        if (pref.getBoolean(KEY_DONE, false)) return
        val historyManager = ShareHistoryManager.getInstance(context)
        val loginData = SVSPrefUtils.getCurrentLoginData(context)
        if (loginData != null && loginData.account.isNotEmpty() && loginData.userInputAddress.isNotEmpty() &&
            historyManager.getHistory(loginData) == null
        ) {
            historyManager.addHistory(HistoryRecord(loginData, LoginCommon.getSynoService(context.packageName)))
        }
        pref.edit().putBoolean(KEY_DONE, true).apply()
    }
}

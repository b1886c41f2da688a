/*
 * Logs a history record's session out on its server using only the cookies saved in its
 * CookieData, then hands true or false to onFinish.
 */
package com.zalvono.sylibx.switchaccount.core.manager.other.util

import android.content.Context
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager
import com.zalvono.sylibx.switchaccount.core.manager.other.model.CookieData
import com.zalvono.sylibx.webapi.ConnectionManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

object LogoutUtil {
    /** Ends a stored connection's session on its server with its own cookies; the result comes on the scope's thread. */
    fun doLogout(
        record: HistoryRecord,
        cookieData: CookieData,
        context: Context,
        scope: CoroutineScope,
        onFinish: (Boolean) -> Unit
    ) {
        // This jar always returns the saved cookies and discards whatever responses set. The
        // logout therefore neither touches the app's jar nor changes the stored cookies.
        val cookieJar = object : CookieJar {
            override fun loadForRequest(url: HttpUrl): List<Cookie> = cookieData.cookies
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) = Unit
        }
        scope.launch {
            val isSuccess = try {
                // The ConnectionManager is built and both calls are made on the IO dispatcher.
                withContext(Dispatchers.IO) {
                    val manager = ConnectionManager(context, cookieData.baseUrl, record.account, record.userInputAddress, cookieJar)
                    manager.queryAllBlocking()
                    manager.request(ConnectionManager.API_AUTH, "logout", 1, mapOf("session" to SwitchAccountManager.authSessionName(context)))
                }
                true
            } catch (e: CancellationException) {
                // Rethrown so that a cancelled logout skips onFinish rather than reporting false.
                throw e
            } catch (e: Exception) {
                false
            }
            onFinish(isSuccess)
        }
    }
}

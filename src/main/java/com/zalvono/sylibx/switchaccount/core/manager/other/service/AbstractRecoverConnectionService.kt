/*
 * Restores a connection from a stored history record as background work. Each work item builds a
 * SwitchAccountManager bound to the service's own coroutine scope, hands it the record's login
 * data, then blocks until that scope's child coroutines finish. Subclasses supply the record,
 * cookie jar and login handler.
 */
package com.zalvono.sylibx.switchaccount.core.manager.other.service

import android.content.Intent
import androidx.core.app.SynoSafeJobIntentService
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.zalvono.sylibx.login.interfaces.LoginHandler
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking

abstract class AbstractRecoverConnectionService: SynoSafeJobIntentService() {

    abstract val historyRecord: HistoryRecord
    abstract val appCookieJar: ClearableCookieJar
    abstract val loginHandler: LoginHandler

    /**
     * Parent of every coroutine started in serviceScope. onHandleWork waits on its children, and
     * onDestroy cancels it so that anything still running in the scope stops.
     */
    private val serviceJob = Job()
    private val serviceScope = CoroutineScope(Dispatchers.Main + serviceJob)

    override fun onHandleWork(intent: Intent) {
        val manager: SwitchAccountManager = SwitchAccountManager(this, serviceScope, appCookieJar, loginHandler)
        manager.recoverConnection(historyRecord.toLoginData())
        // The work stays running until the recovery ends; the service is destroyed after this returns.
        runBlocking { serviceJob.children.toList().joinAll() }
    }

    override fun onDestroy() {
        serviceJob.cancel()
        super.onDestroy()
    }
}

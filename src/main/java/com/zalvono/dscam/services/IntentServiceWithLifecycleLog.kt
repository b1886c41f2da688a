/*
 * Base IntentService that writes verbose logs under the subclass's tagName when it is created and
 * for each intent it handles, including the intent's action.
 */
package com.zalvono.dscam.services

import android.app.IntentService
import android.content.Intent
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility

abstract class IntentServiceWithLifecycleLog(name: String) : IntentService(name), TagName {
    override fun onCreate() {
        super.onCreate()
        LogUtility.v(tagName, "onCreate")
    }

    override fun onHandleIntent(intent: Intent?) {
        // A null intent is logged with the action shown as "null". Subclasses must call super to
        // keep this log.
        LogUtility.v(tagName, "onHandleIntent, action: " + intent?.action)
    }
}

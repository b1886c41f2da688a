/*
 * Base Service that writes verbose logs under the subclass's tagName on creation and destruction.
 * Subclasses must call super in both overrides to keep these logs.
 */
package com.zalvono.dscam.services

import android.app.Service
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility

abstract class ServiceWithLifecycleLog : Service(), TagName {
    override fun onCreate() {
        super.onCreate()
        LogUtility.v(tagName, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtility.v(tagName, "onDestroy")
    }
}

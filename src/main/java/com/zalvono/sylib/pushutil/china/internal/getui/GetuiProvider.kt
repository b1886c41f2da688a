/*
 * Getui implementation of ServiceProviderHelper.IfProvider. Starting initializes the Getui
 * PushManager, availability is always reported as true, and stopping does nothing.
 */
package com.zalvono.sylib.pushutil.china.internal.getui

import android.app.Activity
import android.content.Context
import com.igexin.sdk.PushManager
import com.zalvono.sylib.pushutil.common.ServiceProviderType
import com.zalvono.sylib.pushutil.common.internal.ServiceProviderHelper

object GetuiProvider : ServiceProviderHelper.IfProvider {
    override val serviceProviderType = ServiceProviderType.GETUI

    override fun startPushService(context: Context) {
        // Falls back to the given context if it has no application context.
        val applicationContext = context.applicationContext ?: context
        PushManager.getInstance().initialize(applicationContext)
    }

    override fun checkPushServiceAvailable(activity: Activity): Boolean {
        return true
    }

    override fun stopPushService(context: Context) {

    }
}

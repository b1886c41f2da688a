package com.zalvono.sylibx.pushutil.china.internal.getui

import android.app.Activity
import android.content.Context
import com.igexin.sdk.PushManager
import com.zalvono.sylibx.pushutil.common.ServiceProviderType
import com.zalvono.sylibx.pushutil.common.internal.ServiceProviderHelper

/**
 * Getui push: the client id and messages come through GetuiIntentService.
 */
object GetuiProvider : ServiceProviderHelper.IfProvider {
    override val serviceProviderType = ServiceProviderType.GETUI

    override fun checkPushServiceAvailable(activity: Activity): Boolean = true

    override fun startPushService(context: Context) {
        PushManager.getInstance().initialize(context.applicationContext ?: context)
    }

    override fun stopPushService(context: Context) {}
}

/*
 * Xiaomi implementation of IfProvider. It registers and unregisters with MiPushClient, using the
 * app id and key from string resources, and always reports the service as available.
 */
package com.zalvono.sylib.pushutil.china.internal.xiaomi

import android.app.Activity
import android.content.Context
import com.zalvono.sylib.pushutil.chian.R
import com.zalvono.sylib.pushutil.common.ServiceProviderType
import com.zalvono.sylib.pushutil.common.internal.ServiceProviderHelper
import com.xiaomi.mipush.sdk.MiPushClient

object XiaomiProvider : ServiceProviderHelper.IfProvider {
    override val serviceProviderType: ServiceProviderType = ServiceProviderType.XIAOMI

    override fun startPushService(context: Context) {
        val appId = context.getString(R.string.xiaomi_app_id)
        val appKey = context.getString(R.string.xiaomi_app_key)
        // The resources are read from the given context, but MiPushClient receives its
        // applicationContext, with no fallback if that is null.
        MiPushClient.registerPush(context.applicationContext, appId, appKey)
    }

    override fun stopPushService(context: Context) {
        MiPushClient.unregisterPush(context.applicationContext)
    }

    override fun checkPushServiceAvailable(activity: Activity): Boolean {
        return true
    }
}

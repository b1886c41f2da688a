package com.zalvono.sylibx.pushutil.china.internal.xiaomi

import android.app.Activity
import android.content.Context
import com.xiaomi.mipush.sdk.MiPushClient
import com.zalvono.sylibx.pushutil.china.R
import com.zalvono.sylibx.pushutil.common.ServiceProviderType
import com.zalvono.sylibx.pushutil.common.internal.ServiceProviderHelper

/**
 * Xiaomi push, registered with the app id and key from resources; results come through
 * XiaomiMessageReceiver.
 */
object XiaomiProvider : ServiceProviderHelper.IfProvider {
    override val serviceProviderType = ServiceProviderType.XIAOMI

    override fun checkPushServiceAvailable(activity: Activity): Boolean = true

    override fun startPushService(context: Context) {
        MiPushClient.registerPush(context.applicationContext, context.getString(R.string.xiaomi_app_id), context.getString(R.string.xiaomi_app_key))
    }

    override fun stopPushService(context: Context) {
        MiPushClient.unregisterPush(context.applicationContext)
    }
}

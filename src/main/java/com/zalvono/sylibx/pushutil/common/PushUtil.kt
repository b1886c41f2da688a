package com.zalvono.sylibx.pushutil.common

import android.app.Activity
import android.content.Context
import com.zalvono.sylibx.pushutil.common.internal.ServiceProviderHelper

/**
 * Utility class to manipulate the push service of the provider this app is built with
 */
object PushUtil {
    /**
     * @return Push service provider type in this app.
     */
    @JvmStatic
    fun getServiceProviderType(): ServiceProviderType = getProvider().serviceProviderType

    /**
     * Check if push service is available
     * @param activity The activity that shows a resolution dialog, if any.
     */
    @JvmStatic
    fun checkPushServiceAvailable(activity: Activity): Boolean = getProvider().checkPushServiceAvailable(activity)

    /**
     * Start the push service; the token comes back through PushCallbackHelper.
     */
    @JvmStatic
    fun startPushService(context: Context) {
        getProvider().startPushService(context.applicationContext ?: context)
    }

    private fun getProvider(): ServiceProviderHelper.IfProvider =
        ServiceProviderHelper.provider ?: throw IllegalStateException("provider is null")
}

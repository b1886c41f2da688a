/*
 * Holds the single active push provider. PushUtil looks it up on every call and throws
 * IllegalStateException while it is still null.
 */
package com.zalvono.sylib.pushutil.common.internal

import android.app.Activity
import android.content.Context
import com.zalvono.sylib.pushutil.common.ServiceProviderType

object ServiceProviderHelper {
    const val AUTHORITY_SUFFIX = ".sylib.pushutil.serviceprovider.initprovider"
    /**
     * Assigned by setupProvider; a later call replaces the earlier provider.
     */
    var sProvider: IfProvider? = null

    /**
     * Setup service provider
     */
    fun setupProvider(provider: IfProvider) {
        sProvider = provider
    }

    interface IfProvider {
        val serviceProviderType: ServiceProviderType
        fun checkPushServiceAvailable(activity: Activity): Boolean
        fun startPushService(context: Context)
        fun stopPushService(context: Context)
    }
}

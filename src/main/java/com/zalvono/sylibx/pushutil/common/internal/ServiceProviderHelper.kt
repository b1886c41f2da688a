package com.zalvono.sylibx.pushutil.common.internal

import android.app.Activity
import android.content.Context
import com.zalvono.sylibx.pushutil.common.ServiceProviderType

object ServiceProviderHelper {
    /**
     * The manifest authority of the init provider is the package name followed by this suffix.
     */
    const val AUTHORITY_SUFFIX = ".sylibx.pushutil.serviceprovider.initprovider"

    /**
     * Set by ServiceProviderInitProvider.onCreate; PushUtil throws while it is null.
     */
    var provider: IfProvider? = null
        private set

    fun setupProvider(provider: IfProvider) {
        this.provider = provider
    }

    interface IfProvider {
        val serviceProviderType: ServiceProviderType
        fun checkPushServiceAvailable(activity: Activity): Boolean
        fun startPushService(context: Context)
        fun stopPushService(context: Context)
    }
}

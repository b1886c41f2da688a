package com.zalvono.sylib.pushutil.common

import android.app.Activity
import android.content.Context
import com.zalvono.sylib.pushutil.common.internal.ServiceProviderHelper
import com.zalvono.sylib.pushutil.common.internal.Util

/**
 * Utility class to manipulate push service
 */
object PushUtil {
    /**
     * @return Push Service Provider type in this app.
     */
    @JvmStatic
    fun getServiceProviderType(): ServiceProviderType {
        return getProvider().serviceProviderType
    }

    /**
     * Check if push service is available
     * @param activity If some response activity would be started, this is the one who start it.
     * @return If services are installed and available
     */
    @JvmStatic
    fun checkPushServiceAvailable(activity: Activity): Boolean {
        return getProvider().checkPushServiceAvailable(activity)
    }

    /**
     * Start/Bind push service. *NOTE* Must call under main process. While in child process, this function has no effect.
     * @param context If undergraded push service would be started, this is the one who to start it.
     */
    @JvmStatic
    fun startPushService(context: Context) {
        // Falls back to the given context only when applicationContext is null.
        val appContext = context.applicationContext ?: context
        // In any other process this call does nothing.
        if (Util.isInMainProcess(appContext)) {
            getProvider().startPushService(appContext)
        }
    }

    /**
     * Stop/Unbind push service. *NOTE* Must call under main process. While in child process, this function has no effect.
     * @param context If undergraded push service would be stopped, this is the one who to stop it.
     */
    @JvmStatic
    fun stopPushService(context: Context) {
        val appContext = context.applicationContext ?: context
        // Same main-process rule as startPushService.
        if (Util.isInMainProcess(appContext)) {
            getProvider().stopPushService(appContext)
        }
    }

    private fun getProvider(): ServiceProviderHelper.IfProvider {
        // Throws until ServiceProviderHelper.setupProvider has run, normally from
        // ServiceProviderInitProvider.onCreate. So every PushUtil method except the type lookup's
        // caller setup needs that provider declared.
        return ServiceProviderHelper.sProvider ?: throw IllegalStateException("sProvider is null")
    }
}

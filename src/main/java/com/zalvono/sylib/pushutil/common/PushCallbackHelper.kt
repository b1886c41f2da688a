package com.zalvono.sylib.pushutil.common

import android.content.Context
import android.util.Log

/**
 * Helper class to handle callback from push core
 */
object PushCallbackHelper {
    /**
     * Holds at most one callback, and a later init replaces it. Until init runs, every
     * PushCallbackUtil call is silently dropped.
     */
    private var sCallback: Callback? = null

    val callback: Callback?
        get() = sCallback

    @JvmStatic
    fun init(callback: Callback) {
        sCallback = callback
    }

    /**
     * Callback to deliver information to the client
     */
    abstract class Callback {
        /**
         * Retrieve device token to do registration/unregistration.
         */
        abstract fun onReceiveRegisterToken(context: Context, token: String)

        /**
         * Callback indicates that message received
         *
         * @param message Payload of push notification.
         */
        abstract fun onReceiveMessage(message: String)

        /**
         * Callback indicates that error occur while dealing with notification.
         *
         * @param tag Identify what flow is.
         * @param message Error message.
         * @param tr If any exception raise
         */
        open fun onErrorMessage(tag: String, message: String, tr: Throwable?) {
            // The default only logs. Override it to report errors elsewhere.
            Log.e(tag, message, tr)
        }
    }
}

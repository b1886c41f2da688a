package com.zalvono.sylibx.pushutil.common

import android.content.Context
import android.util.Log

/**
 * Helper class to hand the push core's callbacks to the client. Until init runs, every callback is
 * dropped.
 */
object PushCallbackHelper {
    @JvmStatic
    var callback: Callback? = null
        private set

    @JvmStatic
    fun init(callback: Callback) {
        this.callback = callback
    }

    /**
     * Callback to deliver information to the client
     */
    abstract class Callback {
        /** Device token to do registration/unregistration with. */
        abstract fun onReceiveRegisterToken(context: Context, token: String)

        /** Payload of a received push notification. */
        abstract fun onReceiveMessage(message: String)

        /** An error while dealing with push; the default only logs it. */
        open fun onErrorMessage(tag: String, message: String, tr: Throwable?) {
            Log.e(tag, message, tr)
        }
    }
}

/*
 * Passes push events from provider code to whatever callback PushCallbackHelper holds at the time
 * of the call. If init has not run yet, every event is dropped without an error.
 */
package com.zalvono.sylib.pushutil.common.internal

import android.content.Context
import com.zalvono.sylib.pushutil.common.PushCallbackHelper
import com.zalvono.sylib.pushutil.common.PushCallbackHelper.Callback

object PushCallbackUtil {
    fun onReceiveRegisterToken(context: Context, token: String) {
        // Reads the property once, so the null check and the call use the same instance.
        val callback: Callback? = callback
        callback?.onReceiveRegisterToken(context, token)
    }

    fun onReceiveMessage(message: String) {
        val callback: Callback? = callback
        callback?.onReceiveMessage(message)
    }

    fun onErrorMessage(tag: String, message: String, tr: Throwable? = null) {
        val callback: Callback? = callback
        callback?.onErrorMessage(tag, message, tr)
    }

    private val callback: Callback?
        private get() = PushCallbackHelper.callback
}

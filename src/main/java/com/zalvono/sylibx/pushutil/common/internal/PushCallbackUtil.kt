package com.zalvono.sylibx.pushutil.common.internal

import android.content.Context
import com.zalvono.sylibx.pushutil.common.PushCallbackHelper

/**
 * Entry point for provider code into the client's callback; a no-op while none is set.
 */
object PushCallbackUtil {
    fun onReceiveRegisterToken(context: Context, token: String) {
        PushCallbackHelper.callback?.onReceiveRegisterToken(context, token)
    }

    fun onReceiveMessage(message: String) {
        PushCallbackHelper.callback?.onReceiveMessage(message)
    }

    fun onErrorMessage(tag: String, message: String, tr: Throwable? = null) {
        PushCallbackHelper.callback?.onErrorMessage(tag, message, tr)
    }
}

package com.zalvono.sylibx.pushutil.china.internal.xiaomi

import android.content.Context
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import com.zalvono.sylibx.pushutil.common.internal.PushCallbackUtil

/**
 * Forwards the Xiaomi register id (the register token) and pass-through messages to the push callback.
 */
class XiaomiMessageReceiver : PushMessageReceiver() {
    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        val content = message.content
        if (content == null) {
            PushCallbackUtil.onErrorMessage(TAG, "onReceivePassThroughMessage error: content is null.")
            return
        }
        PushCallbackUtil.onReceiveMessage(content)
    }

    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {
        if (message.resultCode != 0L) {
            PushCallbackUtil.onErrorMessage(TAG, "command: ${message.command} failed: with error code ${message.resultCode}")
        } else if ("register" == message.command) {
            val regId = message.commandArguments?.firstOrNull()
            if (regId == null) {
                PushCallbackUtil.onErrorMessage(TAG, "message commandArguments of register result is null or empty.")
            } else {
                PushCallbackUtil.onReceiveRegisterToken(context, regId)
            }
        }
    }

    companion object {
        private const val TAG = "XiaomiMessageReceiver"
    }
}

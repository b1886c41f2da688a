/*
 * Receives Xiaomi push callbacks. Pass-through message content and successful register results are
 * forwarded to PushCallbackUtil. Notification and command callbacks are only logged. Failures and
 * missing content are reported through PushCallbackUtil.onErrorMessage instead.
 */
package com.zalvono.sylib.pushutil.china.internal.xiaomi

import android.content.Context
import com.zalvono.sylib.pushutil.common.PushDebugLogger
import com.zalvono.sylib.pushutil.common.internal.PushCallbackUtil
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

class XiaomiMessageReceiver : PushMessageReceiver() {
    companion object {
        private val TAG = XiaomiMessageReceiver::class.java.simpleName
    }

    //Receive when message shows on notification bar
    override fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {
        PushDebugLogger.log(TAG, "onNotificationMessageArrived -> message = $message")
    }

    //Received when user clicks on notification bar
    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
        PushDebugLogger.log(TAG, "onNotificationMessageClicked -> message = $message")
    }

    /**
     * Pass-through messages are the only path here that delivers message content onward;
     * notification arrivals and clicks above are only logged.
     */
    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        PushDebugLogger.log(TAG, "onReceivePassThroughMessage -> message = $message")
        val content: String? = message.content
        if (content == null) {
            PushCallbackUtil.onErrorMessage(TAG, "onReceivePassThroughMessage error: content is null.")
            return
        }

        PushDebugLogger.log(TAG, "content: $content")
        PushCallbackUtil.onReceiveMessage(content)
    }

    override fun onCommandResult(context: Context, message: MiPushCommandMessage) {
        PushDebugLogger.log(TAG, "onCommandResult is called. $message")
    }

    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {
        PushDebugLogger.log(TAG, "onReceiveRegisterResult -> message = $message")
        val command = message.command
        val resultCode = message.resultCode
        // Any nonzero resultCode is reported as an error, whatever the command. A successful
        // result for a command other than register is ignored.
        if (resultCode != 0L) {
            PushCallbackUtil.onErrorMessage(TAG, "command: $command failed: with error code $resultCode")
        } else if ("register" == command) {
            val commandArguments = message.commandArguments
            if (null == commandArguments || commandArguments.isEmpty()) {
                PushCallbackUtil.onErrorMessage(TAG, "message commandArguments of register result is null or empty.")
            } else {
                // The first argument is taken as the registration id, so arguments ["abc", "x"]
                // yield the token "abc" and the rest are ignored.
                val regId = commandArguments[0]
                PushDebugLogger.log(TAG, "regId: $regId")
                PushCallbackUtil.onReceiveRegisterToken(context, regId)
            }
        }
    }
}

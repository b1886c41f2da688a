/*
 * Receives Getui SDK callbacks and forwards two of them to PushCallbackUtil. The client id becomes
 * the register token, and transmitted payloads are forwarded as message text. Each is logged first
 * through PushDebugLogger. A null client id, message or payload is reported as an error and
 * dropped. Every other callback is left empty.
 */
package com.zalvono.sylib.pushutil.china.internal.getui

import android.content.Context
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.zalvono.sylib.pushutil.common.PushDebugLogger
import com.zalvono.sylib.pushutil.common.internal.PushCallbackUtil

class GetuiIntentService : GTIntentService() {

    companion object {
        private val TAG = GetuiIntentService::class.java.simpleName
    }

    override fun onReceiveServicePid(context: Context, pid: Int) {
    }

    /**
     * The Getui client id is used as the register token; the context is passed along with it.
     */
    override fun onReceiveClientId(context: Context, clientId: String?) {
        PushDebugLogger.log(TAG, "onReceiveClientId -> clientId = $clientId")
        if (clientId == null) {
            PushCallbackUtil.onErrorMessage(TAG, "onReceiveClientId error: clientId is null.")
            return
        }
        PushCallbackUtil.onReceiveRegisterToken(context, clientId)
    }

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage?) {
        PushDebugLogger.log(TAG, "onReceiveMessageData -> msg = $msg")
        if (msg == null) {
            PushCallbackUtil.onErrorMessage(TAG, "onReceiveMessageData error: msg is null.")
            return
        }
        val sourcePayload: ByteArray? = msg.payload
        // The payload bytes are decoded as UTF-8. A null payload leaves content null and takes the
        // error path below.
        val content: String? = sourcePayload?.toString(Charsets.UTF_8)
        if (content == null) {
            PushCallbackUtil.onErrorMessage(TAG, "onReceiveMessageData error: content is null.")
            return
        }

        PushDebugLogger.log(TAG, "content: $content")
        // Only the decoded text is forwarded; the context and the other message fields are not
        // passed on.
        PushCallbackUtil.onReceiveMessage(content)
    }

    override fun onReceiveOnlineState(context: Context, online: Boolean) {
    }

    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage?) {
    }

    override fun onNotificationMessageArrived(context: Context, msg: GTNotificationMessage?) {
    }

    override fun onNotificationMessageClicked(context: Context, msg: GTNotificationMessage?) {
    }
}

package com.zalvono.sylibx.pushutil.china.internal.getui

import android.content.Context
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.zalvono.sylibx.pushutil.common.internal.PushCallbackUtil

/**
 * Forwards the Getui client id (the register token) and pass-through payloads to the push callback.
 */
class GetuiIntentService : GTIntentService() {
    override fun onReceiveServicePid(context: Context, pid: Int) {}

    override fun onReceiveClientId(context: Context, clientId: String?) {
        if (clientId == null) {
            PushCallbackUtil.onErrorMessage(TAG, "onReceiveClientId error: clientId is null.")
            return
        }
        PushCallbackUtil.onReceiveRegisterToken(context, clientId)
    }

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage?) {
        val content = msg?.payload?.toString(Charsets.UTF_8)
        if (content == null) {
            PushCallbackUtil.onErrorMessage(TAG, "onReceiveMessageData error: content is null.")
            return
        }
        PushCallbackUtil.onReceiveMessage(content)
    }

    override fun onReceiveOnlineState(context: Context, online: Boolean) {}

    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage?) {}

    override fun onNotificationMessageArrived(context: Context, msg: GTNotificationMessage?) {}

    override fun onNotificationMessageClicked(context: Context, msg: GTNotificationMessage?) {}

    companion object {
        private const val TAG = "GetuiIntentService"
    }
}

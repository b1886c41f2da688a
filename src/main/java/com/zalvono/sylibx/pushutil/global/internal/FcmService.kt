package com.zalvono.sylibx.pushutil.global.internal

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zalvono.sylibx.pushutil.common.internal.PushCallbackUtil

/**
 * Receives FCM tokens and messages: the data payload's "msg" goes to the push callback.
 */
class FcmService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        PushCallbackUtil.onReceiveRegisterToken(this, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val msg = remoteMessage.data[PUSH_KEY__MSG]
        if (msg == null) {
            PushCallbackUtil.onErrorMessage(TAG, "A remoteMessage from ${remoteMessage.from} has no $PUSH_KEY__MSG")
            return
        }
        PushCallbackUtil.onReceiveMessage(msg)
    }

    companion object {
        private const val TAG = "FcmService"
        private const val PUSH_KEY__MSG = "msg"
    }
}

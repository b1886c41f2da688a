package com.zalvono.sylib.pushutil.global.internal

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zalvono.sylib.pushutil.common.PushDebugLogger
import com.zalvono.sylib.pushutil.common.internal.PushCallbackUtil

/**
 * Receives FCM tokens and messages and forwards them to the push callbacks
 */
class FcmService : FirebaseMessagingService() {

    /**
     * override function
     * Receive new Instance ID token and trigger the client's callback function
     * @param token Instance ID token from FCM refresh
     */
    override fun onNewToken(token: String) {
        PushDebugLogger.log(TAG, "onNewToken -> token = $token")
        // Refreshed tokens go through the same callback as the token fetched in
        // FcmProvider.startPushService.
        PushCallbackUtil.onReceiveRegisterToken(this, token)
    }

    /**
     * override function
     * Get the message from FirebaseMessagingService and do something, such like prepare to show notification
     * @param remoteMessage Get the information from the remote application server
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        PushDebugLogger.log(TAG, "onMessageReceived -> remoteMessage = $remoteMessage")
        val from = remoteMessage.from

        // Get message from the data payload if it contains data payload,
        // if the message is constructed using the Data parameter and therefore:
        val data = remoteMessage.data

        // Only the data payload's "msg" entry is forwarded. Other keys are ignored, and a message
        // without "msg" is reported as an error.
        if (data.containsKey(PUSH_KEY__MSG)) {
            // A null value is reported and not forwarded.
            val msg = data[PUSH_KEY__MSG]
            if (null == msg) {
                PushCallbackUtil.onErrorMessage(TAG, "A message from $from is null or not string.")
                return
            }
            PushDebugLogger.log(TAG, "message: $msg")
            PushCallbackUtil.onReceiveMessage(msg)
        } else {
            PushCallbackUtil.onErrorMessage(TAG, "A remoteMessage from $from doesn't contains the key: $PUSH_KEY__MSG")
        }
    }

    companion object {
        private val TAG = FcmService::class.java.simpleName
        private const val PUSH_KEY__MSG = "msg"
    }
}

package com.zalvono.dscam.receivers

import android.content.Context
import android.content.Intent
import com.zalvono.dscam.homemode.HomeModeManager

/**
 * Fired by the alarm that HomeModeManager.retryUnsentEnterHomeRequestLater sets after a failed
 * EnterHome request: sends the request again for the current location status.
 */
class HomeModeRetryReceiver : BroadcastReceiverWithLog() {
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        if (ACTION_RETRY == intent?.action) {
            HomeModeManager.getInstance().sendEnterHomeRequest()
        }
    }

    companion object {
        const val ACTION_RETRY = "home_mode_retry"
    }
}

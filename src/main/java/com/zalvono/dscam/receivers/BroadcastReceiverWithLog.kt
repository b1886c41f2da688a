/*
 * Gives broadcast receivers a base onReceive that logs the context and the intent's action and
 * data under the subclass's tagName. A null argument is logged as an error and the method carries
 * on. A subclass that overrides onReceive gets this logging only if it calls super.
 */
package com.zalvono.dscam.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility

abstract class BroadcastReceiverWithLog : BroadcastReceiver(), TagName {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Log context
        if (context != null) {
            LogUtility.d(tagName, "Received broadcast from: $context")
        } else {
            LogUtility.e(tagName, "Context is null")
        }

        // Log intent
        if (intent != null) {
            LogUtility.d(tagName, "Intent action: ${intent.action}, data: ${intent.data}")
        } else {
            LogUtility.e(tagName, "Intent is null")
        }
    }
}

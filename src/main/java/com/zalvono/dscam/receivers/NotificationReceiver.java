/*
 * Opens the app from a notification tap. Only the notification action, compared
 * case-insensitively, is handled. With a logged-in account it broadcasts NOTIFICATION_LAUNCH and
 * opens MainActivity; otherwise it opens EmptyGuardActivity with a login-redirect marker. Both
 * targets get the tap's extras plus a true notification flag.
 */
package com.zalvono.dscam.receivers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvono.dscam.activities.EmptyGuardActivity;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.sns.Definition;
import com.zalvono.dscam.sns.SynoSnsUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.model.LoginModel;

public class NotificationReceiver extends BroadcastReceiverWithLog {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (context == null || intent == null) { return; }
        if (!Definition.ACTION_NOTIFICATION.equalsIgnoreCase(intent.getAction())) { return; }

        if (!TextUtils.isEmpty(LoginModel.INSTANCE.getAccount())) {
            context.sendBroadcast(new Intent(SynoSnsUtils.NOTIFICATION_LAUNCH));
            Intent myIntent = new Intent(context, MainActivity.class);
            if (intent.getExtras() != null) { myIntent.putExtras(intent.getExtras()); }
            // Set after copying extras, so the flag is true even if the incoming extras held the
            // same key.
            myIntent.putExtra("com.zalvono.DScam.NOTIFICATION_ACTION", true);
            // A receiver's context is not an activity, so starting an activity from it needs
            // NEW_TASK.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SynoUtils.startActivityWithFlag(getTagName(), context, myIntent);
        } else {
            Intent myIntent = new Intent(context, EmptyGuardActivity.class);
            // Put before the extras copy, so an incoming extra with the same key would replace
            // this redirect value.
            myIntent.putExtra(Common.INTENT_BUNDLE_KEY_LOGIN_REDIRECT, "login_redirect");
            if (intent.getExtras() != null) { myIntent.putExtras(intent.getExtras()); }
            myIntent.putExtra("com.zalvono.DScam.NOTIFICATION_ACTION", true);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SynoUtils.startActivityWithFlag(getTagName(), context, myIntent);
        }
    }
}

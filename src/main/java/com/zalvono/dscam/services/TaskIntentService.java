/*
 * Handles push-related work requests as intents on a worker thread: static factory methods build
 * each intent, and onHandleIntent dispatches on its action. Register actions from either push
 * provider store the token in preferences, and the reset action clears shown push notifications. A
 * received message passes its "msg" text to the push notification manager, and the register action
 * re-pairs with the push relay when push is enabled. Each intent carries at most one payload in
 * EXTRA__DATA: a string for tokens and a Bundle for messages.
 */
package com.zalvono.dscam.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalvono.dscam.R;
import com.zalvono.dscam.models.push.PushNotificationManager;
import com.zalvono.dscam.sns.Definition;
import com.zalvono.dscam.sns.SNSManager;

import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.svslib.core.util.LogUtility;

/**
 * Worker for push registration results. It runs in the foreground with a bare notification, on a
 * channel of its own, while handling intents.
 */
public class TaskIntentService extends IntentService {
    private static final String LOG_TAG = TaskIntentService.class.getSimpleName();

    private static final String ACTION__XINGE_REGISTER = "ACTION__XINGE_REGISTER";
    private static final String ACTION__XIAOMI_REGISTER = "ACTION__XIAOMI_REGISTER";
    private static final String ACTION__RESET_NOTIFICATIONS = "ACTION__RESET_NOTIFICATIONS";
    private static final String ACTION__MESSAGE_RECEIVED = "ACTION__MESSAGE_RECEIVED";
    private static final String ACTION__REGISTER = "ACTION__REGISTER";

    private static final String CHANNEL_ID = "TaskIntentService";

    private static final String EXTRA__FROM = "EXTRA__FROM";
    private static final String EXTRA__DATA = "EXTRA__DATA";

    private static final String PUSH_KEY__MSG = "msg";
    private static final String PUSH_KEY__APS = "aps";
    private static final String PUSH_KEY__MAIL = "extra_data";

    public static Intent generateXingeRegisterIntent(Context context, String deviceToken) {
        Intent retVal = new Intent(context, TaskIntentService.class);
        retVal.setAction(ACTION__XINGE_REGISTER);
        retVal.putExtra(EXTRA__DATA, deviceToken);
        return retVal;
    }

    public static Intent generateXiaomiRegisterIntent(Context context, String regId) {
        Intent retVal = new Intent(context, TaskIntentService.class);
        retVal.setAction(ACTION__XIAOMI_REGISTER);
        retVal.putExtra(EXTRA__DATA, regId);
        return retVal;
    }

    /**
     * Builds the intent only; nothing is reset until the caller starts the service with it.
     */
    public static Intent resetNotifications(Context context) {
        Intent retVal = new Intent(context, TaskIntentService.class);
        retVal.setAction(ACTION__RESET_NOTIFICATIONS);
        return retVal;
    }

    /**
     * The data Bundle holds the raw push payload, but only its "msg" string is read when the
     * intent is handled.
     */
    public static Intent generateMessageReceivedIntent(Context context, String from, Bundle data) {
        Intent retVal = new Intent(context, TaskIntentService.class);
        retVal.setAction(ACTION__MESSAGE_RECEIVED);
        retVal.putExtra(EXTRA__FROM, from);
        retVal.putExtra(EXTRA__DATA, data);
        return retVal;
    }

    /**
     * Pairs this device with the push relay again, so the server gets the current token.
     */
    public static Intent generateRegisterIntent(Context context) {
        Intent retVal = new Intent(context, TaskIntentService.class);
        retVal.setAction(ACTION__REGISTER);
        return retVal;
    }

    public TaskIntentService() {
        super("TaskIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android 8 and later refuse a foreground notification that has no channel.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_MIN).setName(getString(R.string.push_notification)).build());
        // A notification needs at least a small icon to be shown, so the icon is the only content
        // set.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(Definition.NOTIFICATION_ICON_RESID).build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and actions are logged and dropped rather than dispatched.
        if (intent == null) {
            LogUtility.e(LOG_TAG, "intent == null");
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            LogUtility.e(LOG_TAG, "action == null");
            return;
        }
        // Unknown actions match no case and have no effect.
        switch (action) {
            case ACTION__XIAOMI_REGISTER:
            // Both providers share one handler, so whichever registers last owns the stored token;
            // a null extra is passed on unchanged.
            case ACTION__XINGE_REGISTER:
                String data = intent.getStringExtra(EXTRA__DATA);
                PrefUtils.setPushToken(data);
                break;
            case ACTION__RESET_NOTIFICATIONS:
                PushNotificationManager.getInstance().clearPushedNotifications();
                break;
            case ACTION__MESSAGE_RECEIVED:
                Bundle message = intent.getBundleExtra(EXTRA__DATA);
                // Messages without a "msg" string, or with no Bundle at all, are dropped without
                // logging.
                if (message != null && message.getString(PUSH_KEY__MSG) != null) {
                    PushNotificationManager.getInstance().handleMessage(message.getString(PUSH_KEY__MSG));
                }
                break;
            case ACTION__REGISTER:
                // When push is reported disabled, the intent does nothing.
                if (SNSManager.isPushEnabled(false)) {
                    SNSManager.doPairing(this, null);
                }
                break;
        }
    }
}

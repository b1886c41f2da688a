/*
 * Sets up Surveillance Station server-side notifications. It fetches push info and personal mute
 * info, enables push for admins, and registers or unpairs this device's target ID. Each operation
 * launches an asynchronous task that is chosen by server version and user role. Results reach
 * callers through Callback or through NotificationSettingsActivity's update and failure
 * notifications. The target ID is read from the notification preferences under
 * Definition.TARGET_ID and defaults to 0 when it is absent.
 */
package com.zalvono.dscam.sns;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvono.dscam.activities.NotificationSettingsActivity;
import com.zalvono.dscam.models.SrvNotificationDataManager;
import com.zalvono.dscam.net.svswebapi.ApiSrvNotificationMobileSetting;
import com.zalvono.dscam.tasks.notification.SrvNotificationEnableTask;
import com.zalvono.dscam.tasks.notification.SrvNotificationGetInfoNewTask;
import com.zalvono.dscam.tasks.notification.SrvNotificationGetInfoTask;
import com.zalvono.dscam.tasks.notification.SrvNotificationGetMuteTask;
import com.zalvono.dscam.tasks.notification.SrvNotificationTargetID;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;

import kotlin.Unit;

public class SrvNotificationManager {
    private static final String TAG = "SrvNotificationManager";

    public interface Callback {
        void run(boolean isSuccess);
    }

    /**
     * Skips a null callback so that callers can pass null.
     */
    private static void doCallBack(Callback callback, boolean success) {
        if (callback != null) {
            callback.run(success);
        }
    }

    public static void getSrvPushInfo(Callback onFinishCallback) {
        // Servers that report push info to non-admins use the new task. Servers at 8.0.0 or later
        // use the older task, but only for admins. Otherwise nothing is fetched and success is
        // reported at once.
        if (SVSPkgVersionUtils.INSTANCE.isSupportNonAdminPushEnabledInfo()) {
            // An exception is reported as success, so a failed fetch never reaches the caller as
            // false.
            new SrvNotificationGetInfoNewTask()
                    .setOnCompleteListener(isSuccess -> doCallBack(onFinishCallback, isSuccess))
                    .setOnExceptionListener(e -> doCallBack(onFinishCallback, true))
                    .execute();
        } else if (SVSPkgVersionUtils.INSTANCE.isSVSVersionAtLeast(8, 0, 0) && SynoUtils.isUserAdmin()) {
            new SrvNotificationGetInfoTask()
                    .setOnCompleteListener(isSuccess -> doCallBack(onFinishCallback, isSuccess))
                    .setOnExceptionListener(e -> doCallBack(onFinishCallback, true))
                    .execute();
        } else {
            doCallBack(onFinishCallback, true);
        }

    }

    public static void getSrvMuteInfo() {

        // Servers without personal notification support get no mute request.
        if (!SVSPkgVersionUtils.INSTANCE.isSupportPersonalNotification()) {
            return;
        }

        // if target id is illegal, no need to to get mute info `get personal_notify_mute`
        if (SNSManager.isTargetIdLegal()) {
            new SrvNotificationGetMuteTask().execute();
        }
    }

    /**
     * Enables push on the Surveillance Station server for an admin user when it is not enabled yet,
     * then notifies the notification settings.
     */
    public static void enableSrvPush() {
        if (SVSPkgVersionUtils.INSTANCE.isSVSVersionAtLeast(8, 0, 0) && SynoUtils.isUserAdmin()
                && !SrvNotificationDataManager.getInstance().isSVSPushEnabled()) {
            new SrvNotificationEnableTask()
                    .setOnFinishListener(vo -> {
                        // Records push as enabled locally, so later calls skip the enable task and
                        // notify directly.
                        SrvNotificationDataManager.getInstance().setSVSPushEnabled(true);
                        NotificationSettingsActivity.notifyNotificationUpdated();
                    })
                    .execute();
        } else {
            // The settings screen is notified on both paths: here immediately, or above once the
            // enable task finishes.
            NotificationSettingsActivity.notifyNotificationUpdated();
        }
    }

    /**
     * Sends the stored target ID with the set method. On success, servers that support encrypted
     * notification must also obtain a new shared key, and the callback gets that step's result;
     * other servers get true. On exception the method logs, notifies the settings screen of
     * failure and reports false. Both context and onFinishCallback are used without null checks,
     * so both must be non-null.
     */
    static void setTargetIDToServer(Context context, Callback onFinishCallback) {

        SharedPreferences pref = SNSUtils.getPreferences(context);
        int targetId = pref.getInt(Definition.TARGET_ID, 0);

        new SrvNotificationTargetID(targetId, ApiSrvNotificationMobileSetting.SZ_METHOD_SET_TARGET_ID)
                .setOnCompleteListener(vo -> {
                    if (SVSPkgVersionUtils.INSTANCE.isSupportEncryptNotification()) {
                        EncryptionManager.requireNewSharedKeyIfNeeded(b -> {
                            onFinishCallback.run(b);
                            // The Kotlin function type must return Unit, hence the explicit
                            // return.
                            return Unit.INSTANCE;
                        });
                    } else {
                        onFinishCallback.run(true);
                    }
                })
                .setOnExceptionListener(e -> {
                    LogUtility.e(TAG, "Update target id to Surveillance Station failed", e);
                    NotificationSettingsActivity.notifyNotificationFailed();
                    onFinishCallback.run(false);
                })
                .execute();
    }

    /**
     * Uses the same stored target ID as setTargetIDToServer. The unpair task has no listeners, so
     * its outcome is not reported to anyone.
     */
    static void unPairTargetIDToServer(Context context) {

        SharedPreferences pref = SNSUtils.getPreferences(context);
        int targetId = pref.getInt(Definition.TARGET_ID, 0);

        (new SrvNotificationTargetID(targetId, ApiSrvNotificationMobileSetting.SZ_METHOD_UNPAIR_TARGET_ID)).execute();
    }
}

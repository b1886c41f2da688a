package com.zalvono.dscam.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalvono.dscam.BuildConfig;
import com.zalvono.dscam.activities.NotificationSettingsActivity;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.models.push.PushNotificationManager;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.sylib.pushutil.common.PushCallbackHelper;

/**
 * Pairs this device with the push relay (SNS server) and keeps the pairing state: register token,
 * device token and target id in the SNS preferences. The device is known to the relay and to
 * the NAS by its push UUID.
 */
public class SNSManager {

    private static final String PUSH_ENABLED = "push_enabled";

    public interface SNSResponseCallback {
        void run(SNSResponse response);
    }

    public interface PairedCallback {
        void run(boolean isPaired, boolean isPushAvailable);
    }

    /** Told, on the calling thread, how a pairing or unpairing went. */
    public interface PairListener {
        void success(String reg_token, String dev_token);

        void failed(SNSResponse res);
    }

    private static SharedPreferences getPreferences() {
        return SNSUtils.getPreferences(App.getContext());
    }

    /** Push tokens arrive here from the push provider, and push messages are shown from here. */
    public static void initPushCallBack() {
        PushCallbackHelper.init(new PushCallbackHelper.Callback() {
            @Override
            public void onReceiveRegisterToken(@NonNull Context context, @NonNull String token) {
                PrefUtils.setPushToken(token);
            }

            @Override
            public void onReceiveMessage(@NonNull String message) {
                PushNotificationManager.getInstance().handleMessage(message);
            }
        });
    }

    public static String getUUID(Context context) {
        return PrefUtils.getPushUUID();
    }

    public static String deviceID(Context context) {
        return getUUID(context);
    }

    public static int getTargetId() {
        return getPreferences().getInt(Definition.TARGET_ID, 0);
    }

    public static boolean isTargetIdLegal() {
        return getTargetId() > 0;
    }

    /** Push needs a token from the push provider. */
    public static boolean isSupportPush(Context context) {
        return !TextUtils.isEmpty(PrefUtils.getPushToken());
    }

    /** Whether this device is paired; with checkTargetId, also whether the relay gave a target id. */
    public static boolean isPushEnabled(boolean checkTargetId) {
        return getPreferences().getBoolean(PUSH_ENABLED, false) && (!checkTargetId || isTargetIdLegal());
    }

    /** Pairs with the relay, then hands the target id to the NAS. */
    public static void doPairing(Context context, SrvNotificationManager.Callback callback) {
        new PairingTask(BuildConfig.VERSION_NAME, getUUID(context), (success, regToken, devToken) -> {
            if (!success) {
                if (callback != null) callback.run(false);
                return;
            }
            getPreferences().edit().putBoolean(PUSH_ENABLED, true)
                    .putString(Definition.REGISTER_TOKEN, regToken)
                    .putString(Definition.DEVICE_TOKEN, devToken).apply();
            SrvNotificationManager.setTargetIDToServer(context, isSuccess -> {
                if (callback != null) callback.run(isSuccess);
            });
        }).execute();
    }

    /** Pairs with the relay on the calling thread and tells the listener the tokens it got. */
    public static void doPairProcessing(Context context, PairListener listener) {
        PairingTask task = new PairingTask(BuildConfig.VERSION_NAME, getUUID(context), (success, regToken, devToken) -> {
            if (success) {
                listener.success(regToken, devToken);
            } else {
                listener.failed(new SNSResponse());
            }
        });
        boolean success;
        try {
            success = task.doNetworkAction();
        } catch (Exception e) {
            success = false;
        }
        task.onPostExecute(success);
    }

    /** Unpairs the register token from the relay on the calling thread and tells the listener. */
    public static void unPairProcessing(Context context, String registerToken, PairListener listener) {
        boolean success;
        try {
            success = new UnPairingTask(getUUID(context), registerToken, EventCategory.getSurvCategory().getName(), null).doNetworkAction();
        } catch (Exception e) {
            success = false;
        }
        if (success) {
            listener.success(registerToken, null);
        } else {
            listener.failed(new SNSResponse());
        }
    }

    /**
     * Unpairs from the relay; with unpairServer, the NAS drops the target id too. The notification
     * settings are told, as SrvNotificationManager.enableSrvPush tells them after turning on.
     */
    public static void doUnPairing(boolean unpairServer) {
        Context context = App.getContext();
        if (unpairServer) {
            SrvNotificationManager.unPairTargetIDToServer(context);
        }
        String token = getPreferences().getString(Definition.REGISTER_TOKEN, "");
        new UnPairingTask(getUUID(context), token, EventCategory.getSurvCategory().getName(), null).execute();
        clearPairing();
        EncryptionManager.deleteEncodedKey();
        NotificationSettingsActivity.notifyNotificationUpdated();
    }

    public static void unPairAll(UnPairingAllTask.Callback callback) {
        new UnPairingAllTask(getUUID(App.getContext()), callback).execute();
        clearPairing();
    }

    private static void clearPairing() {
        getPreferences().edit().remove(PUSH_ENABLED).remove(Definition.REGISTER_TOKEN)
                .remove(Definition.DEVICE_TOKEN).remove(Definition.TARGET_ID).apply();
    }

    /** Asks the relay, on the calling thread, what this device is paired for. */
    public static SNSResponse getPairInfo(Context context, String registerToken) {
        try {
            return new GetPairInfoTask(getUUID(context), registerToken, null).doNetworkAction();
        } catch (Exception e) {
            return new SNSResponse();
        }
    }

    /**
     * Paired means the relay knows this device for the surveillance events; with setTargetId the
     * target id is handed to the NAS again.
     */
    public static void checkNotificationPaired(boolean setTargetId, PairedCallback callback) {
        Context context = App.getContext();
        String token = getPreferences().getString(Definition.REGISTER_TOKEN, "");
        if (TextUtils.isEmpty(token)) {
            callback.run(false, isSupportPush(context));
            return;
        }
        new GetPairInfoTask(getUUID(context), token, response -> {
            boolean isPaired = response != null && response.isSuccess()
                    && response.hasEventCategory(EventCategory.getSurvCategory().getName());
            if (isPaired && setTargetId) {
                SrvNotificationManager.setTargetIDToServer(context, isSuccess -> callback.run(true, isSupportPush(context)));
            } else {
                callback.run(isPaired, isSupportPush(context));
            }
        }).execute();
    }

    public static void pullNotifications(SNSResponseCallback callback) {
        new PullNotificationsTask(getUUID(App.getContext()), callback).execute();
    }

    public static void cancelNotification(Context context) {
        SNSUtils.getNotificationManager().cancelAll();
    }
}

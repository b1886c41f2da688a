/*
 * Turns incoming push messages into Android status-bar notifications. handleMessage ignores
 * messages while no login is stored, and otherwise parses the JSON into an SNSNotification that
 * arrives through a callback. When the server supports localized notifications, the item is first
 * stored offline and the returned event id becomes the notification id; otherwise the id already
 * in the message's extra data is used. Every posted id is kept, oldest first, in a
 * shared-preference list capped at twenty, which the clear and image-update paths consult. If a
 * snapshot id is present, Glide fetches the image on the main thread and the notification is
 * posted again with it.
 */
package com.zalvono.dscam.models.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.models.NotificationDataManager;
import com.zalvono.dscam.models.OfflineNotificationDataManager;
import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.preferences.NotificationDataSharedPreference;
import com.zalvono.dscam.sns.Definition;
import com.zalvono.dscam.sns.SNSNotification;
import com.zalvono.dscam.sns.SNSUtils;
import com.zalvono.dscam.utils.NetworkUtils;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.svslib.core.util.SVSPrefUtils;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.svslib.core.util.SVSStringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationManager implements TagName {

    /**
     * The most notifications kept on screen; older ones are cancelled by
     * addNotificationToExistList.
     */
    private final static int NOTIFICATION_LIMIT = 20;
    private static final String CHANNEL_ID = "Synology_DS_cam";
    private static final String CHANNEL_GROUP_ID = "Synology_DS_cam_Group";
    /**
     * Fixed id for the group summary, so each new post replaces the previous summary instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID_SUMMARY = -2;
    public interface OnReceiveMessageListener {
        void onHandleMessage();
    }

    /**
     * Views registered through addReceiveMessageListener; notifyReceiveMessage calls each one in
     * insertion order.
     */
    private final ArrayList<OnReceiveMessageListener> mReceiveMessageListeners = new ArrayList<>();

    private static PushNotificationManager mInstance;

    public static PushNotificationManager getInstance() {
        if (mInstance == null) {
            synchronized (PushNotificationManager.class) {
                if (mInstance == null) {
                    mInstance = new PushNotificationManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * Handle the message which received.
     *
     * @param jsonMessage The json message body.
     */
    /** The push token the push provider gave this device. */
    public String getToken() {
        return PrefUtils.getPushToken();
    }

    /**
     * Without stored login data the message is dropped, with nothing parsed or shown. Parsing may
     * complete later, and getParseCompleteListener does the rest of the work.
     */
    public void handleMessage(String jsonMessage) {
        if (SVSPrefUtils.INSTANCE.getCurrentLoginData(App.getContext()) == null) {
            return;
        }
        parseMessage(jsonMessage, this::getParseCompleteListener);
    }

    public void notifyReceiveMessage() {
        //update view model
        for (OnReceiveMessageListener listener : mReceiveMessageListeners) {
            listener.onHandleMessage();
        }
    }

    /**
     * Clear the existing notifications in status bar.
     */
    public void clearPushedNotifications() {
        // Cancels every tracked notification and then empties the list, so an image download still
        // in flight finds its id gone and does not repost.
        ArrayList<Integer> list = NotificationDataSharedPreference.getInstance().getNotificationExistList();
        NotificationManager notificationMgr = SNSUtils.getNotificationManager();
        Iterator<Integer> itr = list.iterator();
        while (itr.hasNext()) {
            int id = itr.next();
            notificationMgr.cancel(id);
        }
        NotificationDataSharedPreference.getInstance().clearNotificationExistList();
    }

    /**
     * Null means parsing produced nothing to show. The offline branch waits for the insert
     * callback so the stored event id can become the notification id and intent extra. The other
     * branch uses the current time instead of noti_time and also refreshes the unviewed count.
     */
    private void getParseCompleteListener(@Nullable SNSNotification snsNoti) {
        if (snsNoti == null) {
            return;
        }
        if (SVSPkgVersionUtils.INSTANCE.isSupportLocalizeNotification()) {
            OfflineNotificationDataManager.INSTANCE.insert(snsNoti, event_id -> {
                try {
                    // This returns null when no listener is registered with the offline store.
                    // requireNonNull then throws, and the catch below only logs that case, so the
                    // notification is still shown.
                    Function0<Unit> receiveMessageListener = getReceiveMessageListener();
                    //update view model
                    Objects.requireNonNull(receiveMessageListener).invoke();
                } catch (Exception e) {
                    LogUtility.d(getTagName(), "Receive message listener is not registered");
                }
                // Written before NotifyToStatusBar because getNotiEventId reads the id back from
                // the extra data.
                SNSUtils.setItemInExtraData(snsNoti.getExtraData(), "event_id", event_id.toString());

                // show local notification in the status bar of the android mobile.
                String strDateTimeInfo = SNSUtils.formatDateTime(getNotiTime(snsNoti));
                NotifyToStatusBar(snsNoti, strDateTimeInfo);
                return Unit.INSTANCE;
            });
        } else {
            String strDateTimeInfo = SNSUtils.formatDateTime(new Date());
            // show local notification in the status bar of the android mobile.
            NotifyToStatusBar(snsNoti, strDateTimeInfo);
            notifyReceiveMessage();
            NotificationDataManager.Companion.getInstance().updateUnViewNum();
        }
    }

    private Function0<Unit> getReceiveMessageListener() {
        Function0<Unit> receiveMessageListener;
        if (OfflineNotificationDataManager.INSTANCE.isReceiveMessageListenerRegistered()) {
            receiveMessageListener = () -> {
                notifyReceiveMessage();
                return Unit.INSTANCE;
            };
        } else {
            receiveMessageListener = null;
        }
        return receiveMessageListener;
    }

    /**
     * A null message or malformed JSON is logged and dropped without calling the listener;
     * otherwise SNSNotification.parse decides when the listener runs.
     */
    private void parseMessage(String jsonMessage, final SNSNotification.ParseCompleteListener listener) {
        if (jsonMessage == null) {
            LogUtility.e(getTagName(), "The jsonMessage is null");
            return;
        }
        LogUtility.d(getTagName(), "The jsonMessage is: " + jsonMessage);
        final SNSNotification snsNoti = new SNSNotification();
        try {
            JSONObject bodyObj = new JSONObject(jsonMessage);
            snsNoti.parse(bodyObj, listener);
        } catch (JSONException e) {
            LogUtility.e(getTagName(), "Parse message Exception", e);
            e.printStackTrace();
        }
    }

    /**
     * Example: noti_time "1000" gives 1,000,000 ms. A non-numeric value makes Long.parseLong throw
     * NumberFormatException.
     */
    private long getNotiTime(SNSNotification snsNoti) {
        String notiTime = SNSUtils.getItemInExtraData(snsNoti.getExtraData(), "noti_time");
        if (notiTime != null) {
            // back end noti_time is in seconds, need to be converted to milliseconds.
            long time = Long.parseLong(notiTime);
            return time * 1000;
        } else {
            // Could not get the noti time. set the current time as the noti time.
            return System.currentTimeMillis();
        }
    }

    private String getNotiMessage(SNSNotification snsNoti) {
        return SNSUtils.convertRawData(snsNoti.getRawData(), snsNoti.getArgs());
    }

    /**
     * Returns 0 when the value is absent, which updateNotiImg takes to mean there is no snapshot
     * to fetch.
     */
    private int getNotiSnapshotId(SNSNotification snsNoti) {
        String shotId = SNSUtils.getItemInExtraData(snsNoti.getExtraData(), "snapshotid");
        if (shotId != null)
            return Integer.parseInt(shotId);

        return 0;
    }

    /**
     * The result is used both as the notification id and as the PendingIntent request code, so a
     * second message with the same event id replaces the first notification. A missing id yields
     * 0.
     */
    private int getNotiEventId(SNSNotification snsNoti) {
        String eventId = SNSUtils.getItemInExtraData(snsNoti.getExtraData(), "event_id");
        if (eventId != null)
            return Integer.parseInt(eventId);

        return 0;
    }

    /**
     * Appends the id and trims from the front, cancelling each notification it removes; with
     * twenty ids stored, adding one more cancels the oldest. The whole list is read, changed and
     * written back to preferences.
     */
    private void addNotificationToExistList(int notificationId) {
        NotificationManager mgr = SNSUtils.getNotificationManager();
        ArrayList<Integer> list = NotificationDataSharedPreference.getInstance().getNotificationExistList();
        list.add(notificationId);
        while (list.size() > NOTIFICATION_LIMIT) {
            int firstIdToBeRemoved = list.get(0);
            list.remove(0);
            mgr.cancel(firstIdToBeRemoved);
        }
        NotificationDataSharedPreference.getInstance().setNotificationExistList(list);
    }

    /**
     * Order matters here: the channel must exist before anything is posted on it, and the summary
     * groups the children. The id also joins the tracked list before notify, so the existence
     * check in updateNotiImg passes when the image arrives.
     */
    private void NotifyToStatusBar(SNSNotification snsNoti, String strDateTime) {
        String title = getNotiMessage(snsNoti);

        int snapshotId = getNotiSnapshotId(snsNoti);
        int id = getNotiEventId(snsNoti);

        NotificationManager mgr = SNSUtils.getNotificationManager();

        NotificationCompat.Builder builder = getNotificationBuilder(title, strDateTime, id);

        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, SVSStringUtils.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
        mgr.createNotificationChannel(notificationChannel);
        final NotificationCompat.Builder summaryBuilder = getNotificationSummaryBuilder();
        mgr.notify(NOTIFICATION_ID_SUMMARY, summaryBuilder.build());
        Notification notification = builder.build();
        // Adds the default sound, vibration and lights to the built notification.
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

        addNotificationToExistList(id);

        mgr.notify(id, notification);
        // Update large icon and notification after downloading snapshot.
        LogUtility.d(getTagName(), "query snapshot for " + id);
        updateNotiImg(id, builder, snapshotId);
    }

    /**
     * The activity receives event_id and the custom action so it can open the event. Using the
     * event id as the request code keeps one PendingIntent per event, and FLAG_UPDATE_CURRENT
     * refreshes its extras. setOnlyAlertOnce stops the repost with the snapshot from alerting
     * again, and the BigTextStyle set here is replaced by BigPictureStyle if the image loads.
     */
    private NotificationCompat.Builder getNotificationBuilder(String title, String strDateTime, int id) {
        NotificationCompat.Builder builder;
        // start with MainActivity and the event id will be passed in the Intent.
        Intent intent = new Intent(App.getContext(), MainActivity.class);
        intent.putExtra("event_id", id);
        intent.setAction("com.zalvono.DScam.NOTIFICATION_ACTION");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder = new NotificationCompat.Builder(App.getContext(), CHANNEL_ID)
                .setGroup(CHANNEL_GROUP_ID)
                .setSmallIcon(Definition.NOTIFICATION_ICON_RESID)
                .setContentTitle(SVSStringUtils.getString(R.string.app_name))
                .setContentText(title)
                .setSubText(strDateTime)
                .setOnlyAlertOnce(true)
                .setContentIntent(PendingIntent.getActivity(App.getContext(), id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(title))
                .setAutoCancel(true);
        return builder;
    }

    private NotificationCompat.Builder getNotificationSummaryBuilder() {
        NotificationCompat.Builder summaryBuilder;
        summaryBuilder = new NotificationCompat.Builder(App.getContext(), CHANNEL_ID)
                .setGroup(CHANNEL_GROUP_ID)
                .setGroupSummary(true)
                .setSmallIcon(Definition.NOTIFICATION_ICON_RESID)
                .setStyle(new NotificationCompat.InboxStyle());
        return summaryBuilder;
    }

    /**
     * Nothing is fetched for a snapshot id of 0 or below, or when the URL cannot be built. The
     * builder passed in is the one used for the first post, so the repost keeps the text and
     * intent and only gains the image.
     */
    private void updateNotiImg(final int notificationId, final NotificationCompat.Builder notiBuilder, final int snapshotId) {
        String notiImgUrl;

        if (snapshotId <= 0) {
            return;
        }
        try {
            notiImgUrl = ApiSrvSnapshot.makePushServShotUrl(snapshotId);
        } catch (IllegalArgumentException e) {
            LogUtility.e(getTagName(), "Update notification image Exception", e);
            e.printStackTrace();
            return;
        }

        final CustomTarget<Bitmap> glideTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                LogUtility.d(getTagName(), "query snapshot for " + notificationId + " start");
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // Drops the bitmap from the builder when Glide clears the target.
                notiBuilder.setLargeIcon((Bitmap) null);
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                LogUtility.d(getTagName(), "query snapshot for " + notificationId + " success");
                notiBuilder.setLargeIcon(resource);
                notiBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource));
                try {
                    //  only update notification that exist in the notification list.
                    //  this might happens when user clear all notifications when the glide is still downloading the snapshot.
                    if (NotificationDataSharedPreference.getInstance().isNotificationExistList(notificationId)) {
                        SNSUtils.getNotificationManager().notify(notificationId, notiBuilder.build());
                    }
                } catch (Exception e) {
                    LogUtility.e(getTagName(), "Catch exception when notify", e);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                LogUtility.e(getTagName(), "query snapshot for " + notificationId + " failed");
            }
        };

        // Glide's into() must be called on the main thread, so the request is posted to the main
        // looper whatever thread called this method.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() ->
                Glide.with(App.getContext())
                        .asBitmap()
                        .load(NetworkUtils.getGlideUrlWithHeader(notiImgUrl))
                        .into(glideTarget));
    }


    /**
     * Null and already registered listeners are ignored, so each listener is called at most once
     * per message.
     */
    public void addReceiveMessageListener(OnReceiveMessageListener listener) {
        if (listener != null && !mReceiveMessageListeners.contains(listener)) {
            mReceiveMessageListeners.add(listener);
        }
    }

    public void removeReceiveMessageListener(OnReceiveMessageListener listener) {
        mReceiveMessageListeners.remove(listener);
    }

    public boolean isReceiveMessageListenerRegistered(OnReceiveMessageListener listener) {
        return mReceiveMessageListeners.contains(listener);
    }
}

/*
 * Turns a push relay reply body into fields that are read through getters. parse fills the
 * top-level fields and builds one Notification for each entry of the notifications array, and each
 * Notification fills its own NotificationMessage from the nested message object. A
 * NotificationMessage can also be filled from a stored NotificationProfile, so pulled and stored
 * notifications share one shape. Notification and NotificationMessage are inner classes, so each
 * instance belongs to the SNSResponse that created it.
 */
package com.zalvono.dscam.sns;

import com.zalvono.dscam.notificationstorage.NotificationProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Reply of the push relay (register.php, pull.php): success, message, the target id of a pairing,
 * the event categories a device is paired for, and pulled notifications. Until parse() succeeds it
 * reads as failed.
 */
public class SNSResponse {
    private boolean success;
    private String message = "";
    private int targetId;
    private final List<String> eventCategories = new ArrayList<>();
    private Notification[] notifications = new Notification[0];

    /**
     * Missing keys fall back to false, 0, an empty string or no entries through the opt getters. A
     * body that is not a JSON object, or an entry that cannot be read, throws JSONException, which
     * sets success to false.
     */
    public void parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            success = json.optBoolean("success");
            message = json.optString("message", "");
            // An absent target id reads as 0. SNSManager.isTargetIdLegal treats 0 as no target.
            targetId = json.optInt(Definition.TARGET_ID);
            JSONArray categories = json.optJSONArray(Definition.EVENT_CATEGORY);
            for (int i = 0; categories != null && i < categories.length(); i++) {
                eventCategories.add(categories.getString(i));
            }
            JSONArray list = json.optJSONArray("notifications");
            List<Notification> items = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                items.add(new Notification(list.getJSONObject(i)));
            }
            // notifications is assigned only after every entry has been read. If an entry fails,
            // the array stays empty rather than partly filled.
            notifications = items.toArray(new Notification[0]);
        } catch (JSONException e) {
            success = false;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getTargetId() {
        return targetId;
    }

    /**
     * This is an exact List.contains match. SNSManager.checkNotificationPaired uses it to decide
     * whether the device is paired for surveillance events.
     */
    public boolean hasEventCategory(String category) {
        return eventCategories.contains(category);
    }

    public Notification[] getNotifications() {
        return notifications;
    }

    /** One pulled notification; times are in seconds on the wire. */
    public class Notification {
        private final int eventId;
        private final String registerToken;
        private final long serverTime;
        private final Date eventTime;
        private final NotificationMessage message = new NotificationMessage();

        Notification(JSONObject json) throws JSONException {
            eventId = json.optInt("event_id");
            registerToken = json.optString(Definition.REGISTER_TOKEN, "");
            // Seconds become milliseconds here, so 90 becomes 90000. A missing field gives 0, and
            // eventTime below likewise becomes the epoch.
            serverTime = json.optLong("server_time") * 1000;
            eventTime = new Date(json.optLong("event_time") * 1000);
            // When there is no message object, parse returns at once and leaves the raw data and
            // both maps empty.
            message.parse(json.optJSONObject("message"));
        }

        public int getEventId() {
            return eventId;
        }

        public String getRegisterToken() {
            return registerToken;
        }

        public long getServerTime() {
            return serverTime;
        }

        public Date getEventTime() {
            return eventTime;
        }

        public NotificationMessage getMessage() {
            return message;
        }
    }

    /** The event text with %name% tokens, their arguments, and extra data such as camid and snapshotid. */
    public class NotificationMessage {
        private String rawData = "";
        private final HashMap<String, String> args = new HashMap<>();
        private final HashMap<String, String> extraData = new HashMap<>();

        void parse(JSONObject json) throws JSONException {
            if (json == null) return;
            rawData = json.optString("raw_data", "");
            putAll(json.optJSONObject("args"), args);
            putAll(json.optJSONObject("extra_data"), extraData);
        }

        /** A stored notification holds the text already filled in, with its camera and snapshot. */
        public void parse(NotificationProfile profile) {
            // args is not touched, so a message filled only from a profile has no arguments to
            // substitute. The camid and snapshotid entries replace any earlier ones, and the
            // snapshot id is stored as a decimal string.
            rawData = profile.getMessage();
            extraData.put("camid", profile.getCamId());
            extraData.put("snapshotid", String.valueOf(profile.getSnapshotId()));
        }

        private void putAll(JSONObject json, HashMap<String, String> map) throws JSONException {
            if (json == null) return;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        }

        public String getRawData() {
            return rawData;
        }

        public HashMap<String, String> getArgs() {
            return args;
        }

        public HashMap<String, String> getExtraData() {
            return extraData;
        }
    }
}

package com.zalvono.dscam.sns;

import androidx.annotation.Nullable;

import com.zalvono.svslib.core.util.LogUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * One pushed notification, parsed from the push message JSON: the message template (raw_data,
 * with %token% placeholders), its arguments (args) and the extra data (event_id, snapshotid,
 * camid, noti_time, noti_group …). An encrypted message carries the same JSON, sealed with the
 * shared key, in encrypted_data; it is opened through EncryptionManager first.
 */
public class SNSNotification {
    private static final String TAG = "SNSNotification";
    private static final String KEY_RAW_DATA = "raw_data";
    private static final String KEY_ARGS = "args";
    private static final String KEY_EXTRA_DATA = "extra_data";
    private static final String KEY_ENCRYPTED_DATA = "encrypted_data";

    private String rawData = "";
    private final HashMap<String, String> args = new HashMap<>();
    private final HashMap<String, String> extraData = new HashMap<>();

    /**
     * Gets the parsed notification, or null when it could not be read or decrypted.
     */
    public interface ParseCompleteListener {
        void onParseComplete(@Nullable SNSNotification notification);
    }

    /**
     * Parses the message; the listener is called once, after decryption for an encrypted one.
     */
    public void parse(JSONObject body, ParseCompleteListener listener) throws JSONException {
        if (body.has(KEY_ENCRYPTED_DATA)) {
            EncryptionManager.decryptNotificationMessage(body.getString(KEY_ENCRYPTED_DATA), decrypted -> {
                SNSNotification result = null;
                if (decrypted != null) {
                    try {
                        readFrom(new JSONObject(decrypted));
                        result = this;
                    } catch (JSONException e) {
                        LogUtility.e(TAG, "Parse decrypted message Exception", e);
                    }
                }
                listener.onParseComplete(result);
                return kotlin.Unit.INSTANCE;
            });
        } else {
            readFrom(body);
            listener.onParseComplete(this);
        }
    }

    private void readFrom(JSONObject body) throws JSONException {
        rawData = body.optString(KEY_RAW_DATA, "");
        readMap(body.optJSONObject(KEY_ARGS), args);
        readMap(body.optJSONObject(KEY_EXTRA_DATA), extraData);
    }

    private static void readMap(@Nullable JSONObject obj, HashMap<String, String> into) throws JSONException {
        if (obj == null) {
            return;
        }
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            into.put(key, obj.getString(key));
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

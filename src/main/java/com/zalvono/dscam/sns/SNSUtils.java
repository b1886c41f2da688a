/*
 * Static helpers for the notification code: opening the notification preference store, formatting
 * and parsing date-times, substituting named tokens into raw message text, reading and updating an
 * extra-data map, and fetching the system notification service. No method keeps state of its own;
 * the preference store and the application context are reached through other classes.
 */
package com.zalvono.dscam.sns;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.utils.PrefUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SNSUtils {

    /** RAW data has token show up with `%%` format, convert to `__%%__` format */
    private static final String TOKEN_TEMPLATE = "__%s__";

    /**
     * Return dscam preferences to provide preference access
     *
     * @param context {@link Context}
     * @return {@link SharedPreferences} who owns the propreties in pref.
     */
    public static SharedPreferences getPreferences(Context context) {

        // A null context yields null, even though the lookup below never uses the context, so
        // callers must handle a null result.
        if (context == null) {
            return null;
        }
        return PrefUtils.getSharedPreferences(Definition.SNS_PREFS_NAME);
    }

    public static String formatDateTime(final long milliseconds) {
        // Uses the short date and short time styles of the default locale, so the output depends
        // on device settings and does not match the pattern that parseDateTime reads.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        return df.format(milliseconds);
    }

    public static String formatDateTime(final Date date) {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        return df.format(date);
    }

    public static Date parseDateTime(final String date) throws ParseException {
        // Expects year-month-day, a 24-hour time and an ISO 8601 zone such as Z or +08. Text that
        // does not match throws ParseException.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssX", Locale.getDefault());
        return df.parse(date);
    }

    public static String convertRawData(final String rawData, final HashMap<String, String> extraData) {
        String extract = "";

        // Null or empty raw data returns the empty string.
        if (rawData != null && rawData.length() != 0) {
            // Each percent sign becomes two underscores, so "%name%" becomes "__name__". A lone
            // percent sign outside any token is changed as well.
            extract = rawData.replaceAll("%", "__");

            if (extraData != null) {
                // Java don't have String.format(text, HashMap) like C#
                for (String key : extraData.keySet()) {
                    // Each key's token is replaced by its value. A null value makes replace throw
                    // NullPointerException.
                    extract = extract.replace(String.format(TOKEN_TEMPLATE, key), extraData.get(key));
                }
            }
        }

        return extract;
    }

    public static String getItemInExtraData(HashMap<String, String> extraData, final String key) {

        String item = null;

        // Returns null when the map is null, when the key is absent, or when the key maps to null.
        if (extraData != null && extraData.containsKey(key)) {
            item = extraData.get(key);
        }
        return item;
    }

    public static void setItemInExtraData(HashMap<String, String> extraData, final String key, final String value) {


        // Only existing keys are overwritten; an absent key is not added, and a null map is
        // ignored.
        if (extraData != null && extraData.containsKey(key)) {
            extraData.put(key, value);
        }
    }

    public static NotificationManager getNotificationManager() {
        // Uses the context held by App, so callers need no context of their own.
        return (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

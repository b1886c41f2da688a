/*
 * Persists notification bookkeeping in the notification_pref preferences file: sets of deleted and
 * read ids, an unviewed count, and an ordered list of posted ids. The instance is a lazy singleton
 * created under double-checked locking on a volatile field. Both id sets go through one pair of
 * private helpers that turn integers into strings for putStringSet and parse them back. The
 * posted-id list is kept as a comma-joined string so its order survives. Each getter builds a new
 * collection, so edits to a returned collection reach storage only when passed back to a setter.
 */
package com.zalvono.dscam.preferences;

import android.content.SharedPreferences;

import com.zalvono.dscam.utils.PrefUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class NotificationDataSharedPreference {
    private static volatile NotificationDataSharedPreference instance;
    private final String NOTI_DEL_KEYS = "delete_ids";
    private final String NOTI_READ_KEYS = "read_ids";
    private final String NOTI_UN_VIEW_NUM_KEYS = "un_view_num";
    private final String NOTI_EXIST_KEYS = "exist_ids";
    private final String NOTI_PREF_FILE_NAME = "notification_pref";

    private SharedPreferences mPrefs = null;

    public static NotificationDataSharedPreference getInstance() {
        if (instance == null) {
            synchronized (NotificationDataSharedPreference.class) {
                if (instance == null) {
                    instance = new NotificationDataSharedPreference();
                }
            }
        }
        return instance;
    }

    private NotificationDataSharedPreference() {
        mPrefs = PrefUtils.getSharedPreferences(NOTI_PREF_FILE_NAME);
    }

    /**
     * Replaces the whole stored set; it does not merge with what was saved before.
     */
    public void setDelNotificationIdSet(LinkedHashSet<Integer> deleteIdSet) {
        setNotificationIdSetWithKey(NOTI_DEL_KEYS, deleteIdSet);
    }

    /**
     * Order follows how the stored string set iterates, not the order that was passed in.
     */
    public LinkedHashSet<Integer> getDelNotificationIdSet() {
        return getNotificationIdSetWithKey(NOTI_DEL_KEYS);
    }

    public void clearDelNotificationIdSet() {
        clearNotificationIdSetWithKey(NOTI_DEL_KEYS);
    }

    public void setReadNotificationIdSet(LinkedHashSet<Integer> readIdSet) {
        setNotificationIdSetWithKey(NOTI_READ_KEYS, readIdSet);
    }

    public LinkedHashSet<Integer> getReadNotificationIdSet() {
        return getNotificationIdSetWithKey(NOTI_READ_KEYS);
    }

    public void clearReadNotificationIdSet() {
        clearNotificationIdSetWithKey(NOTI_READ_KEYS);
    }

    public void setNotificationUnViewNum(int unViewNum) {
        mPrefs.edit().putInt(NOTI_UN_VIEW_NUM_KEYS, unViewNum).apply();
    }

    public int getNotificationUnViewNum() {
        // Reads 0 when no count has been saved.
        return mPrefs.getInt(NOTI_UN_VIEW_NUM_KEYS, 0);
    }

    /**
     * Ids of the notifications posted to the status bar, oldest first. They are kept as one
     * comma-separated string, since a string set does not keep the order.
     */
    public void setNotificationExistList(ArrayList<Integer> existList) {
        // Joins without a trailing comma, e.g. [3, 7, 12] becomes "3,7,12"; an empty list is
        // stored as "", which reads back as an empty list.
        StringBuilder builder = new StringBuilder();
        for (int id : existList) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(id);
        }
        mPrefs.edit().putString(NOTI_EXIST_KEYS, builder.toString()).apply();
    }

    public ArrayList<Integer> getNotificationExistList() {
        ArrayList<Integer> existList = new ArrayList<>();
        // A missing key yields an empty list.
        String stored = mPrefs.getString(NOTI_EXIST_KEYS, "");
        // Needed because "".split(",") yields one empty string, and parseInt("") would throw.
        if (!stored.isEmpty()) {
            for (String id : stored.split(",")) {
                // Any piece that is not an integer makes parseInt throw NumberFormatException.
                existList.add(Integer.parseInt(id));
            }
        }
        return existList;
    }

    /**
     * Parses the whole stored string again on every call.
     */
    public boolean isNotificationExistList(int notificationId) {
        return getNotificationExistList().contains(notificationId);
    }

    public void clearNotificationExistList() {
        // Once the key is removed, getNotificationExistList returns an empty list.
        mPrefs.edit().remove(NOTI_EXIST_KEYS).apply();
    }

    private void setNotificationIdSetWithKey(String key, LinkedHashSet<Integer> idSet) {
        LinkedHashSet<String> idSetForStorage = new LinkedHashSet<>();
        for(int i : idSet){
            // Each id is stored as its decimal text, e.g. 42 becomes "42".
            idSetForStorage.add(String.valueOf(i));
        }
        mPrefs.edit().putStringSet(key, idSetForStorage).apply();
    }

    private LinkedHashSet<Integer> getNotificationIdSetWithKey(String key) {
        LinkedHashSet<Integer> idSet = new LinkedHashSet<>();
        // A missing key yields the empty default, so the result is an empty set.
        Set<String> idSetForStorage = mPrefs.getStringSet(key, new LinkedHashSet<String>());

        for(String i :idSetForStorage) {
            idSet.add(Integer.parseInt(i));
        }

        return idSet;
    }

    private void clearNotificationIdSetWithKey(String key) {
        // Stores an empty set instead of removing the key; reads give an empty set in both cases.
        mPrefs.edit().putStringSet(key, new LinkedHashSet<String>()).apply();
    }
}

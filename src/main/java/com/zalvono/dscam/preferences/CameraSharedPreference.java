/*
 * Keeps per-user camera settings in a singleton: a flat, header-delimited camera ordering and a
 * map from camera id to profile id. Settings are stored as one Gson JSON string in the
 * "camera_pref" preferences, under the key from SynoUtils.getSerialUserKey(). getInstance() loads
 * them lazily, and each setter saves the whole model back. clearCameraSettings() drops the cached
 * copy, so the next getInstance() reads it again, possibly under a different key.
 */
package com.zalvono.dscam.preferences;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.utils.SynoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraSharedPreference {
    private static CameraSharedPreference instance;
    private final String CMERA_PREF_FILE_NAME = "camera_pref";
    private SharedPreferences mPrefs = null;
    private CameraSettingsModel mSettings;
    public static final int CAM_PROFILE_DEFAULT = -1;

    private CameraSharedPreference() {
        mPrefs = PrefUtils.getSharedPreferences(CMERA_PREF_FILE_NAME);
    }

    /**
     * The settings check runs on every call, not just on creation, which is what reloads the model
     * after clearCameraSettings().
     */
    public static CameraSharedPreference getInstance() {
        if (instance == null) {
            synchronized (CameraSharedPreference.class) {
                if (instance == null) {
                    instance = new CameraSharedPreference();
                }
            }
        }
        if (instance.mSettings == null) {
            instance.loadSettings();
        }
        return instance;
    }

    /**
     * Copies the entries into a new list, so later changes to the caller's list do not reach the
     * stored order; the full model is then written back.
     */
    public void setCameraSortedList(final ArrayList<SortInfo> sortedIds) {
        mSettings.cameraOrderedIdList = new ArrayList<>();
        mSettings.cameraOrderedIdList.addAll(sortedIds);
        saveSettings();
    }

    public Map<Integer, List<Integer>> getCameraOrderedIdsByDs() {
        return orderedCamIdsByDs(mSettings.cameraOrderedIdList);
    }

    /**
     * Groups the flat list by header: each header starts or resumes a group keyed by its id, and
     * the non-header ids after it are appended to that group. Example: [header 1, cam 5, cam 6,
     * header 2, cam 7, header 1, cam 8] gives {1: [5, 6, 8], 2: [7]}. Entries before the first
     * header are dropped, and a null list gives an empty map.
     */
    static Map<Integer, List<Integer>> orderedCamIdsByDs(List<SortInfo> sortInfos) {
        Map<Integer, List<Integer>> ordered = new HashMap<>();
        List<Integer> sub = null;

        if (sortInfos == null) {
            return ordered;
        }
        for (SortInfo info : sortInfos) {
            if (info.isHeader()) {
                sub = ordered.computeIfAbsent(info.getID(), key -> new ArrayList<>());
            } else {
                if (sub != null) {
                    sub.add(info.getID());
                }
            }
        }
        return ordered;
    }

    public void setCameraProfileSetting(int camId, int profileId) {
        mSettings.profileSettings.put(camId, profileId);
        saveSettings();
    }

    @SuppressWarnings("unused")
    public int getCameraProfileSetting(int camId) {
        // A camera with no stored profile returns CAM_PROFILE_DEFAULT (-1).
        return mSettings.profileSettings.get(camId, CAM_PROFILE_DEFAULT);
    }

    public void clearCameraSettings() {
        mSettings = null;
    }

    /**
     * An empty or missing string yields a fresh model. Gson can return null or leave fields null
     * when the JSON lacks them, so each of these cases is replaced with an empty default.
     */
    private void loadSettings() {
        final String key = SynoUtils.getSerialUserKey();
        final String data = mPrefs.getString(key, "");
        if (TextUtils.isEmpty(data)) {
            mSettings = new CameraSettingsModel();
        } else {
            mSettings = new Gson().fromJson(data, CameraSettingsModel.class);

            if (mSettings == null) {
                mSettings = new CameraSettingsModel();
            }

            if (mSettings.cameraOrderedIdList == null) {
                mSettings.cameraOrderedIdList = new ArrayList<>();
            }

            if (mSettings.profileSettings == null) {
                mSettings.profileSettings = new SparseIntArray();
            }
        }
    }

    /**
     * Writes asynchronously through apply(), under the key that is current at save time.
     */
    private void saveSettings() {
        final String key = SynoUtils.getSerialUserKey();
        final String data = new Gson().toJson(mSettings);
        mPrefs.edit().putString(key, data).apply();
    }

    private class CameraSettingsModel {
        private ArrayList<SortInfo> cameraOrderedIdList;
        private SparseIntArray profileSettings;

        CameraSettingsModel() {
            cameraOrderedIdList = new ArrayList<>();
            profileSettings = new SparseIntArray();
        }
    }

    /**
     * One entry of the flat ordering, either a header carrying a group id or a camera id; equality
     * compares both the flag and the id.
     */
    public static class SortInfo {
        private final boolean mHeader;
        private final int mID;

        public SortInfo(boolean blHeader, int id) {
            mHeader = blHeader;
            mID = id;
        }

        public boolean isHeader() {
            return mHeader;
        }

        public int getID() {
            return mID;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SortInfo)) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            SortInfo info = (SortInfo)obj;
            return (info.isHeader() == mHeader && info.getID() == mID);
        }
    }
}

/*
 * Saves each camera's multiview order and visibility as one JSON map in a private preferences
 * file, keyed by an "account@host" string. The key is read once, from the "settings" preferences,
 * when the object is constructed. Writing merges the given cameras into the in-memory map and then
 * stores the whole map. Reading replaces the in-memory map with the stored one. Both methods
 * synchronize on the instance.
 */
package com.zalvono.dscam.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalvono.dscam.models.CamModel;

import java.util.HashMap;
import java.util.List;

public class CameraOrderSharedPreference {
    private SharedPreferences mPref = null;
    private Context mContext = null;
    private HashMap<Integer, MultiViewPreference> camOrderMap;
    private String hostKey;

    public CameraOrderSharedPreference(Context context) {
        mContext = context;
        mPref = mContext.getSharedPreferences("settings_cameralist", Context.MODE_PRIVATE);
        camOrderMap = new HashMap<>();
        // The key is fixed at construction, so a later change of account or address in settings is
        // not seen by this instance.
        hostKey = getPreferenceKey();
    }

    /**
     * store all camera list's order and visibility in multiview
     * */
    public synchronized void writeCameraOrderPreference(List<CamModel> cameraList) {
        for (CamModel c : cameraList) {
            MultiViewPreference mvPref = new MultiViewPreference();
            mvPref.visible = c.isSelected();
            mvPref.order = c.getSortId();
            // An existing entry for the same camera id is overwritten; cameras absent from the
            // list keep whatever entry the map already held.
            camOrderMap.put(c.getId(), mvPref);
        }
        Gson gson = new Gson();
        String jsonStr = gson.toJson(camOrderMap);
        // apply() queues the write asynchronously, so the method returns before the data reaches
        // disk.
        mPref.edit().putString(hostKey, jsonStr).apply();
    }

    /**
     * get sharedpreference with <Camera ID, Preference> format
     * */
    public synchronized HashMap<Integer, MultiViewPreference> readCameraOrderPreference() {
        String jsonStr = mPref.getString(hostKey, "EMPTY");
        Gson gson = new Gson();
        try {
            // If the stored text fails to parse, the JsonSyntaxException path below resets the map
            // to empty instead of throwing.
            camOrderMap = gson.fromJson(jsonStr, new TypeToken<HashMap<Integer, MultiViewPreference>>(){}.getType());
        } catch (JsonSyntaxException e) {
            camOrderMap = new HashMap<>();
        }
        return camOrderMap;
    }

    /**
     * @return the "account@host" key
     * */
    private String getPreferenceKey() {
        SharedPreferences pref = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String host = pref.getString("address", "");
        String account = pref.getString("account", "");
        return account + "@" + host;
    }

    public class MultiViewPreference {
        public int order;
        public boolean visible;
    }
}

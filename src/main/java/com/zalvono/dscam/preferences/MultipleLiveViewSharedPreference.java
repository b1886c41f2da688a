/*
 * Keeps the multi-camera live view settings in a private SharedPreferences file named
 * "settings_multiple": whether titles are hidden, how many cameras each view shows, and the scale
 * mode. Each setter writes one key synchronously with commit(), and each getter reads it back with
 * a default. Enum settings are stored as their int value and turned back into a constant by
 * scanning values().
 */
package com.zalvono.dscam.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class MultipleLiveViewSharedPreference {
    private SharedPreferences mPref = null;
    private Context mContext        = null;

    /**
     * Stored by count rather than ordinal, so these numbers must stay stable for saved settings to
     * map back to a constant.
     */
    public enum CAM_PER_VIEW {
        FOUR_PER_VIEW(4),
        SIX_PER_VIEW(6);

        private final int count;
        CAM_PER_VIEW(int count) {
            this.count = count;
        }
        public int toInt() {
            return count;
        }
    }

    public enum SCALE_MODE {
        FULLSCREEN(0),
        KEEPRATIO(1);

        private final int value;
        SCALE_MODE(int value) {this.value = value; }
        public int toInt() {
            return value;
        }
    }

    public MultipleLiveViewSharedPreference(Context context) {
        mContext = context;
        mPref = mContext.getSharedPreferences("settings_multiple", Context.MODE_PRIVATE);
    }

    private String PREF_HIDE_TITLE = "HIDE_TITLE";
    public void setHideTitle(boolean hide) {
        mPref.edit().putBoolean(PREF_HIDE_TITLE, hide).commit();
    }
    public boolean getHideTitle() {
        return mPref.getBoolean(PREF_HIDE_TITLE, false);
    }

    private String PREF_CAM_PER_VIEW = "CAM_PER_VIEW";
    public void setCameraPerView(CAM_PER_VIEW m) {
        mPref.edit().putInt(PREF_CAM_PER_VIEW, m.toInt()).commit();
    }
    /**
     * A missing key reads as 6, and a stored number that matches no constant, e.g. 5, also falls
     * through to SIX_PER_VIEW.
     */
    public CAM_PER_VIEW getCamerPerView() {

        int v = mPref.getInt(PREF_CAM_PER_VIEW, CAM_PER_VIEW.SIX_PER_VIEW.toInt());
        for (CAM_PER_VIEW m : CAM_PER_VIEW.values()) {
            if (v == m.toInt()) {
                return m;
            }
        }
        return CAM_PER_VIEW.SIX_PER_VIEW;
    }

    private String PREF_SCALE_MODE = "SCALE_MODE";
    public void setScaleMode(SCALE_MODE m) {
        mPref.edit().putInt(PREF_SCALE_MODE, m.toInt()).commit();
    }
    /**
     * A missing or unknown value, e.g. a stored 2, resolves to FULLSCREEN.
     */
    public SCALE_MODE getScaleMode() {
        int v = mPref.getInt(PREF_SCALE_MODE,SCALE_MODE.FULLSCREEN.toInt());
        for (SCALE_MODE m : SCALE_MODE.values()) {
            if (v == m.toInt()) {
                return m;
            }
        }
        return SCALE_MODE.FULLSCREEN;
    }
}

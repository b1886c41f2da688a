/*
 * Keeps the multi-view display settings for the current key as a single Gson JSON string in the
 * multi_view_pref preferences file. getInstance creates the singleton and reloads the settings
 * whenever the cached model is null. Each setter changes the in-memory model and then writes the
 * whole model back. clearMultiViewSettings drops only the cached copy, so the next getInstance
 * reads again from preferences. The low-fps flag lives in memory only and is never written out.
 */
package com.zalvono.dscam.preferences;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.SVSPrefUtils;

import java.util.ArrayList;

public class MultiViewSharedPreference {
    public static final int INVALID_LAYOUT_NUM = 0;

    private final String MULTI_VIEW_PREF_FILE_NAME = "multi_view_pref";

    private SharedPreferences mPrefs = null;
    private static MultiViewSharedPreference instance;
    private MultiViewSettingsModel mSettings;

    /**
     * Gson writes this model using its field names as JSON keys, so renaming a field leaves
     * previously saved values unread.
     */
    private class MultiViewSettingsModel {
        private ArrayList<Integer> selectedIds;
        private ArrayList<Integer> unselectedIds;
        private int layoutNum;
        private boolean isShowInfoBar;
        private boolean isFixAspectRatio;
        MultiViewSettingsModel (){
            selectedIds = new ArrayList<>();
            unselectedIds = new ArrayList<>();
            layoutNum = INVALID_LAYOUT_NUM;
            isShowInfoBar = DEF_SHOW_INFO_BAR;
            isFixAspectRatio = DEF_FIX_ASPECT_RATIO;
        }
    }

    private final boolean DEF_SHOW_INFO_BAR = true;
    private final boolean DEF_FIX_ASPECT_RATIO = true;

    private boolean mIsLowFpsDisplayed = false;

    public static MultiViewSharedPreference getInstance() {
        if (instance == null) {
            synchronized (MultiViewSharedPreference.class) {
                if (instance == null) {
                    instance = new MultiViewSharedPreference();
                }
            }
        }

        // This check sits outside the lock and runs on every call, so a model nulled by
        // clearMultiViewSettings is reloaded here.
        if (instance.mSettings == null)
            instance.loadSettings();
        return instance;
    }

    private MultiViewSharedPreference() {
        mPrefs = PrefUtils.getSharedPreferences(MULTI_VIEW_PREF_FILE_NAME);
        SVSPrefUtils.registerPreferenceChangeListener(mPrefs, MULTI_VIEW_PREF_FILE_NAME);
    }

    /**
     * Every setter and getter dereferences mSettings, so after clearMultiViewSettings, call
     * getInstance again before using them.
     */
    public void setLayoutNum(int num) {
        mSettings.layoutNum = num;
        saveSettings();
    }

    public void setIsShowInfoBar(boolean isShow) {
        mSettings.isShowInfoBar = isShow;
        saveSettings();
    }

    public void setIsFixAspectRatio(boolean isFix) {
        mSettings.isFixAspectRatio = isFix;
        saveSettings();
    }

    /**
     * The caller's list is kept by reference; later changes to it reach storage only on the next
     * save.
     */
    public void setMultiViewSelectedIds(ArrayList<Integer> ids) {
        mSettings.selectedIds = ids;
        saveSettings();
    }

    public void setMultiViewUnselectedIds(ArrayList<Integer> ids) {
        mSettings.unselectedIds = ids;
        saveSettings();
    }

    /**
     * Unlike the other setters, this does not call saveSettings, so the value is lost when the
     * process ends.
     */
    public void setIsLowFpsDisplayed(boolean isDisplayed) {
        mIsLowFpsDisplayed = isDisplayed;
    }

    public int getLayoutNum() {
        return mSettings.layoutNum;
    }

    public boolean getIsShowInfoBar() {
        return mSettings.isShowInfoBar;
    }

    public boolean getIsFixAspectRatio() {
        return mSettings.isFixAspectRatio;
    }

    public ArrayList<Integer> getMultiViewSelectedIds() {
        return mSettings.selectedIds;
    }

    public ArrayList<Integer> getMultiViewUnselectedIds() {
        return mSettings.unselectedIds;
    }

    public boolean getIsLowFpsDisplayed() {
        return mIsLowFpsDisplayed;
    }

    public void clearMultiViewSettings() {
        // Leaves the stored JSON in place, so clearing does not erase saved settings.
        mSettings = null;
        mIsLowFpsDisplayed = false;
    }

    private void loadSettings() {
        Gson gson = new Gson();
        // The key is fetched again on every load and save, so settings saved under one key are not
        // seen under another.
        String json = mPrefs.getString(SynoUtils.getSerialUserKey(), "");
        // A missing or empty value gives defaults: layoutNum 0 (INVALID_LAYOUT_NUM), both flags
        // true, and both id lists empty.
        if (TextUtils.isEmpty(json))
            mSettings = new MultiViewSettingsModel();
        else
            mSettings = gson.fromJson(json, MultiViewSettingsModel.class);
    }

    private void saveSettings() {
        Gson gson = new Gson();
        String json = gson.toJson(mSettings);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        mPrefs.edit().putString(SynoUtils.getSerialUserKey(), json).apply();
    }
}

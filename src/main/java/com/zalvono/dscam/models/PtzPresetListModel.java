/*
 * Holds the process-wide list of PTZ presets, the total count reported for them, and a querying
 * flag, all reached through the getInstance singleton. Changes to the list and to the flag are
 * announced by posting an EventType value on the BusProvider bus for listeners to reread.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.recording.BusProvider;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.LogUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PtzPresetListModel extends BasicModel implements TagName {
    public enum EventType {
        IS_QUERYING,
        PRESETS,
    }

    /**
     * getPresetList hands out this list itself, so callers see and can change the live contents.
     */
    private final ArrayList<PtzPresetModel> presetList = new ArrayList<>();
    private int total;
    private boolean isQuerying;
    private static PtzPresetListModel instance;

    public PtzPresetListModel() {
    }

    public ArrayList<PtzPresetModel> getPresetList() {
        return presetList;
    }

    /**
     * An offset of 0 clears the list first. An offset beyond the current size makes addAll throw,
     * which is logged, but the sort and the event still run.
     */
    public void appendSubPresetList(List<PtzPresetModel> newValue, int offset) {
        if (offset == 0) { // Reset preset list on first entry
            presetList.clear();
        }
        try {
            presetList.addAll(offset, newValue);
        } catch (Exception e) {
            LogUtility.e(getTagName(), "Preset list add all failed Exception", e);
        }
        // Sorts the whole list by name after each page, so the order no longer matches the page
        // offsets. Every name must be non-null for compareTo.
        Collections.sort(presetList, (left_preset, right_preset) -> left_preset.getName().compareTo(right_preset.getName()));
        BusProvider.getInstance().post(EventType.PRESETS);
    }

    public boolean isQuerying() {
        return isQuerying;
    }

    public void setQuerying(boolean isQuerying) {
        // Posts IS_QUERYING only when the value actually changes.
        if (this.isQuerying != isQuerying) {
            this.isQuerying = isQuerying;
            BusProvider.getInstance().post(EventType.IS_QUERYING);
        }
    }

    /**
     * Unlike appending, resetting posts no event.
     */
    public void resetPresetList() {
        presetList.clear();
        total = 0;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Created on first call and then shared by every caller.
     */
    public static PtzPresetListModel getInstance() {
        if (instance == null) {
            instance = new PtzPresetListModel();
        }
        return instance;
    }

    public static class PtzPresetModel {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}

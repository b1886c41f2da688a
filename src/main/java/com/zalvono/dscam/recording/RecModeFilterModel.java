/*
 * Holds one recording-mode option for a filter window: its mode id, the string resource for its
 * label, and whether it is checked.
 */
package com.zalvono.dscam.recording;

/**
 * Model for recording mode in recording filter window.
 */

public class RecModeFilterModel {
    private int recModeId;
    /**
     * A string resource id, resolved to text by whoever shows the option.
     */
    private int nameResId;
    private boolean isChecked;

    public int getRecModeId() {
        return recModeId;
    }

    public void setRecModeId(int recModeId) {
        this.recModeId = recModeId;
    }

    public int getNameResId() {
        return nameResId;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}

/*
 * Holds one recording-mode filter entry: its mode id, the string resource for its label, and
 * whether it is selected. The filter list reads all three values when it draws each row.
 */
package com.zalvono.dscam.recording;

public class RecPageModeFilterModel {

    private int recModeId;

    private int nameResId;

    private boolean isChecked;

    public int getRecModeId() {
        return recModeId;
    }

    public void setRecModeId(int aRecModeId) {
        this.recModeId = aRecModeId;
    }

    public int getNameResId() {
        return nameResId;
    }

    public void setNameResId(int aNameResId) {
        this.nameResId = aNameResId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean aChecked) {
        this.isChecked = aChecked;
    }

}

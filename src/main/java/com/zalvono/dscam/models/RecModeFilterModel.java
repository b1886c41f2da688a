/*
 * One entry of the recording-mode filter, made of a mode id, a string resource id for its label
 * and a checked flag; EventFilterModel.resetRecModeList creates each entry checked.
 */
package com.zalvono.dscam.models;

public class RecModeFilterModel {
    private int recModeId;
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

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}

/*
 * Holds one filterable source entry: its name, source type, group and server ids, and whether it
 * is checked.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.misc.Common;

public class SourceFilterModel {
    private String name;
    private Common.SourceType sourceType;
    private int groupId;
    private int serverId;
    /**
     * Fields keep Java defaults until set: the ids are zero, the flag is false and name and type
     * are null.
     */
    private boolean isChecked;

    public Common.SourceType getSourceType() { return sourceType; }

    /**
     * This setter returns nothing, so it cannot be chained.
     */
    public void setSourceType(Common.SourceType type) { this.sourceType = type; }

    public String getName() { return name; }

    /**
     * The other setters return this so calls can be chained.
     */
    public SourceFilterModel setName(String name) {
        this.name = name;
        return this;
    }

    public int getServerId() { return serverId; }

    public SourceFilterModel setServerId(int id) {
        this.serverId = id;
        return this;
    }

    public int getGroupId() { return groupId; }

    public SourceFilterModel setGroupId(int id) {
        this.groupId = id;
        return this;
    }

    public boolean isChecked() { return isChecked; }

    public SourceFilterModel setChecked(boolean checked) {
        this.isChecked = checked;
        return this;
    }
}

/*
 * Holds the values that pick a recording to play back: event type, record, mount and arch ids, set
 * in a constructor and read through getters.
 */
package com.zalvono.dscam.synoplayer;

public class SynoPlayerRecPlayConfig {
    private int mEventType;
    private int mRecordId;
    private int mMountId;
    private int mArchId;

    public SynoPlayerRecPlayConfig(int evType, int recId, int mntId, int archId) {
        mEventType = evType;
        mRecordId = recId;
        mMountId = mntId;
        mArchId = archId;
    }

    /**
     * All four values default to 0.
     */
    public SynoPlayerRecPlayConfig() {
        mEventType = 0;
        mRecordId = 0;
        mMountId = 0;
        mArchId = 0;
    }

    public int getEventType() {
        return mEventType;
    }

    public int getRecordId() {
        return mRecordId;
    }

    public int getMountId() { return mMountId; }

    public int getArchId() { return mArchId; }
}

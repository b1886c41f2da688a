/*
 * Holds the snapshot list filter: a time range, a lock status and a keyword, each defaulting to
 * zero or empty. The filter counts as active when any field differs from its default. clone makes
 * the copy the filter screen edits, and isTheSameValue compares that copy back field by field.
 */
package com.zalvono.dscam.snapshot;

public class SnapshotFilterModel implements Cloneable {
    private static final int DEF_TIME = 0;
    private static final String DEF_KEYWORD = "";
    private static final int DEF_LOCK_STS = 0;

    public int mFrom = DEF_TIME;
    public int mTo = DEF_TIME;
    public int mLock = DEF_LOCK_STS;
    public String mStrKeyword = DEF_KEYWORD;

    public SnapshotFilterModel(){
        reset();
    }

    @Override
    public SnapshotFilterModel clone() throws CloneNotSupportedException{
        return (SnapshotFilterModel)super.clone();
    }

    public boolean isTheSameValue(SnapshotFilterModel otr){
        // Calls equals on this model's keyword, so a null mStrKeyword here throws
        // NullPointerException.
        return (mFrom == otr.mFrom) && (mTo == otr.mTo) && (mLock == otr.mLock) && (mStrKeyword.equals(otr.mStrKeyword));
    }

    public void reset(){
        mFrom = DEF_TIME;
        mTo = DEF_TIME;
        mLock = DEF_LOCK_STS;
        mStrKeyword = DEF_KEYWORD;
    }

    public boolean isOnFilter(){
        return (mFrom != DEF_TIME) || (mTo != DEF_TIME) ||
                (mLock != DEF_LOCK_STS) || (!DEF_KEYWORD.equals(mStrKeyword));
    }

    public boolean isFilterByLockSts(){
        return (mLock != DEF_LOCK_STS);
    }
}

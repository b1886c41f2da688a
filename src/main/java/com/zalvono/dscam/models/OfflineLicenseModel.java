/*
 * Pairs an OfflineLicenseData with a SwipeModel id drawn from two static counters shared by every
 * instance, so item ids and section ids never overlap. resetId and resetSectionId restart the
 * counters; without them ids keep growing across list rebuilds.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.offlinelicense.OfflineLicenseData;

import java.util.Date;

public class OfflineLicenseModel extends SwipeModel<OfflineLicenseData>{
    private static int id = 0;
    private static int sectionId = 0;
    private Date mCreateDate;

    static void resetId(){
        id = 0;
    }

    static void resetSectionId(){
        sectionId = 0;
    }
    public OfflineLicenseModel(OfflineLicenseData data, Boolean isEvent) {
        super(data, nextId(isEvent), isEvent);
    }

    // Section headers count down from -1, items count up from 0
    private static int nextId(Boolean isEvent) {
        // Pre-decrement makes headers start at -1 rather than 0. Example: after both resets, three
        // items and two headers get 0, 1, 2 and -1, -2.
        return isEvent ? --sectionId : id++;
    }

    public void setCreateDate(Date creatTime){
        mCreateDate = creatTime;
    }

    /**
     * The constructor does not set this from the data's own create date, so it stays null until
     * setCreateDate is called.
     */
    public Date getCreateDate(){
        return mCreateDate;
    }
}

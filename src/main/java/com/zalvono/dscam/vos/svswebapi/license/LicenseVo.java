/*
 * One license record: the id and owner DS id come from the constructor, while the key, expiry,
 * flags and quota keep Java defaults unless written from outside this code.
 */
package com.zalvono.dscam.vos.svswebapi.license;

import com.zalvono.dscam.vos.BasicVo;

import java.util.Date;

public class LicenseVo extends BasicVo {
    private int id;
    private String key;
    private long expired_date;
    private boolean isExpired;
    private boolean isMigrated;
    private int quota;
    private int ownerDsId;

    public LicenseVo(int id, int ownerDsId) {
        this.id = id;
        this.ownerDsId = ownerDsId;
    }

    public Date getExpiredDate() {
        // expired_date is in seconds, and multiplying by 1000 as a long gives milliseconds, so
        // 86400 yields a Date one day after the epoch; each call builds a new Date.
        return new Date(this.expired_date * 1000L);
    }

    //accessor
    public int getId() {
        return this.id;
    }

    public String getKey() {
        return this.key;
    }

    public boolean getIsExpired() {
        return this.isExpired;
    }

    public boolean getIsMigrated() {
        return this.isMigrated;
    }

    public int getOwnerDsId() {
        return this.ownerDsId;
    }

    public int getQuota() {
        return this.quota;
    }


}

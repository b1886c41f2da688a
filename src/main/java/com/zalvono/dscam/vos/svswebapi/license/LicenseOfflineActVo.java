/*
 * Response object for offline license activation that keeps its fields directly rather than under
 * a data member: an encData string, an error code, an int timestamp, a blocked flag and a map of
 * String keys to Integer values.
 */
package com.zalvono.dscam.vos.svswebapi.license;

import com.zalvono.dscam.vos.BasicVo;

import java.util.Map;

public class LicenseOfflineActVo extends BasicVo {
    private String encData;
    private int error_code;
    private int timestamp;
    private boolean has_blocked;
    private Map<String, Integer> checkList;

    public LicenseOfflineActVo() {
    }

    public int getTimestamp() {
        return this.timestamp;
    }

    public int getErrorCode() {
        return this.error_code;
    }

    public boolean isBlocked() {
        return this.has_blocked;
    }

    public String getEncData() {
        return this.encData;
    }

    public Map<String, Integer> getCheckList() {
        return this.checkList;
    }
}

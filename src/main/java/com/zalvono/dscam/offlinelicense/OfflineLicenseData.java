/*
 * A plain mutable record of one offline license entry: two dates, connection account details,
 * device model and serial, key strings, an add-or-delete operation, quota, seed, an encrypted data
 * string and an import state. Values move in and out only through the paired getters and setters,
 * with no checks or derived values, so each reference field stays null and each int stays 0 until
 * it is set.
 */
package com.zalvono.dscam.offlinelicense;

import java.util.Date;

public class OfflineLicenseData {
    public enum OPERATION{
        ADD,
        DEL
    };
    public enum STATE{
        IMPORTING,
        IMPORTED,
        CANCELED,
        INCOMPATIBLE
    };
    /**
     * Date is mutable and the getters and setters pass the same object through, so changing a
     * returned Date changes this record too.
     */
    private Date mCreateDate;
    private Date mActionDate;
    private String mIP;
    private String mAccount;
    private String mPassword;
    private String mModel;
    private String mSerialNo;
    /**
     * The array is stored and returned by reference, so the caller and this record share its
     * elements.
     */
    private String[] mKey;
    private OPERATION mOperation;
    private int mQuota;
    private int mSeed;
    private String mEncData;
    /**
     * Null until setState runs; no transition between states is enforced here.
     */
    private STATE mState;

    public STATE getState() {
        return mState;
    }

    public OPERATION getOperation() {
        return mOperation;
    }

    public Date getCreateDate() {
        return mCreateDate;
    }

    public Date getActionDate() {
        return mActionDate;
    }

    public String getIP() {
        return mIP;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getModel() {
        return mModel;
    }

    public String getSerialNo() {
        return mSerialNo;
    }

    public String[] getKey() {
        return mKey;
    }

    public int getQuota() {
        return mQuota;
    }

    public int getSeed() {
        return mSeed;
    }

    public String getEncData() {
        return mEncData;
    }

    public void setState(STATE state) {
        this.mState = state;
    }

    public void setOperation(OPERATION operation) {
        this.mOperation = operation;
    }

    public void setCreateDate(Date mCreateDate) {
        this.mCreateDate = mCreateDate;
    }

    public void setActionDate(Date mActionDate) {
        this.mActionDate = mActionDate;
    }

    public void setIP(String mIP) {
        this.mIP = mIP;
    }

    public void setAccount(String mAccount) {
        this.mAccount = mAccount;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public void setModel(String mModel) {
        this.mModel = mModel;
    }

    public void setSerialNo(String mSerialNo) {
        this.mSerialNo = mSerialNo;
    }

    public void setKey(String[] mKey) {
        this.mKey = mKey;
    }

    public void setQuota(int mQuota) {
        this.mQuota = mQuota;
    }

    public void setSeed(int mSeed) {
        this.mSeed = mSeed;
    }

    public void setEncData(String mEncData) {
        this.mEncData = mEncData;
    }
}

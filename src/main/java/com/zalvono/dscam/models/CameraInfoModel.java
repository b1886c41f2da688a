/*
 * Holds the details of one camera in a single shared instance: name, address, owning server id,
 * status, brand, model, PTZ abilities, video format and door lock. Some setters post an EventType
 * constant on the bus when they change a value. Listeners registered through
 * BasicModel.addListener receive the constant and then read the new value from the getters. Not
 * every setter posts: the PTZ flags, preset number, audio-out and door-lock setters only store
 * their value.
 */
package com.zalvono.dscam.models;

import android.text.TextUtils;

import com.zalvono.dscam.recording.BusProvider;

public class CameraInfoModel extends BasicModel {

    /**
     * These constants are the bus events themselves; each one names the field that changed.
     */
    public static enum EventType {
        NAME,
        IP,
        OWNER_DS_ID,
        STATUS,
        STATUS_FLAG,
        BRAND,
        MODEL,
        PTZ,
        VIDEO_FORMAT,
    }

    public static enum PtzCapability {
        DONT_SUPPORT(0),
        STEP(1),
        CONTINUOUS(2)
        ;

        private final int id;

        PtzCapability(int id) {
            this.id = id;
        }

        /**
         * Maps a numeric id to its constant; for example 2 gives CONTINUOUS, while an unknown id
         * such as 7 falls back to DONT_SUPPORT instead of returning null.
         */
        public static PtzCapability fromId(int id) {
            for (PtzCapability capability : PtzCapability.values()) {
                if (capability.id == id) {
                    return capability;
                }
            }

            return DONT_SUPPORT;
        }
    }

    /**
     * Created lazily by getInstance and shared by every caller for the life of the process.
     */
    private static CameraInfoModel instance;
    private EventType eventType;


    private String name;
    private String ip;
    /**
     * Starts at -1 and is not touched by reset, so it keeps its last value across resets.
     */
    private int ownerDsId = -1;
    private int status_flags = 0;
    private int camStatus = 0;
    private String brand;
    private String model;
    private boolean ptzAutoFocus;
    private boolean ptzObjectTracking;
    private int ptzAutoPanType;
    /**
     * All three PTZ capabilities default to STEP, so supportPTZ() returns true until a setter
     * marks each of them DONT_SUPPORT.
     */
    private PtzCapability ptzDir = PtzCapability.STEP;
    private PtzCapability ptzHome = PtzCapability.STEP;
    private PtzCapability ptzZoom = PtzCapability.STEP;
    private String ptzString;
    private int presetNumber = 0;
    private String videoFormat;
    private boolean audioOut = false;
    private int doorLock = 0;

    public EventType getEventType() {
        return this.eventType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // TextUtils.equals treats two nulls as equal, so setting null twice posts only once, and
        // no event is posted when the value is unchanged.
        if (!TextUtils.equals(this.name, name)) {
            this.name = name;
            BusProvider.getInstance().post(EventType.NAME);
        }
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        if (!TextUtils.equals(this.ip, ip)) {
            this.ip = ip;
            BusProvider.getInstance().post(EventType.IP);
        }
    }

    public int getOwnerDsId() {
        return ownerDsId;
    }

    public void setOwnerDsId(int ownerDsId) {
        // Unlike the other identity setters, this posts OWNER_DS_ID on every call, even when the
        // id is the same.
        this.ownerDsId = ownerDsId;
        BusProvider.getInstance().post(EventType.OWNER_DS_ID);
    }

    public int getStatusflags() {
        return status_flags;
    }

    public void setStatusflags(int status_flags) {
        // Only a changed flag value posts STATUS_FLAG; repeating the current value is silent.
        if (status_flags != this.status_flags){
            this.status_flags = status_flags;
            BusProvider.getInstance().post(EventType.STATUS_FLAG);
        }
    }

    @Deprecated
    public int getCamStatus() {
        return camStatus;
    }

    public void setCamStatus(int camStatus) {
        if (camStatus != this.camStatus) {
            this.camStatus = camStatus;
            BusProvider.getInstance().post(EventType.STATUS);
        }
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        if (!TextUtils.equals(this.brand, brand)) {
            this.brand = brand;
            BusProvider.getInstance().post(EventType.BRAND);
        }
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        if (!TextUtils.equals(this.model, model)) {
            this.model = model;
            BusProvider.getInstance().post(EventType.MODEL);
        }
    }

    public boolean getPtzAutoFocus() {
        return ptzAutoFocus;
    }

    public void setPtzAutoFocus(boolean ptzAutoFocus) {
        this.ptzAutoFocus = ptzAutoFocus;
    }

    public boolean getPtzObjectTracking() {
        return ptzObjectTracking;
    }

    public void setPtzObjectTracking(boolean ptzObjectTracking) {
        this.ptzObjectTracking = ptzObjectTracking;
    }

    public int getPtzAutoPanType() {
        return ptzAutoPanType;
    }

    public void setPtzAutoPanType(int ptzAutoPanType) {
        this.ptzAutoPanType = ptzAutoPanType;
    }

    public PtzCapability getPtzDir() {
        return ptzDir;
    }

    public void setPtzDir(PtzCapability ptzDir) {
        this.ptzDir = ptzDir;
    }

    public PtzCapability getPtzHome() {
        return ptzHome;
    }

    public void setPtzHome(PtzCapability ptzHome) {
        this.ptzHome = ptzHome;
    }

    public PtzCapability getPtzZoom() {
        return ptzZoom;
    }

    public void setPtzZoom(PtzCapability ptzZoom) {
        this.ptzZoom = ptzZoom;
    }

    public String getPtzString() {
        return ptzString;
    }

    public void setPtzString(String ptzString) {
        this.ptzString = ptzString;
        // Posts PTZ on every call without comparing to the old string.
        BusProvider.getInstance().post(EventType.PTZ);
    }

    public int getPresetNumber() {
        return presetNumber;
    }

    public void setPresetNumber(int presetNumber) {
        this.presetNumber = presetNumber;
    }

    public String getVideoFormat() {
        return videoFormat;
    }

    public void setVideoFormat(String videoFormat) {
        if (!TextUtils.equals(this.videoFormat, videoFormat)) {
            this.videoFormat = videoFormat;
            BusProvider.getInstance().post(EventType.VIDEO_FORMAT);
        }
    }

    public boolean getAudioOut() {
        return audioOut;
    }

    public void setAudioOut(boolean audioOut) {
        this.audioOut = audioOut;
    }

    /**
     * True when at least one of direction, home or zoom is supported; all three must be
     * DONT_SUPPORT for false.
     */
    public boolean supportPTZ() {
        return (PtzCapability.DONT_SUPPORT != this.getPtzDir())
                || (PtzCapability.DONT_SUPPORT != this.getPtzHome())
                || (PtzCapability.DONT_SUPPORT != this.getPtzZoom());
    }

    public void setDoorLock(int doorLock) {
        this.doorLock = doorLock;
    }

    public boolean supportDoorLock() {
        // Any positive value counts as a door lock; 0, the default and reset value, and negatives
        // mean none.
        return this.doorLock > 0;
    }

    /**
     * Clears identity, status, PTZ string, video format and door lock without posting any events.
     * It leaves ownerDsId, the PTZ capabilities and flags, the preset number and audioOut
     * unchanged.
     */
    public void reset() {
        this.name = null;
        this.ip = null;
        this.camStatus = 0;
        this.status_flags = 0;
        this.brand = null;
        this.model = null;
        this.ptzString = null;
        this.videoFormat = null;
        this.doorLock = 0;
    }

    public static CameraInfoModel getInstance() {
        if (instance == null) {
            instance = new CameraInfoModel();
        }
        return instance;
    }
}

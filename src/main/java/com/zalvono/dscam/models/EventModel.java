/*
 * Serializable value object for one recorded event: camera and server ids, size, frame count,
 * start and stop times, status, mode and video codec, each set through a plain setter. Only
 * setVideoCodec transforms its input.
 */
package com.zalvono.dscam.models;

import java.io.Serializable;
import java.util.Locale;

public class EventModel implements Serializable {

    /**
     * Fixed, so serialized objects stay readable across builds as long as the fields remain
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public enum EventStatus {
        RECORDED,
        RECORDING,
        LOCKED,
    }

    private int cameraId;
    private double eventSize;
    private long frameCount;
    private String id;
    private long idOnRecServer;
    private int mountId;
    private int dsId;
    /**
     * Holds -1 until setMode is called.
     */
    private int mode = -1;
    private long startTime;
    private int status;
    private long stopTime;
    private String videoCodec;

    /* Setters & Getters */

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public double getEventSize() {
        return eventSize;
    }

    public void setEventSize(double eventSize) {
        this.eventSize = eventSize;
    }

    public long getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(long frameCount) {
        this.frameCount = frameCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getIdOnRecServer() {
        return idOnRecServer;
    }

    public void setIdOnRecServer(long idOnRecServer) {
        this.idOnRecServer = idOnRecServer;
    }

    public int getMountId() {
        return mountId;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public int getDsId() {
        return dsId;
    }

    public void setDsId(int dsId) {
        this.dsId = dsId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    /**
     * A value equal to hls in any letter case becomes H.264, and the result is then upper-cased,
     * so h264 gives H264 and HLS gives H.264. Upper-casing follows the device's default locale,
     * and a null argument throws NullPointerException.
     */
    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec.equalsIgnoreCase("hls") ? "H.264" : videoCodec;
        this.videoCodec = this.videoCodec.toUpperCase(Locale.getDefault());
    }
}

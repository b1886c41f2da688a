/*
 * Describes one recorded event: camera and server ids, size and frame count, start and stop times,
 * status, codec, a snapshot string and a file name. Every member is a getter except setStatus,
 * which makes status the only field that can change after the object is filled.
 */
package com.zalvono.dscam.vos.svswebapi.event;

public class SrvEventVo {
	private int cameraId;
	private int camIdOnRecServer;
	private double eventSize;
	private long frameCount;
	private String id;
	private int idOnRecServer;
	private int mountId;
	private int archId;
	private int dsId;
	private int mode;
	private long startTime;
	private int status;
	private long stopTime;
	private String videoCodec;
	private String snapshot_medium;
	private String name;

	public int getCameraId() {return cameraId;}
	/**
	 * Returns the camera id on the recording server, which is kept apart from cameraId.
	 */
	public int getCameraIdOnRecServer() {return camIdOnRecServer;}
	public double getEventSize() {return eventSize;}
	public long getFrameCount() {return frameCount;}
	public String getId() {return id;}
	public int getIdOnRecServer() {return idOnRecServer;}
	public int getMountId() { return mountId; }
	public int getArchId() { return archId; }
	public int getDsId() {return dsId;}
	public int getMode() {return mode;}
	public long getStartTime() {return startTime;}
	public int getStatus() {return status;}
	public void setStatus(int status) {this.status = status;}
	public long getStopTime() {return stopTime;}
	public String getVideoCodec() { return videoCodec; }
	/**
	 * Returns the snapshot_medium field under a different name.
	 */
	public String getSnapshotBase64() {return snapshot_medium;}
    /**
     * Returns the name field.
     */
    public String getFileName() {return name;}

}

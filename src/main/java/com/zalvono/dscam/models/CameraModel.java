/*
 * Wraps one SrvCameraVo for list display, or stands in as a section header with no camera data,
 * and adds client-side state: a snapshot bitmap, sort order, a checked flag and PTZ and video
 * capability holders. Most getters pass straight through to the wrapped camera record, and
 * setStatus and setRecStatus write back into it as raw codes taken from the Common enums. Section
 * headers draw ids from a shared static counter, camera models reuse the camera id, and equality
 * compares only those ids.
 */
package com.zalvono.dscam.models;

import android.graphics.Bitmap;

import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.vos.svswebapi.camera.SrvCameraVo;

import java.io.Serializable;

public class CameraModel extends SwipeModel<SrvCameraVo>{
	/**
	 * Marked transient, so Java serialization of the model leaves the bitmap out.
	 */
	private transient Bitmap snapshot = null;
	/**
	 * Starts at -100 until a caller assigns a position through setSortId.
	 */
	private int sortId = -100;
	/**
	 * New models start checked.
	 */
	private boolean isChecked = true;
	private boolean isStartExternalRec;
	private boolean isStartTwoWayAudio;
	private PtzInfo ptzInfo;
	private VideoInfo videoInfo;
	
	/**
	 * Shared by all instances; each section constructor decrements it before use, so headers get
	 * ids -1, -2, -3 and so on and never reuse one within a process run.
	 */
	private static int sectionId = 0;
	
	public static class PtzInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private boolean continuousPtz;
		private boolean pan;
		private boolean tilt;
		private boolean zoom;
		
		/**
		 * All four capabilities start unsupported until the setters mark them.
		 */
		public PtzInfo() {
			continuousPtz = pan = tilt = zoom = false;
		}
		
		public boolean supportContinuousPtz() {
			return continuousPtz;
		}
		
		public void setContinuousPtz(boolean continuousPtz) {
			this.continuousPtz = continuousPtz;
		}
		
		public boolean supportPan() {
			return pan;
		}
		
		public void setPan(boolean pan) {
			this.pan = pan;
		}
		
		public boolean supportTilt() {
			return tilt;
		}
		
		public void setTilt(boolean tilt) {
			this.tilt = tilt;
		}
		
		public boolean supportZoom() {
			return zoom;
		}
		
		public void setZoom(boolean zoom) {
			this.zoom = zoom;
		}
	}
	
	public static class VideoInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private String videoCodec;
		private String audioCodec;
		private boolean blHasAudio;
		private boolean blMute;
		
		public String getVideoCodec() {
			return videoCodec;
		}
		public void setVideoCodec(String videoCodec) {
			this.videoCodec = videoCodec;
		}
		public String getAudioCodec() {
			return audioCodec;
		}
		public void setAudioCodec(String audioCodec) {
			this.audioCodec = audioCodec;
		}
		public void setHasAudio(boolean blHasAudio) {
			this.blHasAudio = blHasAudio;
		}
		public boolean getHasAudio() {
			return blHasAudio;
		}
		public void setMute(boolean blMute) {
			this.blMute = blMute;
		}
		public boolean getMute() {
			return blMute;
		}
	}
	
	public CameraModel(boolean isSection) {
        // Passes null as the wrapped data along with the next section id.
        super(null, --sectionId, isSection);
    }
    
	public CameraModel(SrvCameraVo cameraVo) {
		// Uses the server camera id as the model id; cameraVo must be non-null because getId() is
		// called on it here.
		super(cameraVo, cameraVo.getId(), false);
	}
	
	public Bitmap getSnapshot() {
		return snapshot;
	}
	
	public void setSnapshot(Bitmap bitmap) {
		snapshot = bitmap;
	}
	
	public int getSortId() {
		return sortId;
	}
	
	public void setSortId(int id) {
		sortId = id;
	}
	
	public int getCamStatus() {
		return getData().getCamStatus();
	}
	
	public Common.CameraStatus getStatus() {
		return getData().getStatus();
	}
	
	public void setStatus(Common.CameraStatus status) {
		// Stores the enum's numeric type code in the camera record, not the enum itself.
		getData().setStatus(status.getType());
		
	}
	
	public String getVendor() {
		// Returns an empty string when the additional block or its device entry is absent;
		// otherwise it returns whatever the device entry reports.
		String vendor = "";
		if(null != getData().getAdditional()) {
			if(null != getData().getAdditional().getDevice()) {
				vendor = getData().getAdditional().getDevice().getVendor();
			}
		}
		return vendor;
	}

	public String getModel() {
		String model = "";
		if(null != getData().getAdditional()) {
			if(null != getData().getAdditional().getDevice()) {
				model = getData().getAdditional().getDevice().getModel();
			}
		}
		return model;
	}
	
	public VideoInfo getVideoInfo() {
		return videoInfo;
	}
	
	public void setVideoInfo(VideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}
	
	public String getHost() {
		return getData().getHost();
	}

	public int getCamIdOnHost() {
		return getData().getId();
	}
	
	public int getCamIdOnRecServer() {
		return getData().getCamIdOnRecServer();
	}
	
	public String getName() {
		return getData().getName();
	}
	
	public int getOwnerDsId() {
		return getData().getOwnerDsId();
	}
	
	public Common.CameraRecStatus getRecStatus() {
		return getData().getRecStatus();
	}
	
	public void setRecStatus(Common.CameraRecStatus status) {
		// Stores the enum's value code in the record, the same pattern as setStatus.
		getData().setRecStatus(status.getValue());
	}
	
	public int getStatusflags() {
		return getData().getStatusflags();
	}
	
	public int getPrivilege() {
		return getData().getPrivilege();
	}
	
	public boolean isRecording() {
		// True only when the status is NORMAL and the recording status is anything other than
		// NOT_REC_NOW; a camera in any other status reads as not recording, whatever its rec
		// status.
		return ((Common.CameraStatus.NORMAL == getStatus()) && (Common.CameraRecStatus.NOT_REC_NOW != getRecStatus()));
	}
	
	public LiveViewMode getCamMobileLiveMode() {
		// A stored mode of 0 maps to LIVE_VIEW_FROM_DS; any other value, for example 1 or 2, maps
		// to LIVE_VIEW_FROM_CAM.
		return (0 == getData().getCamMobileLiveMode()) ? LiveViewMode.LIVE_VIEW_FROM_DS : LiveViewMode.LIVE_VIEW_FROM_CAM;
	}
	
	public boolean getEnableMulticastMobile() {
		return getData().getEnableMulticastMobile();
	}
	
	public boolean getForceEnableMulticast() {
		return getData().getForceEnableMulticast();
	}
	
	public String getCamPath() {
		return getData().getCamPath();
	}

	public int getDoorbellNum() {
		return getData().getDoorbellNum();
	}

	public int getDoorLock() {
		return getData().getDoorLock();
	}
		
	public int getDONum() {
		return getData().getDONum();
	}
	
	public boolean getLedCap() {
		return getData().getLedCap();
	}
	
	public boolean getWiperCap() {
		return getData().getWiperCap();
	}
	
	@Override
	public boolean equals(Object camModel) {
		// Equal when the other object is a CameraModel with the same id, whatever its data and
		// client state; null and other types compare unequal.
		return (camModel instanceof CameraModel) && (((CameraModel)camModel).getId() == getId());
	}
	
	public PtzInfo getPtzInfo() {
		return ptzInfo;
	}
	
	public void setPtzInfo(PtzInfo ptzInfo) {
		this.ptzInfo = ptzInfo;
	}
	
	public boolean isStartExternalRec() {
		return isStartExternalRec;
	}

	public void setStartExternalRec(boolean isStartExternalRec) {
		this.isStartExternalRec = isStartExternalRec;
	}
	
	public boolean isStartTwoWayAudio() {
		return isStartTwoWayAudio;
	}

	public void setStartTwoWayAudio(boolean isStartTwoWayAudio) {
		this.isStartTwoWayAudio = isStartTwoWayAudio;
	}
	
	public boolean isChecked() {
		return isChecked;
	}
	
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	public String getResolution() {
		return this.getData().getResolution();
	}
	
	public enum LiveViewMode {
		LIVE_VIEW_FROM_DS,
		LIVE_VIEW_FROM_CAM
	}
}

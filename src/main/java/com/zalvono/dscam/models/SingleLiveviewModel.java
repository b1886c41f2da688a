/*
 * Holds the state of the single live view screen in one lazily created shared instance and
 * announces changes as EventType values on the BusProvider bus. The URL setters and setLoading
 * post only when the value differs, while setRecording and setStartExternalRec post on every call.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.recording.BusProvider;
import com.zalvono.svslib.core.define.CamDefine;

public class SingleLiveviewModel extends BasicModel {
	public static enum EventType { VIDEO_URL, AUDIO_URL, SUCCESS, FAILED, IS_LOADING, IS_RECORDING, IS_START_EXTERNAL_REC };
	
	private static SingleLiveviewModel instance = null;
	
	private CamDefine.VideoType videoType;
	private EventType eventType;
	private String videoUrl;
	private String audioUrl;
	private boolean isLoading;
	private boolean isRecording;
	private boolean isStartExternalRec;
	
	/**
	 * The video type starts as UNKNOWN; setVideoType changes it without posting any event.
	 */
	public SingleLiveviewModel() {
		videoType = CamDefine.VideoType.UNKNOWN;
	}
	
	public EventType getEventType() {
		return eventType;
	}
	
	public CamDefine.VideoType getVideoType() {
		return videoType;
	}
	public void setVideoType(CamDefine.VideoType videoType) {
		this.videoType = videoType;
	}
	
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		// Compares by reference: the same String object posts nothing, while an equal copy still
		// posts VIDEO_URL.
		if(this.videoUrl != videoUrl){
			this.videoUrl = videoUrl;
			BusProvider.getInstance().post(EventType.VIDEO_URL);
		}
	}
	
	public String getAudioUrl() {
		return audioUrl;
	}
	public void setAudioUrl(String audioUrl) {
		if(this.audioUrl != audioUrl){
			this.audioUrl = audioUrl;
			BusProvider.getInstance().post(EventType.AUDIO_URL);
		}
	}
	
	public boolean isLoading() {
		return isLoading;
	}
	public void setLoading(boolean isLoading) {
		if(this.isLoading != isLoading){
			this.isLoading = isLoading;
			BusProvider.getInstance().post(EventType.IS_LOADING);
		}
	}
	
	public boolean isRecording() {
		return isRecording;
	}
	public void setRecording(boolean isRecording) {
		// Posts IS_RECORDING even when the value is unchanged; calling setRecording(false) twice
		// posts two events.
		this.isRecording = isRecording;
		BusProvider.getInstance().post(EventType.IS_RECORDING);
	}

	public boolean isStartExternalRec() {
		return isStartExternalRec;
	}
	public void setStartExternalRec(boolean isStartExternalRec) {
		this.isStartExternalRec = isStartExternalRec;
		BusProvider.getInstance().post(EventType.IS_START_EXTERNAL_REC);
	}
	
	public static SingleLiveviewModel getInstance() {
		if(null == instance){
			instance = new SingleLiveviewModel();
		}
		return instance;
	}
	
	public void reset(){
		// Clears both recording flags by direct assignment, so no events are posted, and the URLs,
		// loading flag and video type keep their values.
		isRecording = false;
		isStartExternalRec = false;
	}
}

/*
 * Holds one camera recording on the timeline. Its fields are taken from a timeline server value
 * object, plus the station and camera ids that the caller passes. Its id is the rec id that the
 * base class uses for list item ids and RecDataManager lookups.
 */
package com.zalvono.svslib.core.model;

import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.vos.timeline.SVSTimelineListVo.SVSTimelineVo.SVSTimelineDataListVo.SVSTimelineDataVo;

import java.util.Date;

/** One recording of a camera on the timeline. */
public class TimelineRecModel extends TimelineModel {
    private int dsId;
    private int camId;
    private int id;
    private int idOnRecServer;
    private int mountId;
    private int archId;
    private boolean isG726LE;
    private boolean isDualRec;
    private boolean isC2Rec;
    private CamDefine.VideoType videoType = CamDefine.VideoType.UNKNOWN;
    private CamDefine.AudioType audioType = CamDefine.AudioType.UNKNOWN;
    private int width;
    private int height;
    private long frameCount;
    private boolean isRecording;

    /**
     * An empty recording: both dates at 0 ms, ids 0 and UNKNOWN codecs.
     */
    public TimelineRecModel() {
        super(new Date(0), new Date(0));
    }

    /** The server sends seconds; the dates hold milliseconds. */
    public TimelineRecModel(int dsId, int camId, SVSTimelineDataVo vo, boolean isG726LE) {
        // Seconds times 1000L give milliseconds in long arithmetic, e.g. 90 s becomes 90000 ms.
        super(new Date(vo.getStartTime() * 1000L), new Date(vo.getStopTime() * 1000L));
        this.dsId = dsId;
        this.camId = camId;
        this.id = vo.getId();
        this.idOnRecServer = vo.getIdOnRecServer();
        this.mountId = vo.getMountId();
        this.archId = vo.getArchId();
        // The G.726 byte-order flag and the two ids come from the caller, not from vo.
        this.isG726LE = isG726LE;
        this.isDualRec = vo.isDualRec();
        this.isC2Rec = vo.isC2Rec();
        // From Java, the Kotlin companion's get is reached through Companion; it turns the codec
        // value into a type.
        this.videoType = CamDefine.VideoType.Companion.get(vo.getVideoCodec());
        this.audioType = CamDefine.AudioType.Companion.get(vo.getAudioCodec());
        this.width = vo.getWidth();
        this.height = vo.getHeight();
        this.frameCount = vo.getFrameCount();
        this.isRecording = vo.isRecording();
    }

    @Override
    public int getRecId() {
        return id;
    }

    @Override
    public TimelineRecModel clone() {
        // The base clone gives the copy its own dates; every field here is a primitive or an enum,
        // so the copy shares nothing mutable but the snapshot.
        return (TimelineRecModel) super.clone();
    }

    public int getId() {
        return id;
    }

    public int getIdOnRecServer() {
        return idOnRecServer;
    }

    public int getDsId() {
        return dsId;
    }

    /**
     * Station and camera ids are the only fields of this class that can change after construction.
     */
    public void setDsId(int dsId) {
        this.dsId = dsId;
    }

    public int getCamId() {
        return camId;
    }

    public void setCamId(int camId) {
        this.camId = camId;
    }

    public int getMountId() {
        return mountId;
    }

    public int getArchId() {
        return archId;
    }

    public boolean isG726LE() {
        return isG726LE;
    }

    public boolean isDualRec() {
        return isDualRec;
    }

    public boolean isC2Rec() {
        return isC2Rec;
    }

    public CamDefine.VideoType getVideoType() {
        return videoType;
    }

    public CamDefine.AudioType getAudioType() {
        return audioType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getFrameCount() {
        return frameCount;
    }

    public boolean isMJPEG() {
        // UNKNOWN and every other type give false.
        return videoType == CamDefine.VideoType.MJPEG;
    }

    /** Whether the recording is still being written. */
    public boolean isRecording() {
        // Set once from vo; nothing in this class refreshes it.
        return isRecording;
    }
}

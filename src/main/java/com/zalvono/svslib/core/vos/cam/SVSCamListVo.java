/*
 * Holds one page of the camera list reply as plain fields read through getters, and merge folds
 * later pages into it. The reply nests as SVSCamListVo, then SVSCamsVo with the counters and the
 * camera array, then one SVSCamVo per camera, which holds stream profiles, detail settings and the
 * additional device and video blocks. Most getters return their field as is. The status getters
 * turn raw ints into CamDefine enums, and getStmInfo swaps a null array for an empty one. merge is
 * the only method that changes state, and it replaces this reply's camera array rather than
 * editing the old one.
 */
package com.zalvono.svslib.core.vos.cam;

import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.vos.BasicVo;

import java.util.Arrays;

/**
 * Reply of SYNO.SurveillanceStation.Camera List / GetInfo: {data:{total, cameras:[...]}}.
 * Field names are the JSON keys of the reply.
 */
public class SVSCamListVo extends BasicVo {
    /**
     * Null until a reply fills it or merge adopts another page's data, and getData returns this
     * reference, so callers check it for null.
     */
    private SVSCamsVo data;

    public SVSCamsVo getData() {
        return data;
    }

    /** Appends the cameras of another page of the same list to this one. */
    public void merge(SVSCamListVo other) {
        // A page without cameras adds nothing, so this reply stays exactly as it was, including
        // when other itself is null.
        if (other == null || other.data == null || other.data.cameras == null) {
            return;
        }
        // With no data of its own, this reply takes over the other page's SVSCamsVo object itself,
        // counters included. Later merges then grow the camera array of that same object, which
        // other also refers to.
        if (data == null) {
            data = other.data;
            return;
        }
        // A null own array counts as empty, so merging into a page that had no cameras yields just
        // the other page's cameras.
        SVSCamsVo.SVSCamVo[] own = data.cameras == null ? new SVSCamsVo.SVSCamVo[0] : data.cameras;
        // Copies the own cameras into an array sized for both pages. For example, 3 own and 2
        // other cameras give a length of 5, with slots 3 and 4 still null until the next line.
        SVSCamsVo.SVSCamVo[] merged = Arrays.copyOf(own, own.length + other.data.cameras.length);
        // Fills the tail: the other page's cameras land from index own.length onward in their page
        // order, so in the example above they take slots 3 and 4.
        System.arraycopy(other.data.cameras, 0, merged, own.length, other.data.cameras.length);
        // Only the camera array is swapped. total and offset keep this page's values, and cameras
        // present in both pages are kept twice.
        data.cameras = merged;
    }

    /**
     * Page counters plus the cameras of that page. Nothing outside merge writes these fields once
     * the object is built.
     */
    public static class SVSCamsVo {
        private int total;
        private int offset;
        /**
         * Null unless filled, and merge treats null as a page with no cameras.
         */
        private SVSCamVo[] cameras;

        public int getTotal() {
            return total;
        }

        /** Where this page starts in the whole list. */
        public int getOffset() {
            return offset;
        }

        public SVSCamVo[] getCameras() {
            return cameras;
        }

        /**
         * One camera entry. The String fields start as empty strings and stmInfo as an empty
         * array, so their getters yield null only if a reply writes null into them.
         */
        public static class SVSCamVo {
            private int id;
            private String name = "";
            private String host = "";
            private int port;
            private boolean connectionOverSSL;
            private int ownerDsId;
            private int camIdOnRecServer;
            private boolean enabled;
            private int status;
            private int camStatus;
            private int recStatus;
            private int status_flags;
            /**
             * Starts at the int of CamDefine.CamPrivilege.ALL and keeps that value until a reply
             * overwrites it.
             */
            private int privilege = CamDefine.CamPrivilege.ALL.getValue();
            private int DONum;
            private int door_lock;
            private boolean ledCap;
            private boolean wiperCap;
            private boolean enableMulticastMobile;
            /**
             * Starts at the ordinal of CamDefine.CamProfile.CAM_PROFILE_TYPE_MEDIAN.
             * getCamLiveMode returns the int, so compare it with ordinals, not with enum values.
             */
            private int camLiveMode = CamDefine.CamProfile.CAM_PROFILE_TYPE_MEDIAN.ordinal();
            private int pairedSpeakerId;
            private String serialNumber = "";
            private String camFov = "";
            private boolean blAudioDenoiseEnabled;
            private boolean blG726LE;
            private int rotation;
            private boolean isMirror;
            private boolean isFlip;
            private boolean fisheye;
            private String scheduleString = "";
            private int preRecordTime;
            private int postRecordTime;
            private boolean enableRecordingKeepDays;
            private int recordingKeepDays;
            private boolean enableRecordingKeepSize;
            private int recordingKeepSize;
            private String recordSharePath = "";
            private int recTime;
            private String wifiSSID = "";
            /**
             * Starts empty, but getStmInfo still guards against null because a reply can write
             * null here.
             */
            private StreamInfoVo[] stmInfo = new StreamInfoVo[0];
            /**
             * detailInfo and additional have no start value, so their getters may return null.
             */
            private DetailInfoVo detailInfo;
            private AdditionalVo additional;

            public int getId() { return id; }
            public String getName() { return name; }
            public String getHost() { return host; }
            public int getPort() { return port; }
            public boolean isConnectionOverSSL() { return connectionOverSSL; }
            public int getOwnerDsId() { return ownerDsId; }
            public int getCamIdOnRecServer() { return camIdOnRecServer; }
            public boolean isEnabled() { return enabled; }
            /** The legacy status value of the camera (CamDefine.LegacyCamStatus ordinal). */
            public int getStatus() { return status; }
            /**
             * getStatus gives the raw int, while this getter and the next two pass their ints
             * through the Companion.get lookup of the matching CamDefine enum. What an unknown int
             * becomes is decided by that lookup.
             */
            public CamDefine.LegacyCamStatus getLegacyCamStatus() { return CamDefine.LegacyCamStatus.Companion.get(status); }
            public CamDefine.CamStatus getCamStatus() { return CamDefine.CamStatus.Companion.get(camStatus); }
            public CamDefine.CamRecStatus getRecStatus() { return CamDefine.CamRecStatus.Companion.get(recStatus); }
            public int getStatusFlags() { return status_flags; }
            public int getPrivilege() { return privilege; }
            public int getDONum() { return DONum; }
            public int getDoorLock() { return door_lock; }
            public boolean getLedCap() { return ledCap; }
            public boolean getWiperCap() { return wiperCap; }
            public boolean getEnableMulticastMobile() { return enableMulticastMobile; }
            public int getCamLiveMode() { return camLiveMode; }
            public int getPairedSpeakerId() { return pairedSpeakerId; }
            public String getSerialNumber() { return serialNumber; }
            public String getCamFov() { return camFov; }
            public boolean getBlAudioDenoiseEnabled() { return blAudioDenoiseEnabled; }
            public boolean getBlG726LE() { return blG726LE; }
            public int getRotation() { return rotation; }
            public boolean isMirror() { return isMirror; }
            public boolean isFlip() { return isFlip; }
            public boolean isFisheye() { return fisheye; }
            public String getScheduleString() { return scheduleString; }
            /** Recording settings: seconds kept before and after an event, rotation by days and by size (GB), the share recordings go to. */
            public int getPreRecordTime() { return preRecordTime; }
            public int getPostRecordTime() { return postRecordTime; }
            public boolean getEnableRecordingKeepDays() { return enableRecordingKeepDays; }
            public int getRecordingKeepDays() { return recordingKeepDays; }
            public boolean getEnableRecordingKeepSize() { return enableRecordingKeepSize; }
            public int getRecordingKeepSize() { return recordingKeepSize; }
            public String getRecordSharePath() { return recordSharePath; }
            /** Longest span of one recording file, in minutes. */
            public int getRecTime() { return recTime; }
            /** The Wi-Fi network a wireless camera is on; empty for a wired one. */
            public String getWifiSSID() { return wifiSSID; }
            /**
             * Returns a new empty array on each call when the field is null, so callers can loop
             * without a null check.
             */
            public StreamInfoVo[] getStmInfo() { return stmInfo == null ? new StreamInfoVo[0] : stmInfo; }
            public DetailInfoVo getDetailInfo() { return detailInfo; }
            public AdditionalVo getAdditional() { return additional; }

            /** One stream profile of the camera. */
            public static class StreamInfoVo {
                private int type;
                private int stmNo;
                private String quality = "";
                private int fps;
                private String resolution = "";

                public int getType() { return type; }
                public int getStmNo() { return stmNo; }
                public String getQuality() { return quality; }
                public int getFps() { return fps; }
                public String getResolution() { return resolution; }
            }

            /**
             * Camera settings returned raw: the three bitrate-control values stay ints and are not
             * mapped to enums here.
             */
            public static class DetailInfoVo {
                private String camCodecOptimization = "";
                private int camRecBitrateCtrl;
                private int camLiveBitrateCtrl;
                private int camMobileBitrateCtrl;
                private String camUserName = "";
                private boolean customizedMediaPortEnabled;
                private int customizedMediaPort;

                public String getCamCodecOptimization() { return camCodecOptimization; }
                public int getCamRecBitrateCtrl() { return camRecBitrateCtrl; }
                public int getCamLiveBitrateCtrl() { return camLiveBitrateCtrl; }
                public int getCamMobileBitrateCtrl() { return camMobileBitrateCtrl; }
                public String getCamUserName() { return camUserName; }
                public boolean getCustomizedMediaPortEnabled() { return customizedMediaPortEnabled; }
                public int getCustomizedMediaPort() { return customizedMediaPort; }
            }

            /**
             * Wrapper for the device and video blocks. Either may be null, so check getDevice and
             * getVideo before use.
             */
            public static class AdditionalVo {
                private DeviceVo device;
                private VideoVo video;

                public DeviceVo getDevice() { return device; }
                public VideoVo getVideo() { return video; }
            }

            public static class DeviceVo {
                private String vendor = "";
                private String model = "";
                private String firmware = "";
                private String channel = "";
                private int httpPort;

                public String getVendor() { return vendor; }
                public String getModel() { return model; }
                public String getFirmware() { return firmware; }
                public String getChannel() { return channel; }
                public int getHttpPort() { return httpPort; }
            }

            /**
             * Live and recording settings are kept apart, so liveResolution and recResolution can
             * differ. A WIDTHxHEIGHT string can be turned into a pixel count with
             * toResolutionPixels, which gives 0 when it does not parse.
             */
            public static class VideoVo {
                private String streamingType = "";
                private String videoCodec = "";
                private String audioCodec = "";
                private boolean hasAudio;
                private String liveResolution = "";
                private String recResolution = "";
                private int liveFps;
                private int recFps;

                public String getStreamingType() { return streamingType; }
                public String getVideoCodec() { return videoCodec; }
                public String getAudioCodec() { return audioCodec; }
                public boolean getHasAudio() { return hasAudio; }
                public String getLiveResolution() { return liveResolution; }
                public String getRecResolution() { return recResolution; }
                public int getLiveFps() { return liveFps; }
                public int getRecFps() { return recFps; }
            }
        }
    }
}

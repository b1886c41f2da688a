/*
 * Holds the additional details of one camera in four groups: device identity and HTTP port, video
 * streaming and recording settings, a per-weekday schedule and a few advanced integer settings.
 * Only getters are defined, and nothing in the file assigns a field, so every field keeps its Java
 * default (null, 0 or false) until filled from outside. The groups are non-static inner classes,
 * so each instance is tied to an enclosing SrvCameraAddlVo.
 */
package com.zalvono.dscam.vos.svswebapi.camera;

public class SrvCameraAddlVo {
    private DeviceVo device;
    private VideoVo video;
    private SchedVo schedule;
    /**
     * Any of the four group references can be null when that group was never filled, and the
     * getters return it unchanged.
     */
    private AdvancedVo advanced;

    public AdvancedVo getAdvanced() {
        return advanced;
    }

    public DeviceVo getDevice() {
        return device;
    }

    public SchedVo getSchedule() {
        return schedule;
    }

    public VideoVo getVideo() {
        return video;
    }

    public class DeviceVo {
        private String model;
        private String vendor;
        private String channel;
        /**
         * Plain int, so an absent port reads as 0 rather than null.
         */
        private int httpPort;

        public String getChannel() {
            return channel;
        }

        public int getHttpPort() {
            return httpPort;
        }

        public String getModel() {
            return model;
        }

        public String getVendor() {
            return vendor;
        }

    }

    public class VideoVo {
        private String streamingType;
        private int recFps;
        private String recResolution;
        private int liveFps;
        private String liveQuality;
        private String liveResolution;
        private String audioCodec;
        private String videoCodec;
        /**
         * These two flags are read through getHasAudio and getMute, not is-style getters.
         */
        private boolean hasAudio;
        private boolean mute;

        public int getLiveFps() {
            return liveFps;
        }

        public String getLiveQuality() {
            return liveQuality;
        }

        public String getLiveResolution() {
            return liveResolution;
        }

        public int getRecFps() {
            return recFps;
        }

        public String getRecResolution() {
            return recResolution;
        }

        public String getStreamingType() {
            return streamingType;
        }

        public String getVideoCodec() {
            return videoCodec;
        }

        public String getAudioCodec() {
            return audioCodec;
        }

        public boolean getHasAudio() {
            return hasAudio;
        }

        public boolean getMute() {
            return mute;
        }
    }//end of class VideoVo

    public class SchedVo {
        /**
         * Each weekday has its own int array, and the getter returns the stored reference, so a
         * caller that writes into it changes this object.
         */
        private int[] mon;
        private int[] tue;
        private int[] wed;
        private int[] thu;
        private int[] fri;
        private int[] sat;
        private int[] sun;

        public int[] getMon() {return mon;}
        public int[] getTue() {return tue;}
        public int[] getWed() {return wed;}
        public int[] getThu() {return thu;}
        public int[] getFri() {return fri;}
        public int[] getSat() {return sat;}
        public int[] getSun() {return sun;}
    }

    public class AdvancedVo {
        /**
         * Three raw int settings, returned with no conversion or range check.
         */
        private int liveSource;
        private int rotationLimitReachedAction;
        private int mdSource;

        public int getLiveSource() {return liveSource;}
        public int getRotationLimitReachedAction() {return rotationLimitReachedAction;}
        public int getMdSource() {return mdSource;}
    }


}//end of class

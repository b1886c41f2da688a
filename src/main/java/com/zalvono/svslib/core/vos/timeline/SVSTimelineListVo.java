/*
 * Carries a timeline reply as nested arrays. The list object holds one SVSTimelineVo, whose
 * cameras array is indexed first by DS and then by camera, and each camera entry holds its
 * recordings and its action runs. Unlike the other replies, data can be passed in and replaced
 * through setData, so other layouts can be converted into this shape. A camera's array getters
 * replace null with fresh empty arrays, and the codec getters replace null with empty strings.
 */
package com.zalvono.svslib.core.vos.timeline;

import com.zalvono.svslib.core.vos.BasicVo;

/**
 * Reply of RecordingPicker EnumInterval (and the multiPlayer.cgi layouts mapped onto it): per DS,
 * per camera, the recordings (event) and the action runs (eventMap, [count of 5 s units, type]).
 */
public class SVSTimelineListVo extends BasicVo {
    private SVSTimelineVo data;

    public SVSTimelineListVo(SVSTimelineVo data) {
        this.data = data;
    }

    public SVSTimelineVo getData() {
        return data;
    }

    public void setData(SVSTimelineVo data) {
        this.data = data;
    }

    /**
     * An inner class, not a static one: in Java it can only be built through an existing
     * SVSTimelineListVo instance, as outer.new SVSTimelineVo(cameras).
     */
    public class SVSTimelineVo {
        /**
         * cameras[i][j] is camera j of DS group i, and the getter returns the array as stored,
         * which may be null.
         */
        private SVSTimelineDataListVo[][] cameras;

        public SVSTimelineVo(SVSTimelineDataListVo[][] cameras) {
            this.cameras = cameras;
        }

        public SVSTimelineDataListVo[][] getCameras() {
            return cameras;
        }

        /** The timeline of one camera. */
        public static class SVSTimelineDataListVo {
            private int camera_id;
            private int dsId;
            private boolean blG726LE;
            private SVSTimelineDataVo[] event;
            /**
             * Each row pairs a count of 5 s units with a type, so a row of 12 units spans 60 s.
             * Rows are returned as stored, with no check of their length.
             */
            private int[][] eventMap;

            public int getCameraId() {
                return camera_id;
            }

            public int getDsId() {
                return dsId;
            }

            public boolean getBlG726LE() {
                return blG726LE;
            }

            /**
             * This getter and getEventMap allocate a new empty array on each call when the field
             * is null, so loops need no null check.
             */
            public SVSTimelineDataVo[] getEvent() {
                return event != null ? event : new SVSTimelineDataVo[0];
            }

            public int[][] getEventMap() {
                return eventMap != null ? eventMap : new int[0][];
            }

            /** One recording on the timeline; times in seconds. */
            public static class SVSTimelineDataVo {
                private int id;
                private int idOnRecServer;
                private int mountId;
                private int archId;
                /**
                 * Start and stop are in seconds, so multiply by 1000 before building a
                 * java.util.Date, whose constructor takes milliseconds.
                 */
                private long startTime;
                private long stopTime;
                private boolean isLocked;
                private boolean isDualRec;
                private boolean isC2Rec;
                private String videoCodec;
                private String audioCodec;
                private int width;
                private int height;
                private long frameCount;
                private boolean recording;

                public int getId() {
                    return id;
                }

                public int getIdOnRecServer() {
                    return idOnRecServer;
                }

                public int getMountId() {
                    return mountId;
                }

                public int getArchId() {
                    return archId;
                }

                public long getStartTime() {
                    return startTime;
                }

                public long getStopTime() {
                    return stopTime;
                }

                public boolean isLocked() {
                    return isLocked;
                }

                public boolean isDualRec() {
                    return isDualRec;
                }

                public boolean isC2Rec() {
                    return isC2Rec;
                }

                public String getVideoCodec() {
                    return videoCodec != null ? videoCodec : "";
                }

                public String getAudioCodec() {
                    return audioCodec != null ? audioCodec : "";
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

                /** Whether the recording is still being written. */
                public boolean isRecording() {
                    return recording;
                }
            }
        }
    }
}

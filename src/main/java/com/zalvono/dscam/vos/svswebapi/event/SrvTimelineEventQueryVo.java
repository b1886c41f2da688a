/*
 * Extends BasicVo with data holding a two-dimensional array of per-camera event blocks. Each block
 * gives its camera, ds and mount ids, its SrvCamEvt entries, total and volume counts, and an int
 * matrix. Each entry has ids, image width and height, a name and start and stop times. Only the ds
 * id and camera id of an entry can change after it is filled.
 */
package com.zalvono.dscam.vos.svswebapi.event;

import com.zalvono.dscam.vos.BasicVo;

public class SrvTimelineEventQueryVo extends BasicVo{
    private SrvCamerasEventVo data;

    public SrvCamerasEventVo getData() {return data;}

    public class SrvCamerasEventVo{
        /**
         * Both dimensions come from outside, and nothing here checks them for null or for rows of
         * unequal length.
         */
        private SrvCamEventsVo[][] cameras;

        public SrvCamEventsVo[][] getCameras() {return cameras;}
    }//end of class SrvCamerasEventVo

    public class SrvCamEventsVo {
        private int camera_id;
        private int dsId;
        private SrvCamEvt[] event;
        /**
         * Two-dimensional int array returned as the stored reference, with no shape check.
         */
        private int[][] event_map;
        private int mountId;
        private int total;
        private int volume;

        public int getCameraId() { return camera_id; }

        public int getDsId() {return dsId;}

        public SrvCamEvt[] getEvent() {return event;}

        public int[][] getEventMap() {return event_map;}

        public int getMountId() {return mountId;}

        public int getTotal() {return total;}

        public int getVolume() {return volume;}
    }

    public class SrvCamEvt {
        private int cameraId;
        private int dsId;
        private int id;
        private int id_on_RecServer;
        private int img_height;
        private int img_width;
        private String name;
        private long startTime;
        private long stopTime;

        public int getId() {return id;}

        public int getIdOnRecServer() {return id_on_RecServer;}

        public int getDsId() {return dsId;}
        /**
         * These two setters are the only way to change an entry once it is filled; every other
         * field is read-only through this class.
         */
        public void setDsId(int dsId) {this.dsId=dsId;}

        public int getCameraId() {return cameraId;}
        public void setCameraId(int camId) {cameraId=camId;}

        public String getName() {return name;}

        public long getStartTime() {return startTime;}

        public long getStopTime() {return stopTime;}

        public int getImgWidth() {return img_width;}

        public int getImgHeight() {return img_height;}
    }

}

package com.zalvono.svslib.core.vos.cam;

import com.zalvono.svslib.core.vos.BasicVo;

/**
 * Log form of a camera list reply: only the count and each camera's id, name and status are
 * kept, so a logged reply carries no hosts or stream details.
 */
public class SVSCamListLogVo extends BasicVo {
    private CamsLogVo data;

    public CamsLogVo getData() {
        return data;
    }

    public static class CamsLogVo {
        private int total;
        private CamLogVo[] cameras;

        public int getTotal() { return total; }
        public CamLogVo[] getCameras() { return cameras; }
    }

    public static class CamLogVo {
        private int id;
        private int ownerDsId;
        private int status;
        private int camStatus;
        private int recStatus;

        public int getId() { return id; }
        public int getOwnerDsId() { return ownerDsId; }
        public int getStatus() { return status; }
        public int getCamStatus() { return camStatus; }
        public int getRecStatus() { return recStatus; }
    }
}

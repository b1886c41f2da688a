/*
 * Extends BasicVo with a data block that holds a camera array plus offset and total counts. That
 * block is a non-static inner class, so it needs an enclosing instance.
 */
package com.zalvono.dscam.vos.svswebapi.camera;

import com.zalvono.dscam.vos.BasicVo;

public class SrvCameraListVo extends BasicVo {
    private SrvCamerasVo data;

    public SrvCamerasVo getData() {
        return data;
    }

    public class SrvCamerasVo {
        private SrvCameraVo[] cameras;
        private int offset;
        private int total;

        public SrvCameraVo[] getCameras() {
            return cameras;
        }

        public int getOffset() {
            return offset;
        }

        public int getTotal() {
            return total;
        }
    }//end of class SrvCamerasVo


}

/*
 * Response with a camera's PTZ abilities as flags for continuous movement, home, pan, tilt and
 * zoom, plus a preset count. getData is null until filled, and each flag defaults to false and the
 * count to 0.
 */
package com.zalvono.dscam.vos.svswebapi.camera;

import com.zalvono.dscam.vos.BasicVo;

public class SrvCameraCapabilityVo extends BasicVo {
    private PtzVo data;

    public PtzVo getData() {
        return data;
    }

    @SuppressWarnings("unused")
    public class PtzVo {
        private boolean ptzContinuous;
        private boolean ptzHome;
        private boolean ptzPan;
        private int  ptzPresetNumber;   // camera preset number
        private boolean ptzTilt;
        private boolean ptzZoom;

        public boolean isPtzContinuous() { return ptzContinuous; }
        public boolean isPtzHome()       { return ptzHome; }
        public boolean isPtzPan()        { return ptzPan; }
        public int getPtzPresetNumber()      { return ptzPresetNumber; }
        public boolean isPtzTilt()       { return ptzTilt; }
        public boolean isPtzZoom()       { return ptzZoom; }
    }
}

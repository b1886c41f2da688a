/*
 * Response with camera abilities in the V5 shape. Pan, tilt, zoom, focus and iris are ints here,
 * unlike the booleans in SrvCameraCapabilityVo, and sit alongside a preset count and the audio-out
 * and home flags. getData is null until the fields are filled.
 */
package com.zalvono.dscam.vos.svswebapi.camera;

import com.zalvono.dscam.vos.BasicVo;

public class SrvCameraCapabilityV5Vo extends BasicVo {
    private PtzV5Vo data;

    public PtzV5Vo getData() {
        return data;
    }


    @SuppressWarnings("unused")
    public class PtzV5Vo {
        private int  ptzPresetNumber;   // camera preset number
        private boolean audioOut;
        private int  ptzPan;
        private int  ptzTilt;
        private int  ptzZoom;
        private int  ptzFocus;
        private int  ptzIris;
        private boolean ptzHome;

        /**
         * These initializers run when a PtzV5Vo is constructed, so the three fields read false,
         * false and 0 unless a later write replaces them.
         */
        private boolean ptzAutoFocus = false;
        private boolean ptzHasObjTracking = false;
        private int ptzAutoPanType = 0;

        /**
         * The getters for the boolean fields use both get and is prefixes, so getAudioOut and
         * getPtzHome return booleans.
         */
        public int getPtzPresetNumber() { return ptzPresetNumber; }
        public boolean getAudioOut() { return audioOut; }
        public int getPtzPan() { return ptzPan; }
        public int getPtzTilt() { return ptzTilt; }
        public int getPtzZoom() { return ptzZoom; }
        public int getPtzFocus() { return ptzFocus; }
        public int getPtzIris() { return ptzIris; }
        public boolean getPtzHome() { return ptzHome; }

        public boolean isPtzAutoFocus() { return ptzAutoFocus; }
        public boolean isPtzHasObjTracking() { return ptzHasObjTracking; }
        public int getPtzAutoPanType() { return ptzAutoPanType; }
    }
}

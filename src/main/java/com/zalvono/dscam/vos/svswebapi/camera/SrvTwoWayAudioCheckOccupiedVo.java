/*
 * Response whose data holds one isOccupied flag; getData is null and the flag false until the
 * fields are filled.
 */
package com.zalvono.dscam.vos.svswebapi.camera;

import com.zalvono.dscam.vos.BasicVo;

public class SrvTwoWayAudioCheckOccupiedVo extends BasicVo {
    private OccupiedInfo data;

    public OccupiedInfo getData() {
        return data;
    }

    @SuppressWarnings("unused")
    public class OccupiedInfo {
        private boolean isOccupied;

        public boolean isOccupied() {
            return isOccupied;
        }
    }
}

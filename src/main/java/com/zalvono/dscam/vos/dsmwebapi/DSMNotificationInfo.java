/*
 * Response whose data holds one flag, mobile_enable, read through isMobileEnabled; data is null
 * and the flag false until the fields are filled.
 */
package com.zalvono.dscam.vos.dsmwebapi;

import com.zalvono.dscam.vos.BasicVo;

public class DSMNotificationInfo extends BasicVo {
    private DSMNotificationVo data;

    public DSMNotificationVo getData() {
        return data;
    }

    @SuppressWarnings("unused")
    public class DSMNotificationVo {
        private boolean mobile_enable;

        public boolean isMobileEnabled() {
            return mobile_enable;
        }
    }
}

package com.zalvono.DScam.vos.dsmwebapi;

import com.zalvono.DScam.vos.BasicVo;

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

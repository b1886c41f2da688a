/*
 * Response object whose nested data payload holds a non-admin setting integer plus mobile-enable
 * and DSM-sync booleans, read through getData().
 */
package com.zalvono.dscam.vos.svswebapi.notification;

import com.zalvono.dscam.vos.BasicVo;

public class SrvNotificationPushInfoNew extends BasicVo {

    private SrvNotificationPushNewVo data;

    public class SrvNotificationPushNewVo {
        private int non_admin_setting;
        private boolean mobileEnable;
        private boolean blSyncDSMNotify;

        public boolean isSyncDSMNotify() {
            return blSyncDSMNotify;
        }

        public boolean isMobileEnabled() {
            return mobileEnable;
        }

        /**
         * Returns the raw integer unchanged; this class gives its values no meaning.
         */
        public int getNonAdminSetting(){
            return non_admin_setting;
        }
    }

    public SrvNotificationPushNewVo getData() {
        return data;
    }

}

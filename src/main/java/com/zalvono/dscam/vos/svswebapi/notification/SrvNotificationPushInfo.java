/*
 * Response object whose nested data payload carries push and mail settings: snapshot attachment,
 * interval enable and length, mobile and mail enable flags, and primary and secondary email
 * strings.
 */
package com.zalvono.dscam.vos.svswebapi.notification;

import com.zalvono.dscam.vos.BasicVo;

public class SrvNotificationPushInfo extends BasicVo {

    private SrvNotificationPushVo data;

    /**
     * Declared as a non-static inner class, so each instance belongs to an enclosing
     * SrvNotificationPushInfo. Its fields have getters only, so unset values stay false, 0 or
     * null.
     */
    public class SrvNotificationPushVo {

        private boolean attachSnapshot;
        private boolean enableInterval;
        private boolean mobileEnable;
        private boolean synoMailEnable;
        private int msgInterval;
        private String primaryEmail;
        private String secondaryEmail;

        public boolean isAttachSnapshot() {
            return attachSnapshot;
        }

        public boolean isEnableInterval() {
            return enableInterval;
        }

        public boolean isMobileEnabled() {
            return mobileEnable;
        }

        public boolean isSynoMailEnable() {
            return synoMailEnable;
        }

        public int getMsgInterval() {
            return msgInterval;
        }

        public String getPrimaryEmail() {
            return primaryEmail;
        }

        public String getSecondaryEmail() {
            return secondaryEmail;
        }

    }

    public SrvNotificationPushVo getData() {
        return data;
    }

}

/*
 * Response object whose nested data payload carries one boolean, blSyncDSMNotify, read through
 * getData().isSyncDSMNotify().
 */
package com.zalvono.dscam.vos.svswebapi.notification;

import com.zalvono.dscam.vos.BasicVo;

public class SrvNotificationInfo extends BasicVo {

    private NotificationVo data;

    public class NotificationVo {

        private boolean blSyncDSMNotify;

        public boolean isSyncDSMNotify() {
            return blSyncDSMNotify;
        }

    }

    public NotificationVo getData() {
        return data;
    }

}

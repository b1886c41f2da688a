/*
 * Response object exposing a nested mute payload: a schedule enable flag, schedule start and end
 * integers, and a long mute duration, all reached through getData().
 */
package com.zalvono.dscam.vos.svswebapi.notification;

import com.zalvono.dscam.vos.BasicVo;

public class SrvNotificationMuteInfo extends BasicVo {

    private SrvNotificationMuteVo data;

    /**
     * Nothing in this class assigns these fields, so their values come from outside the class or
     * are the Java defaults of false and 0.
     */
    public class SrvNotificationMuteVo {

        private boolean mute_sche_enable;
        private int mute_sche_start;
        private int mute_sche_end;
        private long mute_for;

        public boolean isScheEnabled() {
            return mute_sche_enable;
        }

        public int getScheStart() {
            return mute_sche_start;
        }

        public int getScheEnd() {
            return mute_sche_end;
        }

        public long getDuration() {
            return mute_for;
        }

    }

    public SrvNotificationMuteVo getData() {
        return data;
    }

}
